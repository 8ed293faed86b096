/*
 * Immutable state for a children list screen: the loaded children, loading and saving flags, error
 * text, search text, and the premium and slot values that decide whether another child may be
 * added.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.Child

data class ChildrenUiState(
    val children: List<Child> = emptyList(),
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",
    val hasPremium: Boolean = false,
    val remainingChildSlots: Int? = null,
    val showPremiumPrompt: Boolean = false
) {
    /**
     * Premium allows adding regardless of slots; otherwise a positive slot count is needed, and a
     * null count counts as zero, so 2 slots gives true while 0 or null gives false.
     */
    val canAddChild: Boolean
        get() = hasPremium || (remainingChildSlots ?: 0) > 0
}
