/*
 * Builds the access-code screen as one scrolling list: title, code input, active-grants heading
 * and hint, then either an empty placeholder or one row per grant, with an error banner last.
 * Every section reads the same uiState, and the visibility and pending-revoke holders are passed
 * down to children.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.domain.model.ActiveGrant
import com.mibetia.sehatech.ui.viewmodel.AccessCodeUiState
import com.mibetia.sehatech.ui.viewmodel.AccessCodeViewModel

private class AccessCodeListContent(
    private val textColor: Color,
    private val mutedColor: Color,
    private val uiState: State<AccessCodeUiState>,
    private val isDark: Boolean,
    private val viewModel: AccessCodeViewModel,
    private val isVisible: MutableState<Boolean>,
    private val grantPendingRevoke: MutableState<ActiveGrant?>,
) {
    /**
     * Reads uiState.value here, so list contents follow the latest state whenever this recomposes.
     */
    @Composable
    operator fun invoke() {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            item { AccessCodeTitle(isVisible, textColor, mutedColor) }
            item { AccessCodeInputSection(isDark, textColor, mutedColor, viewModel, uiState) }
            item { ActiveGrantsTitle(isDark, textColor, mutedColor) }
            item { ActiveGrantsHint(textColor, viewModel, uiState) }
            if (uiState.value.activeGrants.isEmpty()) {
                item { NoActiveGrants(isDark, textColor, mutedColor) }
            } else {
                val activeGrants = uiState.value.activeGrants
                // Keys by grant id so each row keeps its state when grants are added or removed;
                // ids must be unique, or LazyColumn throws.
                items(activeGrants, key = { it.id }) { grant ->
                    ActiveGrantItem(grant, isDark, textColor, mutedColor, grantPendingRevoke)
                }
            }
            // Adds the banner only for a non-null message, placing it below the grants.
            uiState.value.errorMessage?.let { msg ->
                item { ErrorBanner(msg) }
            }
        }
    }
}
