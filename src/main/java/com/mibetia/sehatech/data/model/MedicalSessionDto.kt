/*
 * Carries one medical session record between JSON and Kotlin, mapping snake_case keys to camelCase
 * properties.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any key other than notes is missing, since only notes has a default.
 */
@Serializable
data class MedicalSessionDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("doctor_id") val doctorId: String,
    val notes: String? = null,
    @SerialName("created_at") val createdAt: String
)
