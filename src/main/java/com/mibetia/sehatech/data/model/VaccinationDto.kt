/*
 * Serializable vaccination record mapping snake_case keys onto its properties.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * campaignDate and description default to null, so input without those keys still decodes.
 */
@Serializable
data class VaccinationDto(
    val id: String,
    @SerialName("vaccine_name")
    val vaccineName: String,
    @SerialName("age_in_days")
    val ageInDays: Int,
    @SerialName("campaign_date")
    val campaignDate: String? = null,
    val description: String? = null
)
