/*
 * State for one doctor's details screen: the doctor once loaded, a loading flag and error text.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.Doctor

data class DoctorDetailsUiState(
    val doctor: Doctor? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
