/*
 * Loads a profile's medical sessions and the specialty list, maps session records to display
 * models, and narrows them by doctor name and specialty. Every change replaces a copy of the
 * single MutableStateFlow, which is exposed read-only as uiState. Loading starts in init and can
 * be re-run by calling loadSessions. The filter setters store their input and then recompute
 * filteredSessions from the full session list.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.model.MedicalSession
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.DoctorRepository
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for medical sessions list with doctor and specialty filtering.
 */
@HiltViewModel
class MedicalSessionsViewModel @Inject constructor(
    private val sessionRepository: MedicalSessionRepository,
    private val doctorRepository: DoctorRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val _uiState = MutableStateFlow(MedicalSessionsUiState())
    val uiState: StateFlow<MedicalSessionsUiState> = _uiState.asStateFlow()

    /**
     * Read once at construction from the saved state key "profileId"; when present, getProfileId
     * returns it without any repository lookup.
     */
    private val argProfileId: String? = savedStateHandle.get<String>("profileId")
    /**
     * Caches the id found through the signed-in user, so later reloads skip the auth and profile
     * lookups.
     */
    private var currentProfileId: String? = null

    /**
     * Both loads launch separately in viewModelScope, so specialties and sessions may arrive in
     * either order; each copies only its own fields.
     */
    init {
        loadSpecialties()
        loadSessions()
    }

    private fun loadSpecialties() {
        viewModelScope.launch {
            // On failure the specialties list stays empty and no error is shown.
            doctorRepository.getSpecialties().onSuccess { specialties ->
                _uiState.value = _uiState.value.copy(specialties = specialties)
            }
        }
    }

    fun updateSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        applyFilters()
    }

    fun updateSelectedSpecialty(specialtyId: String?) {
        _uiState.value = _uiState.value.copy(selectedSpecialtyId = specialtyId)
        applyFilters()
    }

    /**
     * Filtering always starts from the full sessions list, so changing or clearing a filter brings
     * items back. Example: query "ali" with no specialty selected keeps every session whose doctor
     * name contains "Ali" in any letter case.
     */
    private fun applyFilters() {
        val state = _uiState.value
        val filtered = state.sessions.filter { session ->
            val matchesQuery = state.searchQuery.isBlank() ||
                session.doctorName.contains(state.searchQuery, ignoreCase = true)
            val matchesSpecialty = state.selectedSpecialtyId == null ||
                session.doctorSpecialtyId == state.selectedSpecialtyId
            matchesQuery && matchesSpecialty
        }
        _uiState.value = _uiState.value.copy(filteredSessions = filtered)
    }

    fun loadSessions() {
        viewModelScope.launch {
            // Clears any earlier error before the attempt; isLoading stays true until one of the
            // branches below resets it.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            try {
                val profileId = getProfileId()
                if (profileId == null) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "لم يتم العثور على الملف الشخصي"
                    )
                    return@launch
                }

                // getOrThrow turns a failed result into an exception, which the catch block below
                // turns into the error message.
                val dtos = sessionRepository.getSessions(profileId).getOrThrow()

                // A session with no doctor data gets a fixed placeholder name and a null specialty
                // id, so any selected specialty filter excludes it.
                val sessions = dtos.map { dto ->
                    MedicalSession(
                        id = dto.id,
                        profileId = dto.profileId,
                        doctorId = dto.doctorId,
                        doctorName = dto.doctors?.let { "د. ${it.firstName} ${it.lastName}" }
                            ?: "طبيب غير محدد",
                        doctorSpecialtyId = dto.doctors?.specialty?.id,
                        doctorSpecialtyName = dto.doctors?.specialty?.name,
                        notes = dto.notes,
                        createdAt = formatDate(dto.createdAt)
                    )
                }

                _uiState.value = _uiState.value.copy(
                    sessions = sessions,
                    isLoading = false
                )
                // Re-runs the filters so filteredSessions matches the new list under the current
                // query and specialty.
                applyFilters()

            } catch (e: Exception) {
                // errorMessage takes the exception's message, which can be null.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message
                )
            }
        }
    }

    // Prefers the navigation argument, then the cached id, then the signed-in user's profile.
    private suspend fun getProfileId(): String? {
        argProfileId?.let { return it }
        currentProfileId?.let { return it }

        // With no signed-in user there is no profile, and loadSessions shows its not-found
        // message.
        val userId = authRepository.getCurrentUserId() ?: return null
        val profile = profileRepository.getProfile(userId).getOrNull()
        // A failed lookup stores null, so the next call tries the lookup again.
        currentProfileId = profile?.id
        return profile?.id
    }

    /**
     * Reformats a date-time string that has a zone or offset into year-month-day hour:minute in
     * that same offset. If parsing fails, it keeps the first 16 characters, which for ISO-like
     * text are the date and the time up to minutes.
     */
    private fun formatDate(dateString: String): String {
        return try {
            val instant = ZonedDateTime.parse(dateString)
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            instant.format(formatter)
        } catch (_: Exception) {
            dateString.take(16)
        }
    }
}
