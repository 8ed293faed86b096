/*
 * State for the doctor search screen: the results, the specialty and willaya lists to choose from,
 * the typed query, the selected specialty and willaya ids, and the loading and error fields.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.data.model.Willaya
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.domain.model.DoctorSpecialty

data class DoctorsSearchUiState(
    val doctors: List<Doctor> = emptyList(),
    val specialties: List<DoctorSpecialty> = emptyList(),
    val willayas: List<Willaya> = emptyList(),
    val searchQuery: String = "",
    val selectedSpecialtyId: String? = null,
    val selectedWillayaId: Int? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
