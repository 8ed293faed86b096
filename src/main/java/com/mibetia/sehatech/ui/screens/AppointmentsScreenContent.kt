/*
 * Renders the appointments screen body and its add/edit dialog, and turns a dialog save into a
 * view model call plus reminder scheduling. The class holds the view model, the alarm scheduler
 * and two MutableState holders owned by the caller: showAddDialog opens the dialog, and
 * appointmentToEdit chooses between add and edit mode. Rows and the dialog write these holders,
 * and the companion helpers read and reset them. A save goes to onSaveAppointment, which calls the
 * view model. Only the view model's completion callback schedules the reminder, closes the dialog
 * and shows a toast, so the edit target must stay set until that callback has run.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.Appointment
import com.mibetia.sehatech.ui.components.PremiumFloatingSearchBar
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.AppointmentsUiState
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel

/** Scaffold content of the appointments screen, including the add/edit dialog. */
internal class AppointmentsScreenContent(
    private val viewModel: AppointmentsViewModel,
    private val alarmScheduler: AlarmScheduler,
    private val context: Context,
    private val onBackClick: () -> Unit,
    private val uiState: State<AppointmentsUiState>,
    private val titleColor: Color,
    private val subtitleColor: Color,
    private val isDark: Boolean,
    private val appointmentToEdit: MutableState<Appointment?>,
    private val showAddDialog: MutableState<Boolean>
) {
    /**
     * As an operator invoke, an instance can be called like a function with the scaffold's
     * padding, so it can be passed wherever a Scaffold content lambda is expected. Every read of
     * uiState.value here ties this composition to the state, so any view model update redraws it.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Only the scaffold's bottom padding is applied, because statusBarsPadding handles the top
        // inset.
        Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(bottom = padding.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back arrow only calls the onBackClick passed to the constructor; this class does no
        // navigation itself.
        PremiumTopBar(
            title = stringResource(R.string.appointments_title),
            onBackClick = onBackClick
        )

        // The field is controlled: it shows the query held in uiState and sends each edit to
        // updateSearchQuery, so typed text appears only once the view model has stored it.
        PremiumFloatingSearchBar(
            query = uiState.value.searchQuery,
            onQueryChange = viewModel::updateSearchQuery,
            placeholder = stringResource(R.string.appointments_search_hint),
            modifier = Modifier.padding(horizontal = 20.dp)
        )

        Spacer(modifier = Modifier.height(8.dp))

        // While loading, the spinner replaces the whole list, header included.
        if (uiState.value.isLoading) {
            // The Box takes all the height left under the search bar, so the spinner is centred in
            // that area rather than placed at the top.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = BrandGreen)
            }
        } else {
            // contentPadding pads the scrolled content, not the list bounds, so items can scroll
            // into the padded edges. spacedBy puts 16dp between the header, any message and every
            // row.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // As a lazy item, the header scrolls away with the rows. It is present whichever
                // of the error, empty or list branches follows.
                item {
                    AppointmentsHeader(titleColor, subtitleColor, uiState)
                }

                // An error takes precedence over both the empty state and the list, even when
                // appointments are present.
                if (uiState.value.errorMessage != null) {
                    item {
                        AppointmentsErrorMessage(uiState, viewModel)
                    }
                } else if (uiState.value.appointments.isEmpty()) {
                    item {
                        appointmentsEmptyContent()
                    }
                } else {
                    // The list is read once into a local, so the key lambda and every row index
                    // into the same list instance during this composition.
                    val appointmentsList = uiState.value.appointments
                    // Rows are keyed by appointment id so each row keeps its state when the list
                    // changes. Ids must be unique, because LazyColumn throws on duplicate keys.
                    items(appointmentsList.size, key = { appointmentsList[it].id }) { idx ->
                        AppointmentItem(
                            appointmentsList = appointmentsList,
                            idx = idx,
                            isDark = isDark,
                            viewModel = viewModel,
                            alarmScheduler = alarmScheduler,
                            context = context,
                            appointmentToEdit = appointmentToEdit,
                            showAddDialog = showAddDialog
                        )
                    }
                }
            }
        }


    }

    // Drawn outside the Column so the dialog sits over the screen. The same dialog handles adding
    // and editing, depending on whether an edit target is set.
    if (showAddDialog.value) {
        // Reading the target once gives the dialog null in add mode and the appointment in edit
        // mode as its initialAppointment.
        val editingTarget = appointmentToEdit.value
        // Dismissing resets both holders, so the next opening starts in add mode. Saving does not
        // close the dialog here; onSaveAppointment leaves that to the view model's completion
        // callback.
        AddAppointmentDialog(
            viewModel = viewModel,
            initialAppointment = editingTarget,
            onDismiss = {
                showAddDialog.value = false
                appointmentToEdit.value = null
            },
            onSave = { doctorId, doctorName, dateTime, notes, location ->
                onSaveAppointment(viewModel, appointmentToEdit, alarmScheduler, context, showAddDialog, doctorId, doctorName, dateTime, notes, location)
            }
            ,
        )

    }
    }

    /**
     * The helpers receive every holder and collaborator as parameters instead of reading the
     * instance fields, so they keep no reference to a particular screen instance.
     */
    companion object {
        /**
         * Runs only as the completion callback of updateAppointment. Precondition:
         * appointmentToEdit is non-null; otherwise the !! throws a NullPointerException before any
         * reminder changes.
         */
        private fun onAppointmentUpdated(
            alarmScheduler: AlarmScheduler,
            doctorName: String,
            dateTime: String,
            notes: String,
            context: Context,
            appointmentToEdit: MutableState<Appointment?>,
            showAddDialog: MutableState<Boolean>
        ) {
            // The edit target must still be set here, because both this line and the next read its
            // id; it is cleared only after the reminder is rescheduled. Cancelling first keeps the
            // reminder for the old time from firing alongside the new one.
            alarmScheduler.cancelReminder(appointmentToEdit.value!!.id)

            // The new reminder reuses the same appointment id with the edited doctor name, time
            // and notes, so it takes the place of the one cancelled just above.
            alarmScheduler.schedule24HourReminder(
                appointmentId = appointmentToEdit.value!!.id,
                doctorName = doctorName,
                appointmentDatetime = dateTime,
                notes = notes
            )
            // Closing the dialog and clearing the target together means the next time it opens, it
            // starts in add mode.
            showAddDialog.value = false
            appointmentToEdit.value = null
            // The toast reads its text from resources through the context handed in from the
            // screen, after both holders are reset.
            Toast.makeText(
                context,
                context.getString(R.string.appointments_updated_toast),
                Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * Forwards to onAppointmentUpdated unchanged.
         */
        private fun appointmentUpdatedCallback(
            alarmScheduler: AlarmScheduler,
            doctorName: String,
            dateTime: String,
            notes: String,
            context: Context,
            appointmentToEdit: MutableState<Appointment?>,
            showAddDialog: MutableState<Boolean>
        ) {
            onAppointmentUpdated(
                alarmScheduler,
                doctorName,
                dateTime,
                notes,
                context,
                appointmentToEdit,
                showAddDialog
            )
        }

        /**
         * Runs as the completion callback of addAppointment. Only the id is taken from the
         * returned appointment; the doctor name, time and notes come from what the dialog
         * submitted.
         */
        private fun onAppointmentAdded(
            alarmScheduler: AlarmScheduler,
            doctorName: String,
            dateTime: String,
            notes: String,
            context: Context,
            showAddDialog: MutableState<Boolean>,
            appointment: Appointment
        ) {
            // A new appointment gets its reminder only once the view model returns it, since the
            // saved appointment's id is needed.
            alarmScheduler.schedule24HourReminder(
                appointmentId = appointment.id,
                doctorName = doctorName,
                appointmentDatetime = dateTime,
                notes = notes
            )
            // Only the dialog flag is reset here, because on this path the edit target is already
            // null.
            showAddDialog.value = false
            // Uses the saved-toast string, which is distinct from the updated toast on the edit
            // path.
            Toast.makeText(
                context,
                context.getString(R.string.appointments_saved_toast),
                Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * Forwards to onAppointmentAdded unchanged.
         */
        private fun appointmentAddedCallback(
            alarmScheduler: AlarmScheduler,
            doctorName: String,
            dateTime: String,
            notes: String,
            context: Context,
            showAddDialog: MutableState<Boolean>,
            appointment: Appointment
        ) {
            onAppointmentAdded(
                alarmScheduler,
                doctorName,
                dateTime,
                notes,
                context,
                showAddDialog,
                appointment
            )
        }

        /**
         * Called from the dialog's onSave. Neither branch closes the dialog itself. That happens
         * only when the view model invokes the callback it is given, so without that call the
         * dialog stays open.
         */
        private fun onSaveAppointment(
            viewModel: AppointmentsViewModel,
            appointmentToEdit: MutableState<Appointment?>,
            alarmScheduler: AlarmScheduler,
            context: Context,
            showAddDialog: MutableState<Boolean>,
            id: String,
            doctorName: String,
            dateTime: String,
            notes: String,
            location: String
        ) {
            // A null edit target means the dialog was opened to add an appointment; otherwise it
            // saves over the appointment being edited.
            if (appointmentToEdit.value == null) {
                // Trace: tapping add leaves appointmentToEdit null, so this branch runs. The view
                // model hands back the stored appointment, and appointmentAddedCallback schedules
                // its reminder under that appointment's id and closes the dialog.
                viewModel.addAppointment(
                    doctorId = id,
                    doctorName = doctorName,
                    dateTime = dateTime,
                    notes = notes,
                    location = location
                ) { appointment ->
                    appointmentAddedCallback(alarmScheduler, doctorName, dateTime, notes, context, showAddDialog, appointment)
                }
            } else {
                // The appointment id comes from the edit target; the id passed into this method is
                // used only as the doctor id.
                viewModel.updateAppointment(
                    appointmentId = appointmentToEdit.value!!.id,
                    doctorId = id,
                    doctorName = doctorName,
                    dateTime = dateTime,
                    notes = notes,
                    location = location
                ) {
                    // The reminder and dialog state change only after the view model reports
                    // success, so a failed update leaves the dialog open and the old reminder in
                    // place.
                    appointmentUpdatedCallback(alarmScheduler, doctorName, dateTime, notes, context, appointmentToEdit, showAddDialog)
                }
            }
        }
    }
}
