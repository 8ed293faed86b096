/*
 * Renders the first-run vaccination setup card: a title and description, then either a spinner
 * while the view model reports a save in progress or a save button. Pressing save either sends the
 * vaccines ticked in the shared selectedVaccines list to the view model as completed, or ends
 * setup when nothing is ticked. Both paths reschedule reminders from the latest UI state through
 * the given AlarmScheduler.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsUiState
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsViewModel

@Composable
internal fun ColumnScope.ChildVaccinationsSetupCardContent(
    viewModel: ChildVaccinationsViewModel,
    uiState: State<ChildVaccinationsUiState>,
    alarmScheduler: AlarmScheduler,
    context: Context,
    selectedVaccines: SnapshotStateList<String>
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(R.string.vac_initial_setup_title), style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = BrandBlue)
            Text(stringResource(R.string.vac_initial_setup_desc), style = MaterialTheme.typography.bodyMedium, color = Color.DarkGray)
        }
        // The spinner replaces the button while isSaving is true, so this card offers no way to
        // start a second save until it turns false.
        if (uiState.value.isSaving) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp).align(Alignment.CenterHorizontally), color = BrandGreen)
        } else {
            // Records the selected vaccines as given (or just ends setup when none are selected), then reschedules reminders
            val onSave = remember(viewModel, uiState, alarmScheduler, context) {
                {
                    if (selectedVaccines.isNotEmpty()) {
                        // toList copies the selection before it is handed over, so clearing
                        // selectedVaccines in the completion callback does not change the list the
                        // view model received.
                        viewModel.batchMarkCompleted(selectedVaccines.toList()) {
                            selectedVaccines.clear()
                            // Reads uiState.value when the callback runs rather than at
                            // composition, so reminders are built from the vaccine list as it
                            // stands at that moment.
                            scheduleAllFutureReminders(uiState.value.vaccines, uiState.value.childName, uiState.value.childDob, alarmScheduler)
                            Toast.makeText(context, context.getString(R.string.vac_record_saved), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Unlike the branch above, this path shows no toast and schedules
                        // reminders right away instead of inside a completion callback.
                        viewModel.finishInitialSetup()
                        scheduleAllFutureReminders(uiState.value.vaccines, uiState.value.childName, uiState.value.childDob, alarmScheduler)
                    }
                }
            }
            PrimaryButton(stringResource(R.string.vac_save_selected), onSave)
        }
    }
}
