/*
 * Drives a screen where the user creates a time-limited access code for their own profile, watches
 * active grants and revokes them one at a time or all at once. Every action first gets the profile
 * id from resolveProfileId, which caches it after the first successful lookup through the auth and
 * profile repositories. Every update replaces the single AccessCodeUiState in _uiState with a
 * modified copy. Construction starts the grant subscription, and each successful code generation
 * starts a countdown job that clears the code when it expires.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.model.ActiveGrant
import com.mibetia.sehatech.domain.repository.AccessGrantRepository
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AccessCodeViewModel @Inject constructor(
    private val accessGrantRepository: AccessGrantRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AccessCodeUiState())
    val uiState: StateFlow<AccessCodeUiState> = _uiState.asStateFlow()

    /**
     * Set only after a successful lookup, so while it stays null each later call repeats the
     * lookup.
     */
    private var currentProfileId: String? = null
    /**
     * Kept so that a new countdown or onCleared can cancel the one that is running.
     */
    private var countdownJob: Job? = null

    init {
        // If the profile cannot be resolved at this point, no subscription is made and nothing
        // here clears isLoadingGrants.
        observeGrants()
    }

    fun generateCode() {
        viewModelScope.launch {
            val profileId = resolveProfileId()
            if (profileId == null) {
                _uiState.value = _uiState.value.copy(errorMessage = "تعذّر تحديد ملفك الصحي")
                return@launch
            }
            // The profile check runs first, so a missing profile reports an error without setting
            // isGenerating.
            _uiState.value = _uiState.value.copy(isGenerating = true, errorMessage = null)
            accessGrantRepository.generateAccessCode(profileId)
                .onSuccess { code ->
                    _uiState.value = _uiState.value.copy(isGenerating = false, code = code)
                    // The countdown is keyed on the expiresAt string of the code that was just
                    // received.
                    startCountdown(code.expiresAt)
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isGenerating = false,
                        errorMessage = it.localizedMessage ?: "تعذّر توليد الرمز",
                    )
                }
        }
    }

    /**
     * Recomputes the remaining time from the clock on each tick instead of counting down, so a
     * late tick does not make it drift. For example, an expiry of 10:05:00 checked at 10:04:58.4
     * gives a duration of 1.6 s, and seconds gives 1.
     */
    private fun startCountdown(expiresAt: String) {
        // Cancelling first leaves a single loop writing secondsRemaining when a new code replaces
        // an older one.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            while (true) {
                val remaining = try {
                    Duration.between(
                        Instant.now(),
                        Instant.parse(expiresAt),
                    ).seconds
                } catch (e: Exception) {
                    // An expiresAt that cannot be parsed counts as already expired, so the first
                    // pass shows zero and clears the code.
                    0L
                }

                // An expiry in the past gives a negative duration, and coerceAtLeast keeps the
                // shown value at zero.
                _uiState.value = _uiState.value.copy(secondsRemaining = remaining.coerceAtLeast(0))
                if (remaining <= 0) {
                    _uiState.value = _uiState.value.copy(code = null)
                    break
                }
                delay(1_000)
            }
        }
    }

    private fun observeGrants() {
        viewModelScope.launch {
            // If this lookup fails, grant observation is not started again later.
            val profileId = resolveProfileId() ?: return@launch
            // Resubscribe whenever the stream ends; after a failure wait before retrying.
            while (true) {
                try {
                    accessGrantRepository.observeActiveGrants(profileId).collect { grants ->
                        _uiState.value = _uiState.value.copy(activeGrants = grants, isLoadingGrants = false)
                    }
                } catch (e: Exception) {
                    // When viewModelScope is cancelled, this catch also receives the cancellation,
                    // but delay then throws again, so the loop still ends.
                    delay(3_000)
                }
            }
        }
    }

    fun revoke(grant: ActiveGrant) {
        viewModelScope.launch {
            val profileId = resolveProfileId() ?: return@launch
            _uiState.value = _uiState.value.copy(isRevoking = true)
            // On success only the local list is trimmed; the observed stream can later replace
            // activeGrants with its own value.
            accessGrantRepository.revokeAccess(profileId, grant.id)
                .onSuccess {
                    // Filters by id, so a grant that is already gone leaves the list unchanged.
                    val remaining = _uiState.value.activeGrants.filterNot { it.id == grant.id }
                    _uiState.value = _uiState.value.copy(
                        isRevoking = false,
                        activeGrants = remaining,
                        revokedMessage = "تم إلغاء وصول ${grant.doctorFullName}",
                    )
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isRevoking = false,
                        errorMessage = it.localizedMessage ?: "تعذّر إلغاء الوصول",
                    )
                }
        }
    }

    fun revokeAll() {
        viewModelScope.launch {
            val profileId = resolveProfileId() ?: return@launch
            _uiState.value = _uiState.value.copy(isRevoking = true)
            // A null grant id stands for every grant, and the success value is used as the count
            // in the message.
            accessGrantRepository.revokeAccess(profileId, null)
                .onSuccess { count ->
                    _uiState.value = _uiState.value.copy(
                        isRevoking = false,
                        activeGrants = emptyList(),
                        code = null,
                        revokedMessage = "تم إلغاء $count صلاحية وصول",
                    )
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isRevoking = false,
                        errorMessage = it.localizedMessage ?: "تعذّر إلغاء الوصول",
                    )
                }
        }
    }

    fun clearMessages() {
        // Clears both one-shot messages together and leaves every other field as it is.
        _uiState.value = _uiState.value.copy(errorMessage = null, revokedMessage = null)
    }

    /**
     * Returns null when there is no current user id or when getProfile fails; getOrNull turns a
     * failed Result into null.
     */
    private suspend fun resolveProfileId(): String? {
        currentProfileId?.let { return it }
        val userId = authRepository.getCurrentUserId() ?: return null
        val profile = profileRepository.getProfile(userId).getOrNull() ?: return null
        currentProfileId = profile.id
        return profile.id
    }

    override fun onCleared() {
        // Stops the per-second loop when the ViewModel is discarded.
        countdownJob?.cancel()
        super.onCleared()
    }
}
