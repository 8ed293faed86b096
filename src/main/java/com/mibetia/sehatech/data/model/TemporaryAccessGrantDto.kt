/*
 * Holds a temporary access grant's code and expiry, serialized under snake_case JSON keys.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The granted doctor id accepts null, and the expiry is kept as an unparsed string.
 */
@Serializable
data class TemporaryAccessGrantDto(
    @SerialName("profile_id")
    val profileId: String,
    @SerialName("granted_to_doctor_id")
    val grantedToDoctorId: String?,
    @SerialName("access_code")
    val accessCode: String,
    @SerialName("expires_at")
    val expiresAt: String
)
