package com.mibetia.sehatech.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.VaccineWithStatus
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsUiState
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsViewModel

/**
 * Scaffold content of the child vaccinations screen.
 *
 * @property uiState The current UI state containing vaccine schedules.
 * @property orbAlphaGreen Alpha value for the background green glow.
 * @property orbAlphaBlue Alpha value for the background blue glow.
 * @property onBackClick Callback for navigating back to the previous screen.
 * @property cardBg Background color for summary and tab cards.
 * @property cardBorder Border styling for cards.
 * @property current List of current vaccinations.
 * @property completed List of completed vaccinations.
 * @property future List of upcoming vaccinations.
 * @property viewModel ViewModel for managing vaccination data.
 * @property alarmScheduler Scheduler for setting up vaccination reminders.
 * @property context Context passed to the setup prompt.
 * @property subtitleColor Color for subtitle text.
 * @property selectedVaccines Vaccines selected during setup.
 * @property selectedTabIndex The index of the currently selected tab (current/future/completed).
 * @property vaccineToConfirm Vaccine being considered for completion.
 * @property vaccineNameToConfirm Name of the vaccine to confirm.
 * @property vaccineToUndo Vaccine being considered for status reversal.
 * @property vaccineNameToUndo Name of the vaccine to undo.
 */
class ChildVaccinationsContent(
    private val uiState: State<ChildVaccinationsUiState>,
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val onBackClick: () -> Unit,
    private val cardBg: Color,
    private val cardBorder: BorderStroke,
    private val current: List<VaccineWithStatus>,
    private val completed: List<VaccineWithStatus>,
    private val viewModel: ChildVaccinationsViewModel,
    private val alarmScheduler: AlarmScheduler,
    private val context: Context,
    private val future: List<VaccineWithStatus>,
    private val subtitleColor: Color,
    private val selectedVaccines: SnapshotStateList<String>,
    private val selectedTabIndex: MutableIntState,
    private val vaccineToConfirm: MutableState<String?>,
    private val vaccineNameToConfirm: MutableState<String?>,
    private val vaccineToUndo: MutableState<String?>,
    private val vaccineNameToUndo: MutableState<String?>
) {
    /**
     * Renders the Composable UI for [ChildVaccinationsContent].
     * 
     * Delegates to sub-components such as SummaryCard and VaccineItem
     * to handle the internal UI hierarchy.
     *
     * @param padding Padding values from the main scaffold.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // While loading, the spinner replaces the whole screen, including the top bar, so there is
        // no back button until loading ends.
        if (uiState.value.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = BrandGreen)
            }
        } else {
            // Box stacks its children in order, so the two glows come first to sit behind the
            // column. They ignore the scaffold padding and may extend under the status bar and off
            // the left edge. The first spans x from -80 to 270 dp.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Background Glows
                Box(modifier = Modifier.offset(x = (-80).dp, y = 100.dp).size(350.dp).background(Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent))))
                Box(modifier = Modifier.offset(x = 150.dp, y = 300.dp).size(300.dp).background(Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent))))

                // Only the bottom scaffold padding is applied. The top inset comes from
                // statusBarsPadding, and applying both would double the gap above the top bar.
                Column(
                    modifier = Modifier.fillMaxSize().statusBarsPadding().padding(bottom = padding.calculateBottomPadding()),
                    verticalArrangement = Arrangement.Top, 
                    horizontalAlignment = Alignment.Start
                ) {
                    PremiumTopBar(title = stringResource(R.string.vac_title), onBackClick = onBackClick)

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // 1. Summary Card
                        item { SummaryCard(cardBg, cardBorder, uiState, current, completed) }

                        // 2. Initial Setup
                        if (uiState.value.isInitialSetup) {
                            item {
                                // Shown only while isInitialSetup is true. It is the only item
                                // that receives context and the scheduler.
                                SetupPrompt(viewModel, uiState, alarmScheduler, context, selectedVaccines)
                            }
                        }

                        // 3. Error Banner
                        if (uiState.value.errorMessage != null) {
                            // Reading errorMessage here makes the banner appear or vanish whenever
                            // uiState changes.
                            item { ErrorBanner(uiState) }
                        }

                        // 4. Tabs
                        item {
                            // The lists are passed in current, future, completed order. This must
                            // match the index mapping below, where index 1 is future, not
                            // completed.
                            TabSelector(cardBg, cardBorder, selectedTabIndex, current, future, completed, subtitleColor)
                        }

                        // 5. Vaccine List
                        val displayedList = when(selectedTabIndex.intValue) {
                            // Any index other than 0 or 1 falls through to completed, so an
                            // out-of-range tab still shows a list.
                            0 -> current
                            1 -> future
                            else -> completed
                        }

                        // An empty tab shows a single placeholder item that knows which tab is
                        // selected.
                        if (displayedList.isEmpty()) {
                            item { EmptyState(selectedTabIndex) }
                        } else {
                            // Keys are vaccination ids, so they must be unique within the
                            // displayed list, because LazyColumn rejects duplicate keys. Stable
                            // keys let rows keep their state when a vaccine moves between tabs.
                            items(displayedList.size, key = { displayedList[it].vaccination.id }) { index ->
                                VaccineItem(displayedList, selectedVaccines, uiState, vaccineToConfirm, vaccineNameToConfirm, vaccineToUndo, vaccineNameToUndo, index)
                            }
                        }
                    }
                }
            }
        }
    }
}
