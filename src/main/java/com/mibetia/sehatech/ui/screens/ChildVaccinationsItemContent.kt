/*
 * Wraps the vaccination summary in a full-width, flat, rounded card whose background and border
 * come from the caller, and passes the UI state and the current and completed vaccine lists
 * straight to ChildVaccinationsCardContent for the body.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.domain.model.VaccineWithStatus
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsUiState

@Composable
internal fun LazyItemScope.SummaryCard(
    cardBg: Color,
    cardBorder: BorderStroke,
    uiState: State<ChildVaccinationsUiState>,
    current: List<VaccineWithStatus>,
    completed: List<VaccineWithStatus>
) {
    // Elevation is zero, so the card's outline comes only from the caller-supplied border.
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = cardBorder
    ) {
        // The State object is passed on without reading its value here.
        ChildVaccinationsCardContent(uiState, current, completed)
    }
}
