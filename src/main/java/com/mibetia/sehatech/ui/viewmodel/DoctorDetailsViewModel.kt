/*
 * Loads one doctor by the id in the saved navigation state and exposes the outcome as a read-only
 * StateFlow of DoctorDetailsUiState. Construction reads the id and starts a load, and loadDoctor
 * can be called again to retry. Each call launches a coroutine in viewModelScope that first sets
 * the loading flag, then stores either the doctor or an error message.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.repository.DoctorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DoctorDetailsViewModel @Inject constructor(
    private val doctorRepository: DoctorRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val _uiState = MutableStateFlow(DoctorDetailsUiState())
    val uiState: StateFlow<DoctorDetailsUiState> = _uiState.asStateFlow()

    /**
     * Throws IllegalStateException during construction if no doctorId is saved; it is declared
     * above the init block because loadDoctor reads it.
     */
    private val doctorId: String = checkNotNull(savedStateHandle["doctorId"])

    init {
        loadDoctor()
    }

    fun loadDoctor() {
        viewModelScope.launch {
            // Clearing the old error here keeps a retry from showing a stale message while it
            // loads.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // On failure the previously loaded doctor stays in state; only the loading flag and
            // error text change.
            doctorRepository.getDoctorById(doctorId).fold(
                onSuccess = { doctor ->
                    _uiState.value = _uiState.value.copy(doctor = doctor, isLoading = false)
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "تعذر تحميل بيانات الطبيب: ${error.message}"
                    )
                }
            )
        }
    }
}
