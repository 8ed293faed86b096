package com.mibetia.sehatech.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.Appointment
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.AppointmentsUiState
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel
import java.time.Instant
import java.time.ZoneOffset

/** Tab 4: the user's appointments, with adding, editing and deleting them. */
@Composable
fun AppointmentsScreen(onBackClick: (() -> Unit)? = null, viewModel: AppointmentsViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()
    val alarmScheduler = remember { AlarmScheduler(context) }
    val appointmentToEdit = remember { mutableStateOf<Appointment?>(null) }
    val showAddDialog = remember { mutableStateOf(false) }
    val content = AppointmentsScreenContent(
        viewModel = viewModel,
        alarmScheduler = alarmScheduler,
        context = context,
        onBackClick = onBackClick ?: {},
        uiState = viewModel.uiState.collectAsState(),
        titleColor = if (isDark) Color.White else BrandBlue,
        subtitleColor = Color.Gray,
        isDark = isDark,
        appointmentToEdit = appointmentToEdit,
        showAddDialog = showAddDialog
    )
    LocaleAwareLayout {
        Scaffold(
            containerColor = if (isDark) BackgroundDark else Color.White,
            floatingActionButton = {
                FloatingActionButton(onClick = {
                    appointmentToEdit.value = null
                    showAddDialog.value = true
                }, containerColor = BrandGreen) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.appointments_add), tint = Color.White)
                }
            }
        ) { padding -> content(padding) }
    }
}

/**
 * The full-screen add / edit form. An edited appointment starts from its doctor, date, location
 * and notes; a booking from the doctor search starts from that doctor.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddAppointmentDialog(
    viewModel: AppointmentsViewModel,
    initialAppointment: Appointment?,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String, String) -> Unit,
    preselectedDoctor: Doctor? = null
) {
    val isDark = isSystemInDarkTheme()
    val selectedDoctor = remember {
        mutableStateOf(preselectedDoctor ?: initialAppointment?.let {
            Doctor(id = it.doctorId, firstName = it.doctorFirstName, lastName = it.doctorLastName, specialtyId = null, avatarUrl = null)
        })
    }
    val searchDoctorText = remember { mutableStateOf("") }
    val selectedDate = remember {
        mutableStateOf(initialAppointment?.let { runCatching { Instant.parse(it.appointmentDatetime) }.getOrNull() } ?: Instant.now())
    }
    val showDatePicker = remember { mutableStateOf(false) }
    val locationText = remember { mutableStateOf(initialAppointment?.location ?: "") }
    val notesText = remember { mutableStateOf(initialAppointment?.notes ?: "") }
    val uiState = viewModel.uiState.collectAsState()

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = if (isDark) BackgroundDark else Color.White) {
            AddAppointmentDialogContent(
                appointmentToEdit = initialAppointment,
                titleColor = if (isDark) Color.White else BrandBlue,
                subtitleColor = Color.Gray,
                cardBg = if (isDark) SurfaceDark else SurfaceLight,
                isDark = isDark,
                viewModel = viewModel,
                uiState = uiState,
                searchResultBg = if (isDark) BackgroundDark else Color.White,
                textPrimary = if (isDark) Color.White else Color.Black,
                onDismiss = onDismiss,
                onSave = onSave,
                selectedDoctor = selectedDoctor,
                searchDoctorText = searchDoctorText,
                selectedDate = selectedDate,
                showDatePicker = showDatePicker,
                locationText = locationText,
                notesText = notesText
            )()
        }
    }

    if (showDatePicker.value) {
        val state = rememberDatePickerState(initialSelectedDateMillis = selectedDate.value.toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { selectedDate.value = Instant.ofEpochMilli(it) }
                    showDatePicker.value = false
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { DismissDatePickerButton(showDatePicker)() }
        ) {
            with(DatePickerContent(state)) { invoke() }
        }
    }
}

@Composable
internal fun appointmentDialogHeader(appointmentToEdit: Appointment?, titleColor: Color, subtitleColor: Color) {
    Text(
        stringResource(if (appointmentToEdit == null) R.string.appointments_add else R.string.appointments_edit),
        color = titleColor,
        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
    )
}

/** The doctor: search and pick one, or the one already chosen. */
@Composable
internal fun appointmentDialogFields(
    cardBg: Color,
    isDark: Boolean,
    titleColor: Color,
    viewModel: AppointmentsViewModel,
    selectedDoctor: MutableState<Doctor?>,
    searchDoctorText: MutableState<String>,
    uiState: State<AppointmentsUiState>,
    searchResultBg: Color,
    textPrimary: Color,
    subtitleColor: Color
) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardBg)) {
        Column {
            with(AppointmentsDoctorSelectionContent(titleColor, viewModel, selectedDoctor, searchDoctorText, uiState, searchResultBg, textPrimary, subtitleColor)) { Content() }
        }
    }
}

