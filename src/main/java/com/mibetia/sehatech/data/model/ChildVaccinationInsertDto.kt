package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Used for INSERT — no `id` field. */
@Serializable
data class ChildVaccinationInsertDto(
    @SerialName("child_id") val childId: String,
    @SerialName("vaccination_id") val vaccinationId: String,
    val status: String = "completed"
)
