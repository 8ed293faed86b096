/*
 * Holds the profile screen's state in one StateFlow and fills it from ProfileRepository, using the
 * user id that AuthRepository reports for the current session. Construction starts three
 * independent coroutines that load the willaya list, the chronic-disease list and the user's
 * profile, and each one copies only its own fields into the state. The save methods decide between
 * creating and updating a profile by whether the profile held in state has an id. That id comes
 * from a successful load or re-fetch, so the load should finish before the user saves. Every
 * action that needs a user reports NO_SESSION when no user id is available.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt supplies both repositories. The UI reads only uiState and changes it through the public
 * methods below.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Every change builds a copy of the current value, so fields that a step does not set keep the
     * values other coroutines wrote.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * The three launches run on viewModelScope and may finish in any order. Because each one
     * writes different fields, the result does not depend on which finishes first.
     */
    init {
        loadWillayas()
        loadChronicDiseases()
        loadCurrentUserProfile()
    }

    fun loadCurrentUserProfile() {
        viewModelScope.launch {
            // A previous errorMessage is cleared on every load, so a stale error does not outlive a
            // successful reload.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            // A null id means there is no signed-in session, and the load stops with NO_SESSION.
            val userId = authRepository.getCurrentUserId()
            android.util.Log.d("SEHA_PROFILE", "Loading profile for userId: $userId")
            
            if (userId == null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false, 
                    errorMessage = ProfileErrorCodes.NO_SESSION
                )
                return@launch
            }

            // Try to fetch the existing profile
            val result = profileRepository.getProfile(userId)
            android.util.Log.d("SEHA_PROFILE", "getProfile result: isSuccess=${result.isSuccess}, isFailure=${result.isFailure}")
            // A failure of any kind, such as a missing row or a network error, does not show an
            // error here. It opens the edit form with an empty Profile that has no id, so the next
            // updateProfile creates the profile instead of updating it.
            result.fold(
                onSuccess = { profile ->
                    android.util.Log.d("SEHA_PROFILE", "Profile loaded: ${profile.firstName} ${profile.lastName}, id=${profile.id}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = null,
                        currentProfile = profile
                    )
                },
                onFailure = { error ->
                    android.util.Log.e("SEHA_PROFILE", "Failed to load profile: ${error.message}", error)
                    // No profile could be loaded — show edit form
                    val emptyProfile = Profile(
                        userId = userId,
                        firstName = "",
                        lastName = "",
                        dateOfBirth = ""
                    )
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isEditing = true, // Show edit form so user can set their name
                        errorMessage = null,
                        currentProfile = emptyProfile
                    )
                }
            )
        }
    }

    /**
     * On failure the error is only printed, and willayas keeps its previous value in state.
     */
    private fun loadWillayas() {
        viewModelScope.launch {
            profileRepository.getWillayas().fold(
                onSuccess = { willayas ->
                    _uiState.value = _uiState.value.copy(willayas = willayas)
                },
                onFailure = { it.printStackTrace() }
            )
        }
    }

    /**
     * Works like loadWillayas: on failure the error is printed and chronicDiseases keeps its
     * previous value.
     */
    private fun loadChronicDiseases() {
        viewModelScope.launch {
            profileRepository.getChronicDiseases().fold(
                onSuccess = { diseases ->
                    _uiState.value = _uiState.value.copy(chronicDiseases = diseases)
                },
                onFailure = { it.printStackTrace() }
            )
        }
    }

    /**
     * Creates a new profile from the registration form, including the willaya and ID-card fields
     * that updateProfile does not take as parameters. Disease links are saved only after the
     * create succeeds.
     */
    fun submitProfile(
        firstName: String,
        lastName: String,
        dateOfBirth: String,
        gender: String?,
        bloodType: String?,
        heightCm: Double?,
        weightKg: Double?,
        nin: String?,
        willayaId: Int?,
        phone: String?,
        selectedDiseaseIds: List<String> = emptyList(),
        diseaseNotes: Map<String, String> = emptyMap(),
        idCardIssuer: String? = null,
        idCardExpiry: String? = null
    ) {
        // This runs before the launch, so the UI sees isLoading at once on the call. In
        // loadCurrentUserProfile it is set inside the coroutine instead.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            val userId = authRepository.getCurrentUserId()
            if (userId == null) {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ProfileErrorCodes.NO_SESSION)
                return@launch
            }

            // No id is passed here, because the backend assigns it when the profile is created.
            val profile = Profile(
                userId = userId,
                firstName = firstName,
                lastName = lastName,
                dateOfBirth = dateOfBirth,
                gender = gender,
                bloodType = bloodType,
                heightCm = heightCm,
                weightKg = weightKg,
                nin = nin,
                idCardIssuer = idCardIssuer,
                idCardExpiry = idCardExpiry,
                willayaId = willayaId,
                phone = phone
            )

            // On success, the value returned by createProfile is not used. The profile is fetched
            // again to get its id for the disease link rows, and this happens only when diseases
            // were selected. isSuccess is set once the create succeeds, whatever the outcome of
            // the disease step.
            profileRepository.createProfile(profile).fold(
                onSuccess = { 
                    // Save chronic diseases if any selected
                    if (selectedDiseaseIds.isNotEmpty()) {
                        // Fetch the created profile to get its ID
                        profileRepository.getProfile(userId).onSuccess { created ->
                            created.id?.let { profileId ->
                                profileRepository.saveProfileChronicDiseases(
                                    profileId = profileId,
                                    diseaseIds = selectedDiseaseIds,
                                    notesByDiseaseId = diseaseNotes
                                )
                            }
                        }
                    }
                    _uiState.value = _uiState.value.copy(isLoading = false, isSuccess = true) 
                },
                onFailure = {
                    android.util.Log.e("SEHA_PROFILE", "Submit FAILED: ${it.message}", it)
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ProfileErrorCodes.SAVE_FAILED)
                }
            )
        }
    }

    /**
     * Flips edit mode in place without touching currentProfile, so cancelling an edit keeps the
     * last loaded values.
     */
    fun toggleEditing() {
        // Clearing isSaveSuccess and errorMessage stops a previous save's result from showing on the next
        // edit session.
        _uiState.value = _uiState.value.copy(isEditing = !_uiState.value.isEditing, isSaveSuccess = false, errorMessage = null)
    }

    /**
     * Saves the edit form. It creates the profile when none has been stored yet and updates it
     * otherwise.
     */
    fun updateProfile(
        firstName: String,
        lastName: String,
        dateOfBirth: String,
        gender: String?,
        bloodType: String?,
        heightCm: Double?,
        weightKg: Double?,
        nin: String?,
        phone: String?
    ) {
        android.util.Log.d("SEHA_PROFILE", "updateProfile called: firstName=$firstName, lastName=$lastName")
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            val userId = authRepository.getCurrentUserId()
            if (userId == null) {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ProfileErrorCodes.NO_SESSION)
                return@launch
            }

            // This is read after getCurrentUserId returns, so it holds whatever profile is in
            // state at that moment. It may be the empty placeholder from a failed load.
            val currentProfile = _uiState.value.currentProfile
            // willayaId, avatarUrl and the ID card's issuer and expiry are not edited by this form,
            // so they are carried over from the loaded profile rather than passed as null.
            val updatedProfile = Profile(
                id = currentProfile?.id,
                userId = userId,
                firstName = firstName,
                lastName = lastName,
                dateOfBirth = dateOfBirth,
                gender = gender,
                bloodType = bloodType,
                heightCm = heightCm,
                weightKg = weightKg,
                nin = nin,
                idCardIssuer = currentProfile?.idCardIssuer,
                idCardExpiry = currentProfile?.idCardExpiry,
                willayaId = currentProfile?.willayaId,
                avatarUrl = currentProfile?.avatarUrl,
                phone = phone
            )

            android.util.Log.d("SEHA_PROFILE", "Profile id=${currentProfile?.id}, will ${if (currentProfile?.id == null) "CREATE" else "UPDATE"}")

            // Example: after a failed load, currentProfile is the empty placeholder with id null,
            // so createProfile runs. After a successful load that returned id 42, updateProfile
            // runs with id 42.
            val result = if (currentProfile?.id == null) {
                profileRepository.createProfile(updatedProfile)
            } else {
                profileRepository.updateProfile(updatedProfile)
            }
            android.util.Log.d("SEHA_PROFILE", "Save result: isSuccess=${result.isSuccess}, isFailure=${result.isFailure}")
            // On success the profile is fetched again so that the state holds the stored id. If
            // that fetch fails, the local copy is kept, and it may still have a null id. In that
            // case the next save takes the create branch again.
            result.fold(
                onSuccess = { 
                    // Re-fetch the saved profile, falling back to the local copy
                    val fetchedProfile = profileRepository.getProfile(userId).getOrNull()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, 
                        isEditing = false, 
                        isSaveSuccess = true,
                        currentProfile = fetchedProfile ?: updatedProfile
                    ) 
                },
                onFailure = { 
                    android.util.Log.e("SEHA_PROFILE", "Save FAILED: ${it.message}", it)
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ProfileErrorCodes.UPDATE_FAILED) 
                }
            )
        }
    }

    /**
     * Resets every field to its default except the two lookup lists. Those are loaded only from
     * init, so they would not be fetched again.
     */
    fun clearState() {
        _uiState.value = ProfileUiState(
            willayas = _uiState.value.willayas,
            chronicDiseases = _uiState.value.chronicDiseases
        )
    }

    /**
     * Uploads the image bytes, puts the returned URL into the profile held in state, and then
     * saves that profile.
     */
    fun uploadAvatar(bytes: ByteArray) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // The elvis with run returns from the launch when there is no user id, after setting
            // NO_SESSION.
            val userId = authRepository.getCurrentUserId() ?: run {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ProfileErrorCodes.NO_SESSION)
                return@launch
            }
            
            // If no profile is in state when the upload succeeds, the URL is not stored anywhere
            // and only isLoading is cleared.
            profileRepository.uploadAvatar(userId, bytes).fold(
                onSuccess = { url ->
                    val currentProfile = _uiState.value.currentProfile
                    if (currentProfile != null) {
                        val updatedProfile = currentProfile.copy(avatarUrl = url)
                        _uiState.value = _uiState.value.copy(currentProfile = updatedProfile)
                        // The same id rule as updateProfile: a profile with an id is updated, and
                        // one without an id is created. The state already shows the new URL before
                        // this save returns.
                        val saved = if (updatedProfile.id != null) {
                            profileRepository.updateProfile(updatedProfile)
                        } else {
                            profileRepository.createProfile(updatedProfile)
                        }
                        // A failed save is reported, so an avatar shown only in state does not
                        // pass for a saved one.
                        if (saved.isFailure) _uiState.value = _uiState.value.copy(errorMessage = ProfileErrorCodes.UPDATE_FAILED)
                    }
                    _uiState.value = _uiState.value.copy(isLoading = false)
                },
                onFailure = {
                    it.printStackTrace()
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ProfileErrorCodes.UPDATE_FAILED)
                }
            )
        }
    }
}
