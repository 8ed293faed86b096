/*
 * Immutable screen state holding two vaccine-with-status lists, the search text, a loading flag
 * and an optional error message.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.VaccineWithStatus

data class AdultVaccinationsUiState(
    val allVaccines: List<VaccineWithStatus> = emptyList(),
    val vaccines: List<VaccineWithStatus> = emptyList(),
    val searchQuery: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
