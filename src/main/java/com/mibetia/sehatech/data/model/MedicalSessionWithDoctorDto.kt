/*
 * Holds the same session fields as MedicalSessionDto plus an optional nested doctors object
 * decoded as DoctorSnippetDto, for reading a session together with its embedded doctor.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When the doctors key is absent, doctors defaults to null, so the session still decodes; doctorId
 * is required either way.
 */
@Serializable
data class MedicalSessionWithDoctorDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("doctor_id") val doctorId: String,
    val notes: String? = null,
    @SerialName("created_at") val createdAt: String,
    val doctors: DoctorSnippetDto? = null
)
