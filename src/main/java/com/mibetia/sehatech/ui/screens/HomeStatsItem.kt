/*
 * Wraps the home statistics row in an enter animation keyed to a shared visibility flag: once
 * isVisible.value turns true, the row slides up from 40 pixels below and fades in, both over 700
 * ms.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.mibetia.sehatech.ui.viewmodel.HomeUiState

@Composable
internal fun LazyItemScope.HomeStatsItem(
    isVisible: MutableState<Boolean>,
    isDark: Boolean,
    uiState: State<HomeUiState>,
    columnScope: ColumnScope,
) {
    columnScope.AnimatedVisibility(
        visible = isVisible.value,
        enter =
            slideInVertically(
                animationSpec = tween(700),
                initialOffsetY = { 40 },
            ) + fadeIn(tween(700)),
    ) {
        // Runs inside AnimatedVisibilityScope, which is the receiver HomeStatsRowContent requires.
        HomeStatsRowContent(isDark, uiState)
    }
}
