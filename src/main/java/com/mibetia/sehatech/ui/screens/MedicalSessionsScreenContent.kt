/*
 * Draws the body of the medical sessions screen from a MedicalSessionsUiState snapshot and sends
 * user input back to MedicalSessionsViewModel. The uiState feeds the search query, the specialty
 * chips, the loading and error flags and both session lists. Search edits go to
 * viewModel::updateSearchQuery, and the chips and filter bar receive the view model themselves.
 * Two decorative orbs sit behind a column holding the top bar, search bar, chip row and a content
 * area, and the content area shows just one of: spinner, error card, empty card, no-results card
 * or session list.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.EmptyStateCard
import com.mibetia.sehatech.ui.components.PremiumFloatingSearchBar
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.MedicalSessionsUiState
import com.mibetia.sehatech.ui.viewmodel.MedicalSessionsViewModel

/**
 * Only the bottom of padding is used. A null childNameOverride selects the generic title, and
 * onBackClick is passed to PremiumTopBar unchanged, null included.
 */
@Composable
internal fun MedicalSessionsScreenContent(
    padding: PaddingValues,
    orbAlphaGreen: Float,
    orbAlphaBlue: Float,
    childNameOverride: String?,
    onBackClick: (() -> Unit)?,
    viewModel: MedicalSessionsViewModel,
    uiState: State<MedicalSessionsUiState>,
    onNavigateToDetails: (sessionId: String, childName: String, doctorName: String, specialty: String) -> Unit,
    onNavigateToDoctor: (doctorId: String) -> Unit
) {
    // Later children draw over earlier ones, so both orbs stay behind the column. TopStart puts
    // every child's origin at the top-left corner, which the orb offsets are measured from.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Decorative background orbs
        Box(
            modifier = Modifier
                .offset(x = (-80).dp, y = 100.dp)
                .size(350.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)
                    )
                )
        )
        // The first orb covers x from -80 to 270 and y from 100 to 450. This one covers x from 150
        // to 450 and y from 300 to 600, so the two gradients blend where x is 150 to 270 and y is
        // 300 to 450.
        Box(
            modifier = Modifier
                .offset(x = 150.dp, y = 300.dp)
                .size(300.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)
                    )
                )
        )

        // statusBarsPadding supplies the top inset, which is why only the bottom of the outer
        // padding is applied here.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(bottom = padding.calculateBottomPadding()), 
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The child-specific title fills the child's name into its string resource. With no
            // override, the plain sessions title is used.
            val pageTitle = if (childNameOverride != null) {
                stringResource(R.string.sessions_child_title, childNameOverride)
            } else {
                stringResource(R.string.sessions_title)
            }

            PremiumTopBar(
                title = pageTitle,
                onBackClick = onBackClick
            )

            // The field shows whatever searchQuery holds, so typed text only appears after
            // updateSearchQuery changes the state.
            PremiumFloatingSearchBar(
                query = uiState.value.searchQuery,
                onQueryChange = viewModel::updateSearchQuery,
                placeholder = stringResource(R.string.sessions_search_hint),
                modifier = Modifier.padding(horizontal = 20.dp)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The all-specialties chip always comes first, followed by one chip for each entry in
            // specialties, kept in list order.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    AllSpecialtiesChip(viewModel = viewModel, uiState = uiState)
                }
                items(uiState.value.specialties) { specialty ->
                    SpecialtyChip(specialty = specialty, viewModel = viewModel, uiState = uiState)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            Box(modifier = Modifier.fillMaxSize()) {
                // The order of these checks decides the result. A state with isLoading true and an
                // errorMessage set shows only the spinner. sessions is checked before
                // filteredSessions, so having no sessions at all gives the empty card rather than
                // the no-results card.
                if (uiState.value.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                } else if (uiState.value.errorMessage != null) {
                    // The retry action is built from the view model alone and gets nothing from
                    // this state.
                    EmptyStateCard(
                        title = stringResource(R.string.sessions_load_error),
                        message = uiState.value.errorMessage ?: "",
                        icon = Icons.Default.EventNote,
                        modifier = Modifier.padding(20.dp).align(Alignment.Center),
                        action = { ErrorRetryAction(viewModel = viewModel) }
                    )
                } else if (uiState.value.sessions.isEmpty()) {
                    EmptyStateCard(
                        title = stringResource(R.string.sessions_empty_title),
                        message = stringResource(R.string.sessions_empty_desc),
                        icon = Icons.Default.EventNote,
                        modifier = Modifier.padding(20.dp).align(Alignment.Center)
                    )
                } else if (uiState.value.filteredSessions.isEmpty()) {
                    // This card is reached only when sessions is not empty but filteredSessions
                    // is.
                    EmptyStateCard(
                        title = stringResource(R.string.doctors_no_results_title),
                        message = stringResource(R.string.doctors_no_results_desc),
                        icon = Icons.Default.Search,
                        modifier = Modifier.padding(20.dp).align(Alignment.Center)
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(), 
                        contentPadding = PaddingValues(top = 8.dp, bottom = 32.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // The filter bar is the first lazy item, so it scrolls with the cards and
                        // is shown only when at least one filtered session exists.
                        item {
                            SessionsFilterBar(viewModel = viewModel, uiState = uiState)
                        }
                        // Keying by session.id keeps each card's item state tied to its session
                        // when the filtered list changes. Lazy lists reject duplicate keys, so ids
                        // must be unique within filteredSessions.
                        itemsIndexed(items = uiState.value.filteredSessions, key = { _, session -> session.id }) { _, session ->
                            SessionCard(
                                session = session,
                                onNavigateToDetails = onNavigateToDetails,
                                onNavigateToDoctor = onNavigateToDoctor
                            )
                        }
                    }
                }
            }
        }
    }
}
