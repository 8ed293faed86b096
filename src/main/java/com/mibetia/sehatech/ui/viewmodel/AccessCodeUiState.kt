package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.AccessCode
import com.mibetia.sehatech.domain.model.ActiveGrant

/**
 * A code counting down to zero stays set, but isCodeLive then reports false.
 */
data class AccessCodeUiState(
    val code: AccessCode? = null,
    val secondsRemaining: Long = 0L,
    val activeGrants: List<ActiveGrant> = emptyList(),
    /** True until the grants list has first arrived. */
    val isLoadingGrants: Boolean = true,
    val isGenerating: Boolean = false,
    val isRevoking: Boolean = false,
    val errorMessage: String? = null,
    val revokedMessage: String? = null
) {
    /** True when a code exists and has time remaining. */
    val isCodeLive: Boolean get() = code != null && secondsRemaining > 0
}
