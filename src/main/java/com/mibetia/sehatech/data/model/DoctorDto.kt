package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Everything but the id and the names has a default, because appointments embed `doctors(*)`
 * without the specialty and centre embeds.
 */
@Serializable
data class DoctorDto(
    val id: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("specialty_id") val specialtyId: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val phone: String? = null,
    @SerialName("license_number") val licenseNumber: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("doctor_specialties") val specialty: SpecialtyDto? = null,
    @SerialName("medical_centers") val center: CenterDto? = null
)

/** The doctor's names as `doctors(*)` embeds them in grants and requests. */
@Serializable
data class DoctorPartialDto(
    val id: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String
)

/** A session's doctor with its specialty embedded. */
@Serializable
data class DoctorSnippetDto(
    val id: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("doctor_specialties") val specialty: SpecialtyDto? = null
)
