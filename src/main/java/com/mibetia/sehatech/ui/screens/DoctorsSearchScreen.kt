/*
 * Builds the doctor search screen and its small parts. The entry composable creates and remembers
 * the screen-local state: the wilaya menu's open flag, the doctor picked for booking, the booking
 * dialog flag and an AlarmScheduler. It passes these, with both view models, to
 * DoctorsSearchScreenContent and calls the function that returns. The filter parts never filter
 * anything themselves: they call updateSelectedWillaya or updateSelectedSpecialty and read the
 * chosen ids back from DoctorsSearchUiState, where a null id means "all". A doctor card either
 * navigates by the doctor's id or fills the booking holders.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.domain.model.DoctorSpecialty
import com.mibetia.sehatech.ui.components.AvatarIcon
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchUiState
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchViewModel

/** Doctors by name, specialty and wilaya; one opens its page or is booked directly. */
@Composable
fun DoctorsSearchScreen(
    navigateToDoctor: (String) -> Unit,
    onBackClick: (() -> Unit)? = null,
    viewModel: DoctorsSearchViewModel = hiltViewModel(),
    appointmentsViewModel: AppointmentsViewModel = hiltViewModel(),
) {
    // The context is read here so the remembered AlarmScheduler can be built with it.
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()
    LocaleAwareLayout {
        // A null onBackClick becomes a no-op lambda, so the content always receives a callback.
        // The trailing () calls the composable function that DoctorsSearchScreenContent returns.
        // Each remember call has no keys, so the scheduler and the three holders survive
        // recomposition but are created afresh each time the screen enters composition.
        DoctorsSearchScreenContent(
            bgColor = if (isDark) BackgroundDark else Color.White,
            appointmentsViewModel = appointmentsViewModel,
            alarmScheduler = remember { AlarmScheduler(context) },
            context = context,
            orbAlphaGreen = if (isDark) 0.15f else 0.25f,
            orbAlphaBlue = if (isDark) 0.15f else 0.2f,
            onBackClick = onBackClick ?: {},
            viewModel = viewModel,
            uiState = viewModel.uiState.collectAsState(),
            isDark = isDark,
            expandedWillaya = remember { mutableStateOf(false) },
            onNavigateToDoctor = navigateToDoctor,
            selectedDoctorForBooking = remember { mutableStateOf<Doctor?>(null) },
            showBookingDialog = remember { mutableStateOf(false) }
        )()
    }
}

/** The wilaya filter's face: the chosen wilaya, or "all". */
@Composable
internal fun WillayaCardContent(isDark: Boolean, uiState: State<DoctorsSearchUiState>) {
    // The chosen wilaya is looked up by id in the loaded list. If nothing is selected, or the id
    // is not in the list, nothing matches and the "all" label is shown.
    val chosen = uiState.value.willayas.firstOrNull { it.id == uiState.value.selectedWillayaId }
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.LocationOn, contentDescription = null, tint = BrandBlue)
        Spacer(Modifier.width(8.dp))
        // The label reads id, dash, name, the same form the menu entries use.
        Text(
            chosen?.let { "${it.id} - ${it.name}" } ?: stringResource(R.string.doctors_all_willayas),
            color = if (isDark) Color.White else Color.Black
        )
    }
}

@Composable
internal fun WillayaMenuContent(viewModel: DoctorsSearchViewModel, expandedWillaya: MutableState<Boolean>, uiState: State<DoctorsSearchUiState>) {
    // The first entry passes null, which clears the wilaya filter. Every entry also closes the
    // menu by setting expandedWillaya to false.
    DropdownMenuItem(text = { Text(stringResource(R.string.doctors_all_willayas)) }, onClick = {
        viewModel.updateSelectedWillaya(null)
        expandedWillaya.value = false
    })
    // There is one entry per loaded wilaya, in list order.
    uiState.value.willayas.forEach { w ->
        DropdownMenuItem(text = { Text("${w.id} - ${w.name}") }, onClick = {
            viewModel.updateSelectedWillaya(w.id)
            expandedWillaya.value = false
        })
    }
}

/** The "all specialties" chip, first of the row. */
@Composable
internal fun SpecialtyHeaderContent(isDark: Boolean, viewModel: DoctorsSearchViewModel, uiState: State<DoctorsSearchUiState>) {
    // This chip is selected only while no specialty id is stored. Tapping it passes null to the
    // view model.
    FilterChip(
        selected = uiState.value.selectedSpecialtyId == null,
        onClick = { viewModel.updateSelectedSpecialty(null) },
        label = { Text(stringResource(R.string.sessions_all_specialties)) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BrandGreen.copy(alpha = 0.2f))
    )
}

@Composable
internal fun SpecialtyChipContent(spec: DoctorSpecialty, isDark: Boolean, viewModel: DoctorsSearchViewModel, uiState: State<DoctorsSearchUiState>) {
    // A chip is selected when its id equals the stored one. Tapping a selected chip sets the same
    // id again, so chips do not toggle off.
    FilterChip(
        selected = uiState.value.selectedSpecialtyId == spec.id,
        onClick = { viewModel.updateSelectedSpecialty(spec.id) },
        label = { Text(spec.name) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BrandGreen.copy(alpha = 0.2f))
    )
}

@Composable
internal fun RetryActionContent(viewModel: DoctorsSearchViewModel) {
    // Retry calls searchDoctors again through a method reference.
    PrimaryButton(text = stringResource(R.string.action_retry), onClick = viewModel::searchDoctors)
}

/** A doctor: tap opens the page; the button books an appointment with them. */
@Composable
internal fun DoctorCardContent(
    doc: Doctor,
    isDark: Boolean,
    onNavigateToDoctor: (String) -> Unit,
    selectedDoctorForBooking: MutableState<Doctor?>,
    showBookingDialog: MutableState<Boolean>
) {
    // The display name comes from a format string built from the first and last names; the avatar
    // uses only the first name.
    val name = stringResource(R.string.doctors_dr_prefix, doc.firstName, doc.lastName)
    // A tap on the card body opens the doctor's page by id. The book button inside handles its own
    // tap instead.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).clickable { onNavigateToDoctor(doc.id) },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDark) SurfaceDark else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            AvatarIcon(name = doc.firstName, size = 48.dp)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(name, fontWeight = FontWeight.Bold)
                doc.specialtyName?.let { Text(it, color = BrandBlue, style = MaterialTheme.typography.bodySmall) }
                doc.medicalCenterName?.let { Text(it, color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
            }
            // Both holders are set in the same handler: first the doctor to book, then the flag
            // that asks for the booking dialog.
            TextButton(onClick = {
                selectedDoctorForBooking.value = doc
                showBookingDialog.value = true
            }) { Text(stringResource(R.string.doctors_book)) }
        }
    }
}
