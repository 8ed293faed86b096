/*
 * Builds the medical sessions screen and the pieces its content uses: session cards, specialty
 * filter chips, a count bar and a retry action. The screen collects the view model's uiState once
 * and passes the State object down. Chips and the filter bar read it on their own and report
 * changes back through updateSelectedSpecialty and updateSearchQuery. The view model holds the
 * filter and supplies both the full and the filtered session lists. Navigation goes out through
 * the callbacks.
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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.DoctorSpecialty
import com.mibetia.sehatech.domain.model.MedicalSession
import com.mibetia.sehatech.ui.components.AvatarIcon
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.MedicalSessionsUiState
import com.mibetia.sehatech.ui.viewmodel.MedicalSessionsViewModel

/**
 * The sessions list: the user's own (tab 2), or a child's when [childName] is given (its profile
 * id comes from the route). The button books an appointment through the doctor search.
 */
@Composable
fun MedicalSessionsScreen(
    navigateToDetails: (sessionId: String, doctorName: String, sessionDate: String, notes: String) -> Unit,
    navigateToDoctor: (doctorId: String) -> Unit,
    navigateToBookAppointment: () -> Unit,
    childName: String? = null,
    onNavigateBack: (() -> Unit)? = null,
    viewModel: MedicalSessionsViewModel = hiltViewModel(),
) {
    // collectAsState without an initial value works on a StateFlow. The State object, not its
    // value, is passed down, so each child reads the fields it needs.
    val uiState = viewModel.uiState.collectAsState()
    // Orb alphas depend on this flag: 0.15 for both orbs in dark mode, and 0.25 green and 0.2 blue
    // in light mode.
    val isDark = isSystemInDarkTheme()
    LocaleAwareLayout {
        // The Scaffold padding goes to the content, so the list is not laid out under the
        // scaffold's own slots.
        Scaffold(
            containerColor = if (isDark) BackgroundDark else Color.White,
            floatingActionButton = {
                FloatingActionButton(onClick = navigateToBookAppointment, containerColor = BrandGreen) {
                    // The add button reuses the book-first-appointment string as its accessibility
                    // label.
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.book_your_first_appointment), tint = Color.White)
                }
            }
        ) { padding ->
            MedicalSessionsScreenContent(
                padding = padding,
                orbAlphaGreen = if (isDark) 0.15f else 0.25f,
                orbAlphaBlue = if (isDark) 0.15f else 0.2f,
                childNameOverride = childName,
                onBackClick = onNavigateBack,
                viewModel = viewModel,
                uiState = uiState,
                onNavigateToDetails = navigateToDetails,
                onNavigateToDoctor = navigateToDoctor
            )
        }
    }
}

/** One session: the doctor (tap: the doctor's page), specialty, date and notes; tap: its details. */
@Composable
internal fun SessionCard(
    session: MedicalSession,
    onNavigateToDetails: (String, String, String, String) -> Unit,
    onNavigateToDoctor: (String) -> Unit
) {
    // The details callback takes only non-null strings, so null notes are passed as "".
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clickable { onNavigateToDetails(session.id, session.doctorName, session.createdAt, session.notes ?: "") },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSystemInDarkTheme()) SurfaceDark else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The avatar is drawn from the doctor's name at 48dp and separated from the text column by
        // 12dp.
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            AvatarIcon(name = session.doctorName, size = 48.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the avatar and the gap.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // This inner clickable sits inside the card's clickable, so a tap on the name
                // opens the doctor's page instead of the session details.
                Text(
                    session.doctorName,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { onNavigateToDoctor(session.doctorId) }
                )
                // The specialty line is drawn only when the session has a specialty name.
                session.doctorSpecialtyName?.let { Text(it, color = BrandBlue, style = MaterialTheme.typography.bodySmall) }
                // createdAt is shown exactly as stored, with no date formatting here.
                Text(session.createdAt, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                // Null or blank notes show nothing, and longer notes are cut to two lines.
                session.notes?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 2) }
            }
        }
    }
}

/**
 * Selected exactly when no specialty id is set. A tap sets the filter back to null, meaning every
 * specialty.
 */
@Composable
internal fun AllSpecialtiesChip(viewModel: MedicalSessionsViewModel, uiState: State<MedicalSessionsUiState>) {
    // This is the same null state that SessionsFilterBar clears, so the chip looks selected again
    // after Clear.
    val selected = uiState.value.selectedSpecialtyId == null
    FilterChip(
        selected = selected,
        onClick = { viewModel.updateSelectedSpecialty(null) },
        label = { Text(stringResource(R.string.sessions_all_specialties)) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BrandGreen.copy(alpha = 0.2f))
    )
}

/**
 * Selected when the state's specialty id equals this chip's id. A tap sends that id, so a tap on
 * the chip that is already selected sends the same id again.
 */
@Composable
internal fun SpecialtyChip(specialty: DoctorSpecialty, viewModel: MedicalSessionsViewModel, uiState: State<MedicalSessionsUiState>) {
    val selected = uiState.value.selectedSpecialtyId == specialty.id
    FilterChip(
        selected = selected,
        onClick = { viewModel.updateSelectedSpecialty(specialty.id) },
        label = { Text(specialty.name) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BrandGreen.copy(alpha = 0.2f))
    )
}

/** How many sessions the search and filter leave, and a way to clear both. */
@Composable
internal fun SessionsFilterBar(viewModel: MedicalSessionsViewModel, uiState: State<MedicalSessionsUiState>) {
    // The value is read once, so the count and the clear check both use the same snapshot.
    val state = uiState.value
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The filtered count is the first format argument and the total is the second. For
        // example, 3 matches out of 10 sessions gives 3 and 10.
        Text(
            stringResource(R.string.sessions_count, state.filteredSessions.size, state.sessions.size),
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f)
        )
        // The clear button appears only while a search text or a specialty is set.
        if (state.searchQuery.isNotEmpty() || state.selectedSpecialtyId != null) {
            // Clearing takes two separate view model calls, first the query and then the
            // specialty.
            TextButton(onClick = {
                viewModel.updateSearchQuery("")
                viewModel.updateSelectedSpecialty(null)
            }) { Text(stringResource(R.string.sessions_clear_filters)) }
        }
    }
}

@Composable
internal fun ErrorRetryAction(viewModel: MedicalSessionsViewModel) {
    // The retry button calls loadSessions through a method reference, with no arguments.
    PrimaryButton(text = stringResource(R.string.action_retry), onClick = viewModel::loadSessions)
}
