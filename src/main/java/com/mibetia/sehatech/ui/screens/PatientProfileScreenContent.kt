/*
 * Renders the patient profile screen inside the padding its Scaffold provides: soft gradient orbs
 * behind a column that holds the top bar and then a spinner, an error card or a scrolling list of
 * profile sections. The constructor captures the colors, callbacks, loaded profile and the view
 * model's UI state, and invoke reads them during composition. Once a profile exists, one editable
 * text state per field is seeded from it. The same state objects are handed to the edit, info and
 * medical sections. Whether those sections edit or display comes from the isEditing flag in the UI
 * state.
 */
package com.mibetia.sehatech.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.ui.components.EmptyStateCard
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ProfileUiState
import com.mibetia.sehatech.ui.viewmodel.ProfileViewModel

/**
 * The screen's body for the padding its Scaffold gives. It is invoked, not passed as the content
 * type itself: a class cannot implement a composable function type.
 */
internal class PatientProfileScreenContent(
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val onBackClick: () -> Unit,
    private val profile: Profile?,
    private val heroColor: Color,
    private val photoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val uiState: State<ProfileUiState>,
    private val profileViewModel: ProfileViewModel,
    private val titleColor: Color,
    private val cardBg: Color,
    private val isDark: Boolean,
    private val textPrimary: Color,
    private val onNavigateToSettings: () -> Unit,
    private val onLogout: () -> Unit
) {
    /**
     * Only the bottom inset of the given padding is applied. The top is covered by
     * statusBarsPadding on the column, so the Scaffold's top value is ignored here.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Children of this Box are stacked in order, so the two orbs are drawn first and sit
        // behind the column.
        Box(modifier = Modifier.fillMaxSize()) {
            // Ambient background orbs
            Box(
                modifier = Modifier
                    .offset(x = (-80).dp, y = 100.dp)
                    .size(350.dp)
                    .background(
                        Brush.radialGradient(
                            listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)
                        )
                    )
            )
            // Aligned to the top-right corner and then pushed 100dp further right, so much of this
            // 300dp orb falls outside the screen and only its left part shows; its strength comes
            // from orbAlphaBlue.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 100.dp, y = 300.dp)
                    .size(300.dp)
                    .background(
                        Brush.radialGradient(
                            listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)
                        )
                    )
            )

            // Fills the screen, but its content starts below the status bar and stops above the
            // Scaffold's bottom inset.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(bottom = padding.calculateBottomPadding())
            ) {
                PremiumTopBar(title = stringResource(R.string.profile_title), onBackClick = onBackClick)

                // With no profile there are two outcomes. A non-null errorMessage shows the error
                // card; otherwise a spinner is shown, taken to mean loading. Once a profile is
                // present, any errorMessage is not shown by this branch.
                if (profile == null) {
                    if (uiState.value.errorMessage != null) {
                        // The message is read from uiState a second time. The empty-string
                        // fallback only satisfies the non-null parameter, since the branch is
                        // already known to have a message.
                        EmptyStateCard(
                            title = stringResource(R.string.profile_load_error),
                            message = uiState.value.errorMessage ?: "",
                            icon = Icons.Default.Person,
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(20.dp)
                        )
                    } else {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = BrandGreen)
                        }
                    }
                } else {
                    // Joining with a space and trimming drops the gap when one part is empty. For
                    // example, first name "Amina" with an empty last name gives "Amina", not
                    // "Amina ". Two empty names give "".
                    val fullName = (profile.firstName + " " + profile.lastName).trim()
                    val isEditing = uiState.value.isEditing

                    // Edit States
                    val editFirstName = remember(profile) { mutableStateOf(profile.firstName) }
                    // Each state is keyed on the profile. When a profile that compares unequal
                    // arrives, every field resets to its values and any unsaved typing is lost.
                    // Recompositions with an equal profile keep the typed text.
                    val editLastName = remember(profile) { mutableStateOf(profile.lastName) }
                    val editDob = remember(profile) { mutableStateOf(profile.dateOfBirth) }
                    // Nullable fields start as an empty string, so every edit state holds a
                    // non-null String and a missing value looks the same as a blank one.
                    val editNin = remember(profile) { mutableStateOf(profile.nin ?: "") }
                    val editGender = remember(profile) { mutableStateOf(profile.gender ?: "") }
                    val editBloodType = remember(profile) { mutableStateOf(profile.bloodType ?: "") }
                    // Numeric height and weight are turned into text with toString, or "" when
                    // absent. Turning the text back into numbers is left to whatever reads these
                    // states.
                    val editHeight = remember(profile) { mutableStateOf((profile.heightCm?.toString() ?: "")) }
                    val editWeight = remember(profile) { mutableStateOf((profile.weightKg?.toString() ?: "")) }
                    val editPhone = remember(profile) { mutableStateOf(profile.phone ?: "") }

                    // The 120dp bottom content padding lets the last item scroll clear of the
                    // screen's bottom edge. Items are spaced 20dp apart.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 120.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp)
                    ) {
                        // ── Header Profile Card ──
                        item {
                            // The hero receives the whole uiState State, not a read value, along
                            // with the photo picker launcher, so it can read the state itself.
                            ProfileHeroSection(
                                profile = profile,
                                isEditing = isEditing,
                                uiState = uiState,
                                contentColor = heroColor,
                                fullName = fullName,
                                photoPickerLauncher = photoPickerLauncher
                            )
                        }

                        item {
                            // This section gets all nine edit states plus the view model. It is
                            // the only section given the view model.
                            ProfileEditSection(
                                isEditing = isEditing,
                                viewModel = profileViewModel,
                                editFirstName = editFirstName,
                                editLastName = editLastName,
                                editDob = editDob,
                                editGender = editGender,
                                editBloodType = editBloodType,
                                editHeight = editHeight,
                                editWeight = editWeight,
                                editNin = editNin,
                                editPhone = editPhone
                            )
                        }

                        item {
                            // Receives the first name, last name, date of birth, NIN and gender
                            // states. These are the same objects the edit section holds, so text
                            // typed here is what that section sees.
                            ProfileInfoSection(
                                titleColor = titleColor,
                                cardBg = cardBg,
                                isDark = isDark,
                                isEditing = isEditing,
                                textPrimary = textPrimary,
                                editFirstName = editFirstName,
                                editLastName = editLastName,
                                editDob = editDob,
                                editNin = editNin,
                                editGender = editGender
                            )
                        }

                        item {
                            // Receives blood type, height, weight and phone. Phone is grouped here
                            // rather than with the identity fields.
                            ProfileMedicalSection(
                                titleColor = titleColor,
                                cardBg = cardBg,
                                isDark = isDark,
                                isEditing = isEditing,
                                textPrimary = textPrimary,
                                editBloodType = editBloodType,
                                editHeight = editHeight,
                                editWeight = editWeight,
                                editPhone = editPhone
                            )
                        }

                        item {
                            // Only a title color and the settings callback are passed. This item
                            // appears whether or not editing is active.
                            ProfileSettingsSection(
                                titleColor = titleColor,
                                onNavigateToSettings = onNavigateToSettings
                            )
                        }

                        item {
                            // Forwards the logout callback unchanged. It is the last item, above
                            // the 120dp bottom padding.
                            ProfileLogoutSection(onLogout = onLogout)
                        }
                    }
                }
            }
        }
    }
}
