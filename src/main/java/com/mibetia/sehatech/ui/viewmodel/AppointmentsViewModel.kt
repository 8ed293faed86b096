/*
 * Holds the appointments screen state for the signed-in user's profile, loads that profile's
 * appointments and filters them in memory by a search query. The profile ID is resolved from the
 * current user through the auth and profile repositories, cached, and reused by loads and adds.
 * After an add, update or delete succeeds, the caller's callback runs and then the list is
 * reloaded; a failure only sets errorMessage. Doctor lookups for the appointment form run
 * separately and fill searchedDoctors.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.model.Appointment
import com.mibetia.sehatech.domain.repository.AppointmentRepository
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.DoctorRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AppointmentsViewModel @Inject constructor(
    private val appointmentRepository: AppointmentRepository,
    private val doctorRepository: DoctorRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AppointmentsUiState())
    val uiState: StateFlow<AppointmentsUiState> = _uiState.asStateFlow()

    /**
     * Unfiltered result of the last successful load. filterAppointments derives the visible list
     * from it, so changing the search never refetches.
     */
    private var allAppointments: List<Appointment> = emptyList()

    /**
     * Set by getProfileId after the first successful lookup. While lookups fail it stays null, so
     * each later call tries again.
     */
    private var currentProfileId: String? = null

    init {
        loadAppointments()
    }

    fun loadAppointments() {
        viewModelScope.launch {
            // Clears any earlier error so a failed load does not leave a stale message beside
            // fresh data.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            // Get profile ID for current user
            val profileId = getProfileId()
            if (profileId == null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Could not find profile"
                )
                return@launch
            }

            appointmentRepository.getAppointments(profileId)
                .onSuccess { appointments ->
                    allAppointments = appointments
                    // Reapplies the current query so a reload after an edit keeps the user's
                    // search active.
                    val filtered = filterAppointments(_uiState.value.searchQuery)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        appointments = filtered
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message)
                }
        }
    }

    fun updateSearchQuery(query: String) {
        val filtered = filterAppointments(query)
        _uiState.value = _uiState.value.copy(searchQuery = query, appointments = filtered)
    }

    private fun filterAppointments(query: String): List<Appointment> {
        // A whitespace-only query counts as blank and shows every appointment.
        if (query.isBlank()) return allAppointments
        val q = query.trim().lowercase()
        return allAppointments.filter { appointment ->
            val doctorName = appointment.doctorFirstName.lowercase()
            val lastName = appointment.doctorLastName.lowercase()
            // Checking the joined name lets a query that spans both parts match. For example, "ann
            // lee" matches first name "Ann" and last name "Lee", though neither part alone
            // contains it.
            val fullName = "${appointment.doctorFirstName} ${appointment.doctorLastName}".lowercase()
            // The query is never empty here, so appointments without notes can match only on the
            // doctor's name.
            val notes = appointment.notes?.lowercase() ?: ""
            doctorName.contains(q) || lastName.contains(q) || fullName.contains(q) || notes.contains(q)
        }
    }

    fun searchDoctors(query: String) {
        // A one-character query such as "a" clears the results without calling the repository.
        if (query.length < 2) {
            _uiState.value = _uiState.value.copy(searchedDoctors = emptyList())
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSearching = true)

            doctorRepository.searchDoctors(query)
                .onSuccess { results ->
                    _uiState.value = _uiState.value.copy(
                        isSearching = false,
                        searchedDoctors = results
                    )
                }
                .onFailure {
                    // On failure the earlier results stay and no error is shown.
                    _uiState.value = _uiState.value.copy(isSearching = false)
                }
        }
    }

    fun addAppointment(
        doctorId: String,
        doctorName: String,
        dateTime: String,
        notes: String,
        location: String,
        onSuccess: (Appointment) -> Unit
    ) {
        viewModelScope.launch {
            // Without a profile ID this returns quietly: no error is set and onSuccess is not
            // called.
            val profileId = getProfileId() ?: return@launch

            appointmentRepository.addAppointment(
                profileId = profileId,
                doctorId = doctorId,
                appointmentDatetime = dateTime,
                notes = notes.ifBlank { null },
                location = location.ifBlank { null }
            ).onSuccess { newAppointment ->
                onSuccess(newAppointment)
                // The callback runs first, then the reload starts in its own coroutine, so the
                // list updates after the caller has reacted.
                loadAppointments()
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(errorMessage = e.message)
            }
        }
    }

    fun updateAppointment(
        appointmentId: String,
        doctorId: String,
        doctorName: String,
        dateTime: String,
        notes: String,
        location: String,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            // Unlike add, update works by appointment ID alone and does not look up the profile.
            appointmentRepository.updateAppointment(
                appointmentId = appointmentId,
                doctorId = doctorId,
                appointmentDatetime = dateTime,
                notes = notes.ifBlank { null },
                location = location.ifBlank { null }
            ).onSuccess {
                onSuccess()
                loadAppointments()
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(errorMessage = e.message)
            }
        }
    }

    fun deleteAppointment(appointmentId: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            appointmentRepository.deleteAppointment(appointmentId)
                .onSuccess {
                    onSuccess()
                    loadAppointments()
                }.onFailure { e ->
                    _uiState.value = _uiState.value.copy(errorMessage = e.message)
                }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun clearDoctorSearch() {
        _uiState.value = _uiState.value.copy(searchedDoctors = emptyList())
    }

    private suspend fun getProfileId(): String? {
        if (currentProfileId != null) return currentProfileId

        val userId = authRepository.getCurrentUserId() ?: return null
        // A failed profile fetch or a missing id returns null and leaves the cache empty.
        return profileRepository.getProfile(userId).getOrNull()?.id?.also {
            currentProfileId = it
        }
    }
}
