/*
 * Holds the appointments screen state: appointments, doctor search results and their flag,
 * loading, error and query, all defaulting to an empty idle screen.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.Appointment
import com.mibetia.sehatech.domain.model.Doctor

data class AppointmentsUiState(
    val appointments: List<Appointment> = emptyList(),
    val searchedDoctors: List<Doctor> = emptyList(),
    val isSearching: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = ""
)
