package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields a profile save writes. None has a default, so a null is sent and clears its column.
 */
@Serializable
data class ProfileUpdate(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    val gender: String?,
    @SerialName("blood_type") val bloodType: String?,
    @SerialName("height_cm") val heightCm: Double?,
    @SerialName("weight_kg") val weightKg: Double?,
    val nin: String?,
    @SerialName("avatar_url") val avatarUrl: String?,
    val phone: String?
)
