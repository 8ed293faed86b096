/*
 * Immutable snapshot of the sessions screen: all loaded sessions, the subset passing the name and
 * specialty filters, the specialty choices, and loading or error status.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.DoctorSpecialty
import com.mibetia.sehatech.domain.model.MedicalSession

data class MedicalSessionsUiState(
    val sessions: List<MedicalSession> = emptyList(),
    val filteredSessions: List<MedicalSession> = emptyList(),
    val specialties: List<DoctorSpecialty> = emptyList(),
    val searchQuery: String = "",
    val selectedSpecialtyId: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
