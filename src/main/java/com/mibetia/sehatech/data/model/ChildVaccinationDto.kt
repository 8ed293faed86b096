/*
 * Serializable link between a child and a vaccination, mapped to snake_case JSON keys.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoded JSON omits them, id becomes null and status becomes "pending".
 */
@Serializable
data class ChildVaccinationDto(
    val id: String? = null,
    @SerialName("child_id") val childId: String,
    @SerialName("vaccination_id") val vaccinationId: String,
    val status: String = "pending"
)
