/*
 * Holds the doctor search screen's state in one StateFlow and reruns the repository search
 * whenever a filter changes. On creation, a single coroutine loads specialties and willayas,
 * preselects the signed-in user's willaya from their profile, and then runs a first search, one
 * step after another. Each setter writes its filter into the state before calling searchDoctors,
 * which reads the filters back from that state. Only the newest search job is kept, and starting a
 * search cancels the one before it.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.DoctorRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DoctorsSearchViewModel @Inject constructor(
    private val doctorRepository: DoctorRepository,
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DoctorsSearchUiState())
    val uiState: StateFlow<DoctorsSearchUiState> = _uiState.asStateFlow()

    /**
     * Kept so the next searchDoctors call can cancel this search before launching its own.
     */
    private var searchJob: Job? = null

    init {
        loadInitialData()
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            // Nothing in this coroutine clears this flag; the search launched at its end sets
            // isLoading back to false when it succeeds or fails.
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            // Load specialties
            doctorRepository.getSpecialties()
                .onSuccess { specialties ->
                    _uiState.value = _uiState.value.copy(specialties = specialties)
                }
            
            // Load willayas
            profileRepository.getWillayas()
                .onSuccess { willayas ->
                    _uiState.value = _uiState.value.copy(willayas = willayas)
                }
            
            // Get current user's willaya and pre-select it
            val userId = authRepository.getCurrentUserId()
            // With no signed-in user, or if the profile fetch fails, the willaya filter keeps its
            // current value; a failed specialties or willayas load likewise leaves that list
            // unchanged without setting an error.
            if (userId != null) {
                profileRepository.getProfile(userId)
                    .onSuccess { profile ->
                        _uiState.value = _uiState.value.copy(
                            selectedWillayaId = profile.willayaId
                        )
                    }
            }
            
            // Initial search
            searchDoctors()
        }
    }

    /**
     * Each call, so each typed character, starts a new search at once; the one before is
     * cancelled, so the list always belongs to the filters chosen last.
     */
    fun updateSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        searchDoctors()
    }

    fun updateSelectedSpecialty(specialtyId: String?) {
        // The state must be updated before searchDoctors runs, because the search reads its
        // filters from the state and not from this argument.
        _uiState.value = _uiState.value.copy(selectedSpecialtyId = specialtyId)
        searchDoctors()
    }

    fun updateSelectedWillaya(willayaId: Int?) {
        _uiState.value = _uiState.value.copy(selectedWillayaId = willayaId)
        searchDoctors()
    }

    fun searchDoctors() {
        // Cancelling here means an older search that is still waiting on the repository cannot
        // overwrite the results of this newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            // This snapshot is taken after the loading flag is set, so it holds the filters
            // written by whichever setter triggered this search.
            val state = _uiState.value
            // On failure the previous doctors list is kept and only the error message is set; a
            // search cancelled by a newer one writes nothing.
            doctorRepository.searchDoctors(
                query = state.searchQuery,
                specialtyId = state.selectedSpecialtyId,
                willayaId = state.selectedWillayaId
            ).also { ensureActive() }.onSuccess { doctors ->
                _uiState.value = _uiState.value.copy(doctors = doctors, isLoading = false)
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "حدث خطأ: ${error.message}"
                )
            }
        }
    }
}
