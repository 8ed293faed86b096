/*
 * Backs the home screen by keeping a single HomeUiState flow up to date. On creation it starts two
 * coroutines: one keeps the active-grant count live, and one loads the user's name, record counts
 * and upcoming campaign vaccines once. Each update copies the latest state and changes only its
 * own fields. Both coroutines get the profile id through getProfileId, which caches it after the
 * first successful lookup. scheduleCampaignReminders only reads the campaign list already in
 * state, so it schedules nothing until loadStats has filled it.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.domain.repository.AccessGrantRepository
import com.mibetia.sehatech.domain.repository.AppointmentRepository
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.ChildRepository
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import com.mibetia.sehatech.domain.repository.VaccinationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val accessGrantRepository: AccessGrantRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    private val childRepository: ChildRepository,
    private val medicalSessionRepository: MedicalSessionRepository,
    private val appointmentRepository: AppointmentRepository,
    private val vaccinationRepository: VaccinationRepository,
    private val prefs: SupabasePreferences
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Stays null until a profile lookup succeeds, so a failed lookup is tried again on the next
     * call.
     */
    private var currentProfileId: String? = null

    init {
        observeActiveGrants()
        loadStats()
    }

    private fun loadStats() {
        viewModelScope.launch {
            // If the profile id or user id is missing, nothing is loaded and the state keeps its
            // defaults.
            val profileId = getProfileId() ?: return@launch
            val userId = authRepository.getCurrentUserId() ?: return@launch

            // Load user name
            val profile = profileRepository.getProfile(userId).getOrNull()
            // A failed profile fetch leaves userName at its default; trim drops the stray space
            // when either name part is empty, and gives an empty string when both are.
            if (profile != null) {
                _uiState.value = _uiState.value.copy(
                    userName = "${profile.firstName} ${profile.lastName}".trim()
                )
            }

            // Load stats one after another
            childRepository.getChildren(profileId).getOrNull()?.let { children ->
                _uiState.value = _uiState.value.copy(childrenCount = children.size)
            }

            // Each count is set only when its call succeeds; a failure keeps the previous value,
            // and the calls after it still run.
            medicalSessionRepository.getSessions(profileId).getOrNull()?.let { sessions ->
                _uiState.value = _uiState.value.copy(sessionsCount = sessions.size)
            }

            appointmentRepository.getAppointments(profileId).getOrNull()?.let { appointments ->
                _uiState.value = _uiState.value.copy(appointmentsCount = appointments.size)
            }

            // Load upcoming campaign vaccines
            vaccinationRepository.getAllVaccinations().getOrNull()?.let { vaccinations ->
                val today = LocalDate.now()
                // Keeps entries with negative ageInDays and a campaign date on or after today: a
                // date equal to today stays, and yesterday's is dropped.
                val campaignVaccines = vaccinations
                    .filter { it.ageInDays < 0 && it.campaignDate != null }
                    .filter { dto ->
                        try {
                            // Parses ISO yyyy-MM-dd only; any other format throws, and that entry
                            // is filtered out without losing the rest.
                            val date = LocalDate.parse(dto.campaignDate!!)
                            !date.isBefore(today)
                        } catch (_: Exception) { false }
                    }
                _uiState.value = _uiState.value.copy(campaignVaccines = campaignVaccines)
            }
        }
    }

    /** Schedule alarm reminders for campaign vaccines */
    fun scheduleCampaignReminders(alarmScheduler: AlarmScheduler) {
        // Reads a snapshot of state; before loadStats finishes this list is empty and nothing is
        // scheduled.
        val campaignVaccines = _uiState.value.campaignVaccines
        for (dto in campaignVaccines) {
            try {
                val campaignDate = dto.campaignDate ?: continue
                // The reminder fires at 09:00 UTC on the campaign day, computed as midnight UTC
                // plus nine hours.
                val dateTime = LocalDate.parse(campaignDate)
                    .atStartOfDay(ZoneId.of("UTC"))
                    .plusHours(9)
                    .toInstant()
                // The id's hash is passed as the identifier, so the same vaccine yields the same
                // value on every call.
                alarmScheduler.scheduleVaccinationReminder(
                    "حملة وطنية",
                    dto.vaccineName,
                    dateTime.toEpochMilli(),
                    dto.id.hashCode()
                )
            } catch (e: Exception) {
                // A failure for one vaccine is printed, and the loop goes on to the next.
                e.printStackTrace()
            }
        }
    }

    private fun observeActiveGrants() {
        viewModelScope.launch {
            val profileId = getProfileId() ?: return@launch
            // Subscribes again after a thrown error with a three-second pause, and at once if the
            // flow completes; the loop ends only when viewModelScope is cancelled.
            while (true) {
                try {
                    accessGrantRepository.observeActiveGrants(profileId)
                        .collect { grants ->
                            _uiState.value = _uiState.value.copy(
                                activeGrantsCount = grants.size
                            )
                        }
                } catch (_: Exception) {
                    // Erreur transitoire : on re-tente après un délai
                    delay(3000)
                }
            }
        }
    }

    fun clearMessages() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    private suspend fun getProfileId(): String? {
        // Returns the cached id so later calls skip both the auth and profile lookups.
        if (currentProfileId != null) return currentProfileId
        val userId = authRepository.getCurrentUserId() ?: return null
        val profileResult = profileRepository.getProfile(userId)
        val profile = profileResult.getOrNull() ?: return null
        currentProfileId = profile.id
        return profile.id
    }
}
