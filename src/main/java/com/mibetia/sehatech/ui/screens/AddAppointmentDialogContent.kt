/*
 * Renders the add-or-edit appointment form as one scrolling column holding a header, the doctor
 * fields, the schedule inputs and a cancel/save row. Every form value lives in MutableState
 * holders supplied by the caller, so the helper composables write into the same state that the
 * save handler later reads. Saving goes ahead only once a doctor is chosen. It then formats the
 * selected date and passes the doctor id, doctor name, date, notes and location to onSave.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Appointment
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.viewmodel.AppointmentsUiState
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Composable containing the main dialog interface
internal class AddAppointmentDialogContent(
    private val appointmentToEdit: Appointment?,
    private val titleColor: Color,
    private val subtitleColor: Color,
    private val cardBg: Color,
    private val isDark: Boolean,
    private val viewModel: AppointmentsViewModel,
    private val uiState: State<AppointmentsUiState>,
    private val searchResultBg: Color,
    private val textPrimary: Color,
    private val onDismiss: () -> Unit,
    private val onSave: (String, String, String, String, String) -> Unit,
    private val selectedDoctor: MutableState<Doctor?>,
    private val searchDoctorText: MutableState<String>,
    private val selectedDate: MutableState<Instant>,
    private val showDatePicker: MutableState<Boolean>,
    private val locationText: MutableState<String>,
    private val notesText: MutableState<String>
) {
    /**
     * Declared as an operator so a built instance can be called like a composable. Because the
     * state holders are read inside it, changes to them recompose this content.
     */
    @Composable
    operator fun invoke() {
        // Each section is its own item, so the whole form scrolls inside the 20 dp padding when
        // the fields grow taller than the dialog.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item {
                appointmentDialogHeader(appointmentToEdit, titleColor, subtitleColor)
            }
            item {
                appointmentDialogFields(
                    cardBg, isDark, titleColor, viewModel, selectedDoctor, searchDoctorText, uiState,
                    searchResultBg, textPrimary, subtitleColor
                )
            }
            item {
                appointmentDialogSchedule(
                    cardBg, isDark, titleColor, textPrimary, selectedDate,
                    showDatePicker, locationText, notesText
                )
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Cancel and save each take weight 1f, so the row is split evenly between the
                    // two buttons.
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f).height(56.dp)
                    ) {
                        dialogButtonLabel(subtitleColor)
                    }
                    // The label switches to the update string when an appointment is being edited.
                    // The enabled flag matches the let guard below, so a null doctor both disables
                    // the button and skips onSave.
                    PrimaryButton(
                        text = stringResource(
                            if (appointmentToEdit == null) R.string.appointments_save
                            else R.string.appointments_update
                        ),
                        onClick = {
                            selectedDoctor.value?.let { doc ->
                                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'10:00:00'Z'").withZone(ZoneId.of("UTC"))
                                // The pattern keeps only the UTC calendar day and fixes the time
                                // at 10:00:00Z. Any selected instant falling on a given UTC day
                                // therefore yields that day followed by T10:00:00Z. Notes are
                                // passed before location, which follows onSave's parameter order.
                                onSave(
                                    doc.id, "${doc.firstName} ${doc.lastName}", formatter.format(selectedDate.value),
                                    notesText.value, locationText.value
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = selectedDoctor.value != null
                    )
                }
            }
        }
    }
}
