/*
 * Immutable snapshot of the home screen's counts, user name, campaign vaccines and loading or
 * error status; the defaults describe an empty, idle screen.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.data.model.VaccinationDto

data class HomeUiState(
    val activeGrantsCount: Int = 0,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val userName: String = "",
    val childrenCount: Int = 0,
    val sessionsCount: Int = 0,
    val appointmentsCount: Int = 0,
    val campaignVaccines: List<VaccinationDto> = emptyList()
)
