/*
 * Renders the closing row of the profile setup list: a centered green spinner while the shared
 * profile UI state reports loading, otherwise a full-width save button. The class keeps no state
 * of its own. It reads the form's state holders, which the caller owns, and passes their current
 * values to the view model's submitProfile on click. Because the loading flag is read from State
 * during composition, the row swaps between spinner and button whenever that state changes.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.model.Willaya
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ProfileUiState
import com.mibetia.sehatech.ui.viewmodel.ProfileViewModel

/**
 * Every form field arrives as a MutableState owned by the caller, and this class only reads them.
 * selectedWilayaIndex is a position in wilayas, not an id, so it must stay within that list's
 * bounds or the click handler throws when it indexes the list.
 */
internal class ProfileSetupActionItem(
    private val profileViewModel: ProfileViewModel,
    private val wilayas: List<Willaya>,
    private val profileUiState: State<ProfileUiState>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val dob: MutableState<String>,
    private val gender: MutableState<String>,
    private val bloodType: MutableState<String>,
    private val height: MutableState<String>,
    private val weight: MutableState<String>,
    private val nin: MutableState<String>,
    private val selectedWilayaIndex: MutableState<Int?>,
    private val phone: MutableState<String>,
    private val selectedDiseaseIds: MutableState<Set<String>>,
    private val diseaseNotes: MutableState<Map<String, String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(16.dp))
        // While loading, the button is not composed at all, so it cannot be tapped again until the
        // flag clears.
        if (profileUiState.value.isLoading) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = BrandGreen)
            }
        } else {
            // The click converts form text before submitting. A blank blood type or phone becomes
            // null. Height and weight parse to Double, or to null if unparsable, so "172.5" gives
            // 172.5 and "abc" gives null. The wilaya index maps to that entry's id. Notes are kept
            // only for selected diseases: with notes for d1 and d2 but only d1 selected, only d1's
            // note is sent. The button is enabled only when first name, last name and date of
            // birth are non-blank.
            Button(
                onClick = {
                    profileViewModel.submitProfile(
                        firstName = firstName.value,
                        lastName = lastName.value,
                        dateOfBirth = dob.value,
                        gender = gender.value,
                        bloodType = bloodType.value.takeIf { it.isNotBlank() },
                        heightCm = height.value.toDoubleOrNull(),
                        weightKg = weight.value.toDoubleOrNull(),
                        nin = nin.value,
                        willayaId = selectedWilayaIndex.value?.let { wilayas[it].id },
                        phone = phone.value.takeIf { it.isNotBlank() },
                        selectedDiseaseIds = selectedDiseaseIds.value.toList(),
                        diseaseNotes = diseaseNotes.value.filterKeys { it in selectedDiseaseIds.value },
                    )
                },
                modifier = Modifier.fillMaxWidth().height(56.dp).shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(24.dp),
                    spotColor = BrandGreen.copy(alpha = 0.5f)
                ),
                enabled = firstName.value.isNotBlank() && lastName.value.isNotBlank() && dob.value.isNotBlank(),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)
            ) {
                Text(stringResource(R.string.profile_setup_save), fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
