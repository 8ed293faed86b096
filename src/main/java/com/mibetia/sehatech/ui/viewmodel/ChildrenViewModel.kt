/*
 * Holds the parent's list of children for the screen and publishes it as one immutable UI state
 * that is replaced by copy on each change. loadChildren resolves the parent through getParentInfo,
 * fetches the children, caches the unfiltered list and derives the visible list from the current
 * search query. Add, update and delete go through the child repository and then call loadChildren
 * again, so the list and slot count are rebuilt from the repository. The premium flag and parent
 * ids are read once and reused by later calls.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.core.premium.PremiumPolicy
import com.mibetia.sehatech.domain.model.Child
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.ChildRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel لإدارة الأطفال (Children).
 */
@HiltViewModel
class ChildrenViewModel @Inject constructor(
    private val childRepository: ChildRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    /**
     * Every change is a copy of the current value, so fields not named in a copy keep their
     * previous values.
     */
    private val _uiState = MutableStateFlow(ChildrenUiState())
    val uiState: StateFlow<ChildrenUiState> = _uiState.asStateFlow()

    /**
     * The full list from the last successful load; the search filter and the add-limit check both
     * read it.
     */
    private var allChildren: List<Child> = emptyList()
    private var parentProfileId: String? = null
    private var parentUserId: String? = null
    /**
     * Set only inside getParentInfo and copied into the UI state when a load succeeds.
     */
    private var hasPremium = false

    init {
        loadChildren()
    }

    /**
     * Filters the cached list in memory, so typing a query makes no repository call.
     */
    fun updateSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(
            searchQuery = query,
            children = filterChildren(query)
        )
    }

    /**
     * Matching is case-insensitive on a trimmed query. For example, " ali h " becomes "ali h",
     * which matches neither name alone but does match the joined full name "Ali Hassan".
     */
    private fun filterChildren(query: String): List<Child> {
        if (query.isBlank()) return allChildren
        val q = query.trim().lowercase()
        return allChildren.filter { child ->
            child.firstName.lowercase().contains(q) ||
            child.lastName.lowercase().contains(q) ||
            "${child.firstName} ${child.lastName}".lowercase().contains(q)
        }
    }

    fun loadChildren() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // A null result means there is no signed-in user or the profile lookup failed, and
            // both cases show the same profile-not-found message.
            val (profileId, _) = getParentInfo() ?: run {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "لم يتم العثور على الملف الشخصي")
                return@launch
            }
            childRepository.getChildren(profileId)
                .onSuccess { children ->
                    allChildren = children
                    // The current search query is applied again, so a reload after an edit keeps
                    // the user's filter. The slot count uses the full list size, not the filtered
                    // one.
                    _uiState.value = _uiState.value.copy(
                        children = filterChildren(_uiState.value.searchQuery),
                        isLoading = false,
                        hasPremium = hasPremium,
                        remainingChildSlots = PremiumPolicy.remainingChildSlots(children.size, hasPremium)
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = error.message
                    )
                }
        }
    }

    fun addChild(
        firstName: String,
        lastName: String,
        dateOfBirth: String,
        gender: String,
        onSuccess: (Child) -> Unit
    ) {
        // While a save is running, repeated calls are ignored.
        if (_uiState.value.isSaving) return
        // The limit is checked against the last loaded count and the premium flag in the UI state.
        // When the limit is reached, the prompt is shown instead of saving.
        if (!PremiumPolicy.canAddChild(allChildren.size, _uiState.value.hasPremium)) {
            _uiState.value = _uiState.value.copy(showPremiumPrompt = true)
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)
            // If the parent cannot be resolved, saving is cleared and no error message is set.
            val (current_profileId, current_userId) = getParentInfo() ?: run {
                _uiState.value = _uiState.value.copy(isSaving = false)
                return@launch
            }
            val profileId = current_profileId
            val userId = current_userId

            childRepository.addChild(profileId, userId, firstName, lastName, dateOfBirth, gender)
                .onSuccess { child ->
                    _uiState.value = _uiState.value.copy(isSaving = false)
                    // The caller is notified before the reload starts, so at that point the list
                    // does not yet contain the new child.
                    onSuccess(child)
                    // This reloads so the list and remainingChildSlots include the new child.
                    loadChildren()
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        errorMessage = error.message
                    )
                }
        }
    }

    fun updateChild(
        profileId: String,
        firstName: String,
        lastName: String,
        dateOfBirth: String,
        gender: String,
        onSuccess: () -> Unit
    ) {
        // There is no premium check here, because updating a child does not change the count.
        if (_uiState.value.isSaving) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)

            childRepository.updateChild(profileId, firstName, lastName, dateOfBirth, gender)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(isSaving = false)
                    onSuccess()
                    loadChildren()
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        errorMessage = error.message
                    )
                }
        }
    }

    fun deleteChild(childId: String, profileId: String) {
        viewModelScope.launch {
            // On success this loading flag is cleared by the state that loadChildren sets; on
            // failure it is cleared here.
            _uiState.value = _uiState.value.copy(isLoading = true)

            childRepository.deleteChild(childId, profileId)
                .onSuccess {
                    loadChildren()
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = error.message
                    )
                }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * This sets the same prompt flag that addChild sets when the limit is reached.
     */
    fun showPremiumLimit() {
        _uiState.value = _uiState.value.copy(showPremiumPrompt = true)
    }

    fun dismissPremiumPrompt() {
        _uiState.value = _uiState.value.copy(showPremiumPrompt = false)
    }

    // Parent profile and user ids are cached after the first successful lookup
    private suspend fun getParentInfo(): Pair<String, String>? {
        // After this point the premium flag is not read again, so a premium change takes effect
        // only in a new instance.
        if (parentProfileId != null && parentUserId != null) {
            return parentProfileId!! to parentUserId!!
        }
        val userId = authRepository.getCurrentUserId() ?: return null
        // getOrNull turns a failed profile fetch into null, so callers cannot tell it apart from a
        // missing user.
        return profileRepository.getProfile(userId).getOrNull()?.let {
            parentProfileId = it.id
            parentUserId = userId
            hasPremium = it.hasActivePremium
            it.id!! to userId
        }
    }
}
