/*
 * Pairs a vaccination with its status, due date and an optional child record id.
 */
package com.mibetia.sehatech.domain.model

data class VaccineWithStatus(
    val vaccination: Vaccination,
    val status: VaccineStatus,
    val dueDate: String,
    val childVaccinationId: String? = null
)
