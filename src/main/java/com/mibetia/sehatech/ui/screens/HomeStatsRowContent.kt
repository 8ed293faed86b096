/*
 * Shows three equal-width stat cards in a row for sessions, children and appointments, each
 * reading its count from the current home UI state. Each card pairs the count text with a
 * localized label, an icon and its own brand accent color, and passes the theme flag through.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.BrandOrange
import com.mibetia.sehatech.ui.viewmodel.HomeUiState

@Composable
internal fun AnimatedVisibilityScope.HomeStatsRowContent(
    isDark: Boolean,
    uiState: State<HomeUiState>,
) {
    // Reading through the delegate inside this composable subscribes it to uiState, so a changed
    // count recomposes the cards.
    val currentUiState by uiState
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        StatCard(
            value = "${currentUiState.sessionsCount}",
            label = stringResource(R.string.home_stat_sessions),
            icon = Icons.Default.MedicalServices,
            accentColor = BrandBlue,
            isDark = isDark,
            modifier = Modifier.weight(1f),
        )

        StatCard(
            value = "${currentUiState.childrenCount}",
            label = stringResource(R.string.home_stat_children),
            icon = Icons.Default.ChildCare,
            accentColor = BrandGreen,
            isDark = isDark,
            modifier = Modifier.weight(1f),
        )

        StatCard(
            value = "${currentUiState.appointmentsCount}",
            label = stringResource(R.string.home_stat_appointments),
            icon = Icons.Default.Timer,
            accentColor = BrandOrange,
            isDark = isDark,
            modifier = Modifier.weight(1f),
        )
    }
}
