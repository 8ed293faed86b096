/*
 * Holds one child's vaccination screen state as an immutable value. Text defaults to empty
 * strings, vaccines to an empty list, and flags to false.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.VaccineWithStatus

data class ChildVaccinationsUiState(
    val childName: String = "",
    val childDob: String = "",
    val ageDescription: String = "",
    val vaccines: List<VaccineWithStatus> = emptyList(),
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val isInitialSetup: Boolean = false
)