/** The date (opens the picker), the place and the notes. */
@Composable
internal fun appointmentDialogSchedule(
    cardBg: Color,
    isDark: Boolean,
    titleColor: Color,
    textPrimary: Color,
    selectedDate: MutableState<Instant>,
    showDatePicker: MutableState<Boolean>,
    locationText: MutableState<String>,
    notesText: MutableState<String>
) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardBg)) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable { showDatePicker.value = true },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(Icons.Default.CalendarToday, contentDescription = null, tint = titleColor)
                Text(selectedDate.value.atZone(ZoneOffset.UTC).toLocalDate().toString(), color = textPrimary)
            }
            OutlinedTextField(
                value = locationText.value,
                onValueChange = { locationText.value = it },
                label = { Text(stringResource(R.string.appointments_location)) },
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = notesText.value,
                onValueChange = { notesText.value = it },
                label = { Text(stringResource(R.string.session_document_notes)) },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
internal fun dialogButtonLabel(subtitleColor: Color) {
    Text(stringResource(R.string.cancel), color = subtitleColor)
}

@Composable
internal fun AppointmentsHeader(titleColor: Color, subtitleColor: Color, uiState: State<AppointmentsUiState>) {
    Text(
        stringResource(R.string.appointments_count, uiState.value.appointments.size),
        color = subtitleColor,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
internal fun AppointmentsErrorMessage(uiState: State<AppointmentsUiState>, viewModel: AppointmentsViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(uiState.value.errorMessage ?: "", color = BrandRed)
        Row {
            TextButton(onClick = viewModel::loadAppointments) { Text(stringResource(R.string.action_retry)) }
            TextButton(onClick = viewModel::clearError) { Text(stringResource(R.string.cancel)) }
        }
    }
}

@Composable
internal fun appointmentsEmptyContent() {
    Text(stringResource(R.string.appointments_empty), color = Color.Gray, modifier = Modifier.fillMaxWidth().padding(24.dp))
}

/** One appointment: doctor, date, place and notes; edit opens the form, delete also drops its reminder. */
@Composable
internal fun AppointmentItem(
    appointmentsList: List<Appointment>,
    idx: Int,
    isDark: Boolean,
    viewModel: AppointmentsViewModel,
    alarmScheduler: AlarmScheduler,
    context: Context,
    appointmentToEdit: MutableState<Appointment?>,
    showAddDialog: MutableState<Boolean>
) {
    val appointment = appointmentsList[idx]
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDark) SurfaceDark else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(stringResource(R.string.doctors_dr_prefix, appointment.doctorFirstName, appointment.doctorLastName), fontWeight = FontWeight.Bold)
                Text(appointment.appointmentDatetime.take(10), color = BrandBlue)
                appointment.location?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Gray) }
                appointment.notes?.takeIf { it.isNotBlank() }?.let { Text(it) }
            }
            IconButton(onClick = {
                appointmentToEdit.value = appointment
                showAddDialog.value = true
            }) { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit_child), tint = BrandBlue) }
            IconButton(onClick = {
                viewModel.deleteAppointment(appointment.id) { alarmScheduler.cancelReminder(appointment.id) }
            }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = BrandRed) }
        }
    }
}
