package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.data.model.DoctorPartialDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Local DTO that carries the nested `doctors` object as a [DoctorPartialDto].
 */
@Serializable
internal data class ActiveGrantDto(
    val id: String,

    @SerialName("granted_to_doctor_id")
    val grantedToDoctorId: String? = null,

    @SerialName("expires_at")
    val expiresAt: String,

    @SerialName("redeemed_at")
    val redeemedAt: String? = null,

    @SerialName("doctors")
    val doctor: DoctorPartialDto? = null,
)
