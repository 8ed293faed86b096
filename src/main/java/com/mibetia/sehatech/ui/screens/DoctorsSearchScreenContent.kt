/*
 * Builds a Compose doctor-search screen with a search field, a willaya dropdown, specialty chips,
 * a result list and a booking dialog. DoctorsSearchScreenContent wraps a Scaffold and, on each
 * composition of its content, builds a DoctorsSearchScreenBody from its own fields and calls it
 * with the Scaffold's inner padding. The screen reads uiState and sends user edits to
 * DoctorsSearchViewModel. It writes the caller-owned MutableState flags for the dropdown, the
 * chosen doctor and the dialog. A booking is saved through AppointmentsViewModel, and only in its
 * callback is a reminder scheduled and the dialog state cleared.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.components.EmptyStateCard
import com.mibetia.sehatech.ui.components.PremiumFloatingSearchBar
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchUiState
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchViewModel
import androidx.compose.material3.Scaffold

/**
 * Content structure for Doctors Search Screen.
 */
private class DoctorsSearchScreenBody(
    private val appointmentsViewModel: AppointmentsViewModel,
    private val alarmScheduler: AlarmScheduler,
    private val context: Context,
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val onBackClick: (() -> Unit)?,
    private val viewModel: DoctorsSearchViewModel,
    private val uiState: State<DoctorsSearchUiState>,
    private val isDark: Boolean,
    private val expandedWillaya: MutableState<Boolean>,
    private val onNavigateToDoctor: (String) -> Unit,
    private val selectedDoctorForBooking: MutableState<Doctor?>,
    private val showBookingDialog: MutableState<Boolean>
) {
    /**
     * Draws the whole body for one composition. Only the bottom of the Scaffold padding is used;
     * the top inset comes from statusBarsPadding on the Column.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // A null back callback becomes a remembered empty lambda, so PremiumTopBar always gets a
        // non-null handler and the same instance across recompositions.
        val onBack = onBackClick ?: remember { { } }
        Box(modifier = Modifier.fillMaxSize()) {
            // Ambient atmospheric orbs
            Box(Modifier.offset(x = (-80).dp, y = 100.dp).size(350.dp).background(Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent))))
            // Aligned TopEnd and pushed 100dp right, so this orb bleeds past the right edge, while
            // the first sits 80dp off the left. Both fade to transparent with alphas from the
            // caller.
            Box(Modifier.align(Alignment.TopEnd).offset(x = 100.dp, y = 300.dp).size(300.dp).background(Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent))))
            
            // Top-aligned column for the bar, search field, filters and list. The list box below
            // fills whatever height is left.
            Column(
                modifier = Modifier.fillMaxSize().statusBarsPadding().padding(bottom = padding.calculateBottomPadding()),
                verticalArrangement = Arrangement.Top, 
                horizontalAlignment = Alignment.Start
            ) {
                PremiumTopBar(
                    title = stringResource(R.string.doctors_search_title),
                    onBackClick = onBack
                )

                // The shown text always comes from uiState. Each keystroke goes to
                // updateSearchQuery, and the field changes only once the view model's state holds
                // the new query.
                PremiumFloatingSearchBar(
                    query = uiState.value.searchQuery,
                    onQueryChange = { viewModel.updateSearchQuery(it) },
                    placeholder = stringResource(R.string.doctors_search_hint),
                    modifier = Modifier.padding(horizontal = 20.dp)
                )

                Spacer(Modifier.height(16.dp))

                // Willaya filter (dropdown selector)
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                    // Tapping anywhere on the card opens the menu by setting the shared
                    // expandedWillaya flag. The DropdownMenu below anchors to the same Box.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { expandedWillaya.value = true },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = if (isDark) SurfaceDark else Color.White)
                    ) {
                        WillayaCardContent(isDark, uiState)
                    }
                    // Dismissing sets the flag back to false. The menu spans 90% of the anchor
                    // width and is capped at 300dp tall.
                    DropdownMenu(
                        expanded = expandedWillaya.value,
                        onDismissRequest = { expandedWillaya.value = false },
                        modifier = Modifier.fillMaxWidth(0.9f).heightIn(max = 300.dp)
                    ) {
                        // Receives the same expanded flag and view model as the card, so menu
                        // items can act on both.
                        WillayaMenuContent(viewModel, expandedWillaya, uiState)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Specialty Filters (Horizontal scroll rows)
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One leading item placed before the per-specialty chips.
                    item {
                        SpecialtyHeaderContent(isDark, viewModel, uiState)
                    }
                    
                    // One chip per entry in uiState's specialties. No key is given, so chips are
                    // tracked by position.
                    items(uiState.value.specialties) { spec ->
                        SpecialtyChipContent(spec, isDark, viewModel, uiState)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Content List
                Box(modifier = Modifier.fillMaxSize()) {
                    // Branch order sets priority: loading beats error, and error beats empty. For
                    // example, isLoading true with an errorMessage set shows only the spinner.
                    when {
                        uiState.value.isLoading -> {
                            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = BrandGreen)
                        }
                        uiState.value.errorMessage != null -> {
                            // errorMessage is read again from State.value, which Kotlin cannot
                            // smart-cast, hence the elvis fallback despite the null check above.
                            EmptyStateCard(
                                title = stringResource(R.string.doctors_load_error),
                                message = uiState.value.errorMessage ?: "",
                                icon = Icons.Default.Person,
                                modifier = Modifier.padding(20.dp).align(Alignment.Center),
                                action = { RetryActionContent(viewModel) }
                            )
                        }
                        // Reached only when not loading and with no error. An empty result gets a
                        // no-results card with no retry action.
                        uiState.value.doctors.isEmpty() -> {
                            EmptyStateCard(
                                title = stringResource(R.string.doctors_no_results_title),
                                message = stringResource(R.string.doctors_no_results_desc),
                                icon = Icons.Default.Search,
                                modifier = Modifier.padding(20.dp).align(Alignment.Center)
                            )
                        }
                        else -> {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(bottom = 32.dp),
                                verticalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // Items are keyed by doctor id so each row keeps its state when
                                // the list changes. LazyColumn requires unique keys, so two
                                // doctors with the same id would fail. The index is unused.
                                itemsIndexed(uiState.value.doctors, key = { _, doc -> doc.id }) { _, doc ->
                                    DoctorCardContent(doc, isDark, onNavigateToDoctor, selectedDoctorForBooking, showBookingDialog)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Book Appointment Dialog
        if (showBookingDialog.value && selectedDoctorForBooking.value != null) {
            // The condition above has just checked non-null. The doctor is read once so the dialog
            // gets a fixed, non-null value for this composition.
            val preselectedDoc = selectedDoctorForBooking.value!!
            // Composed after the Box, so it is drawn over the screen. A null initialAppointment
            // makes it a new booking for the preselected doctor.
            AddAppointmentDialog(
                viewModel = appointmentsViewModel,
                initialAppointment = null,
                onDismiss = {
                    showBookingDialog.value = false
                    selectedDoctorForBooking.value = null
                },
                onSave = { docId, dName, dt, notes, location ->
                    appointmentsViewModel.addAppointment(docId, dName, dt, notes, location) { savedAppt ->
                        alarmScheduler.schedule24HourReminder(savedAppt.id, dName, dt, notes)
                        // The flags are cleared only inside the save callback, after the saved
                        // appointment arrives and its 24-hour reminder is scheduled with the saved
                        // id. Until then the dialog stays open.
                        showBookingDialog.value = false
                        selectedDoctorForBooking.value = null
                        // This runs in a plain callback where stringResource cannot be called, so
                        // the string comes from the captured Context instead.
                        Toast.makeText(context, context.getString(R.string.appointments_saved_toast), Toast.LENGTH_SHORT).show()
                    }
                },
                preselectedDoctor = preselectedDoc
            )
        }
    }
}

/**
 * Public entry point holding every color, view model, callback and MutableState the body needs.
 * The caller owns the state objects, so their values outlive each recomposition here.
 */
class DoctorsSearchScreenContent(
    val bgColor: Color,
    val appointmentsViewModel: AppointmentsViewModel,
    val alarmScheduler: AlarmScheduler,
    val context: Context,
    val orbAlphaGreen: Float,
    val orbAlphaBlue: Float,
    val onBackClick: () -> Unit,
    val viewModel: DoctorsSearchViewModel,
    val uiState: State<DoctorsSearchUiState>,
    val isDark: Boolean,
    val expandedWillaya: MutableState<Boolean>,
    val onNavigateToDoctor: (String) -> Unit,
    val selectedDoctorForBooking: MutableState<Doctor?>,
    val showBookingDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The body object is rebuilt on every composition of the content lambda. It holds only
        // references, so all screen state stays in the MutableState and State objects passed in.
        Scaffold(

            containerColor = bgColor,
            content = { innerPadding ->
                DoctorsSearchScreenBody(
                        appointmentsViewModel = appointmentsViewModel,
                        alarmScheduler = alarmScheduler,
                        context = context,
                        orbAlphaGreen = orbAlphaGreen,
                        orbAlphaBlue = orbAlphaBlue,
                        onBackClick = onBackClick,
                        viewModel = viewModel,
                        uiState = uiState,
                        isDark = isDark,
                        expandedWillaya = expandedWillaya,
                        onNavigateToDoctor = onNavigateToDoctor,
                        selectedDoctorForBooking = selectedDoctorForBooking,
                        showBookingDialog = showBookingDialog
                )(innerPadding)
            },
        )
    }
}
