/*
 * Maps one access request record between snake_case JSON keys and Kotlin properties through
 * kotlinx.serialization.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the doctors object may be absent, in which case it becomes null; the other keys have no
 * default.
 */
@Serializable
data class AccessRequestDto(
    @SerialName("id")
    val id: String,
    @SerialName("doctor_id")
    val doctorId: String,
    @SerialName("profile_id")
    val profileId: String,
    @SerialName("status")
    val status: String,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("doctors")
    val doctor: DoctorPartialDto? = null
)
