/*
 * Shows the profile UI state's current error in an inline card. Known error codes are swapped for
 * localized strings that the caller passes in. Any other message is shown as it is.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.mibetia.sehatech.ui.components.InlineMessageCard
import com.mibetia.sehatech.ui.viewmodel.ProfileErrorCodes
import com.mibetia.sehatech.ui.viewmodel.ProfileUiState

/**
 * Inline error banner — maps the ViewModel's `ERROR_*` marker values to localized strings.
 */
internal class ProfileSetupErrorItem(
    private val errNoSession: String,
    private val errSaveFailed: String,
    private val errUpdateFailed: String,
    private val profileUiState: State<ProfileUiState>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The three known codes each map to their string. Any other non-null message is passed
        // through as is, and a null message becomes empty text, because the card is drawn whenever
        // this item is invoked.
        val errorText = when (profileUiState.value.errorMessage) {
            ProfileErrorCodes.NO_SESSION     -> errNoSession
            ProfileErrorCodes.SAVE_FAILED    -> errSaveFailed
            ProfileErrorCodes.UPDATE_FAILED  -> errUpdateFailed
            else                             -> profileUiState.value.errorMessage ?: ""
        }
        InlineMessageCard(
            text = errorText,
            backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f),
            contentColor = MaterialTheme.colorScheme.error
        )
    }
}
