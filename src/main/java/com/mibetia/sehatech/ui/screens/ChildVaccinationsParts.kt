/*
 * Lays out the parts of a child's vaccination screen. Each part reads the shared
 * ChildVaccinationsUiState through a State, and the caller passes the vaccine lists already split
 * into current, future and completed. The caller owns every mutable holder: selectedTabIndex marks
 * which list's chip is highlighted, selectedVaccines holds the ids ticked during initial setup,
 * and the confirm and undo pairs name the vaccine an action should apply to. These functions only
 * write to those holders and never change a vaccination themselves, so setting a holder is the
 * whole effect of a tap here.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.VaccineStatus
import com.mibetia.sehatech.domain.model.VaccineWithStatus
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsUiState
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsViewModel

/** The child, its age, and how much of the schedule is done. */
@Composable
internal fun ColumnScope.ChildVaccinationsCardContent(
    uiState: State<ChildVaccinationsUiState>,
    current: List<VaccineWithStatus>,
    completed: List<VaccineWithStatus>
) {
    // total comes from the full vaccine list in the state, not from the three lists passed in, so
    // both the bar and the text measure progress against the whole schedule.
    val total = uiState.value.vaccines.size
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(uiState.value.childName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(uiState.value.ageDescription, color = Color.Gray)
        // The zero check stops an empty schedule from computing 0 / 0, which gives NaN for floats.
        // For example, 3 completed out of 12 fills the bar to 0.25.
        LinearProgressIndicator(
            progress = { if (total == 0) 0f else completed.size.toFloat() / total },
            modifier = Modifier.fillMaxWidth().height(8.dp).clip(CircleShape),
            color = BrandGreen
        )
        // The format string receives three numbers in this order: the completed count, the total,
        // and the count of vaccines due now.
        Text(stringResource(R.string.vac_progress, completed.size, total, current.size), style = MaterialTheme.typography.bodySmall)
    }
}

/** The first-time setup card: tick the vaccines already given. */
@Composable
internal fun SetupPrompt(
    viewModel: ChildVaccinationsViewModel,
    uiState: State<ChildVaccinationsUiState>,
    alarmScheduler: AlarmScheduler,
    context: Context,
    selectedVaccines: SnapshotStateList<String>
) {
    // An 8% green tint sets the setup card apart from the others. The view model, the alarm
    // scheduler and the selection list are passed through unchanged to the content inside.
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = BrandGreen.copy(alpha = 0.08f))) {
        ChildVaccinationsSetupCardContent(viewModel, uiState, alarmScheduler, context, selectedVaccines)
    }
}

@Composable
internal fun ErrorBanner(uiState: State<ChildVaccinationsUiState>) {
    // A null message becomes an empty string, so the Text is still composed either way.
    Text(uiState.value.errorMessage ?: "", color = BrandRed)
}

/** Due now / upcoming / done, with their counts. */
@Composable
internal fun TabSelector(
    cardBg: Color,
    cardBorder: BorderStroke,
    selectedTabIndex: MutableIntState,
    current: List<VaccineWithStatus>,
    future: List<VaccineWithStatus>,
    completed: List<VaccineWithStatus>,
    subtitleColor: Color
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip's position in this list is its tab index: 0 is due now, 1 is upcoming and 2 is
        // completed. Reordering the pairs would change which list a stored selectedTabIndex points
        // to. Each label is the localized word followed by the list's size in parentheses.
        listOf(R.string.vac_pending to current, R.string.vac_upcoming to future, R.string.vac_completed to completed)
            .forEachIndexed { index, (label, list) ->
                FilterChip(
                    selected = selectedTabIndex.intValue == index,
                    onClick = { selectedTabIndex.intValue = index },
                    label = { Text("${stringResource(label)} (${list.size})") },
                    colors = FilterChipDefaults.filterChipColors(containerColor = cardBg, selectedContainerColor = BrandGreen.copy(alpha = 0.2f)),
                    border = cardBorder
                )
            }
    }
}

@Composable
internal fun EmptyState(selectedTabIndex: MutableIntState) {
    // The same no-data text appears whichever tab is selected.
    Text(stringResource(R.string.vac_no_data), color = Color.Gray, modifier = Modifier.padding(16.dp))
}

/** One vaccine of the shown tab: tick it during setup, otherwise mark it done or undo it. */
@Composable
internal fun VaccineItem(
    displayedList: List<VaccineWithStatus>,
    selectedVaccines: SnapshotStateList<String>,
    uiState: State<ChildVaccinationsUiState>,
    vaccineToConfirm: MutableState<String?>,
    vaccineNameToConfirm: MutableState<String?>,
    vaccineToUndo: MutableState<String?>,
    vaccineNameToUndo: MutableState<String?>,
    index: Int
) {
    // index must be a valid position in displayedList; an out-of-range index throws.
    val vaccine = displayedList[index]
    // The vaccination id is the key for the setup selection and for both the confirm and undo
    // holders.
    val id = vaccine.vaccination.id
    // The toggle removes the id if it is present and adds it otherwise, so this path never adds a
    // duplicate to selectedVaccines. Marking done and undoing each write the id and its display
    // name into their own pair of holders together, so the two values always refer to the same
    // vaccine.
    VaccineCard(
        vaccine = vaccine,
        isInitialSetup = uiState.value.isInitialSetup,
        isSelected = id in selectedVaccines,
        onToggleSelect = { if (id in selectedVaccines) selectedVaccines.remove(id) else selectedVaccines.add(id) },
        onMarkCompleted = {
            vaccineToConfirm.value = id
            vaccineNameToConfirm.value = vaccine.vaccination.vaccineName
        },
        onUndoCompleted = {
            vaccineToUndo.value = id
            vaccineNameToUndo.value = vaccine.vaccination.vaccineName
        }
    )
}
