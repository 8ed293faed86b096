/*
 * Draws the profile setup form as one LazyColumn of items over two soft radial-gradient orbs, plus
 * the date-of-birth dialog. Every field value and open or closed flag is a MutableState owned by
 * the caller. The items read and write those holders directly, and ProfileSetupActionItem receives
 * the same holders, so it submits what the fields show. extractedData adds a summary item and can
 * lock the date and gender fields. The date dialog is composed outside the list, only while
 * showDatePicker is true, and writes its result into dob.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Bloodtype
import androidx.compose.material.icons.filled.Height
import androidx.compose.material.icons.filled.MonitorWeight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.model.ChronicDisease
import com.mibetia.sehatech.data.model.Willaya
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ExtractedProfileData
import com.mibetia.sehatech.ui.viewmodel.ProfileUiState
import com.mibetia.sehatech.ui.viewmodel.ProfileViewModel
import java.time.Instant
import java.time.ZoneOffset

/** The profile setup form: the setup items in one list, over the screen's orbs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileSetupContent(
    innerPadding: PaddingValues,
    orbAlphaGreen: Float,
    orbAlphaBlue: Float,
    textColor: Color,
    isDark: Boolean,
    extractedData: ExtractedProfileData?,
    shadowColor: Color,
    glassBg: Color,
    glassBorder: Color,
    genderDisplayMap: Map<String, String>,
    dropdownBg: Color,
    genderOptions: List<Pair<String, String>>,
    wilayas: List<Willaya>,
    chronicDiseases: List<ChronicDisease>,
    profileUiState: ProfileUiState,
    errNoSession: String,
    errSaveFailed: String,
    errUpdateFailed: String,
    profileViewModel: ProfileViewModel,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    nin: MutableState<String>,
    showDatePicker: MutableState<Boolean>,
    dob: MutableState<String>,
    gender: MutableState<String>,
    expandedGender: MutableState<Boolean>,
    bloodType: MutableState<String>,
    expandedBloodType: MutableState<Boolean>,
    bloodTypes: List<String>,
    height: MutableState<String>,
    weight: MutableState<String>,
    phone: MutableState<String>,
    selectedWilayaIndex: MutableState<Int?>,
    expandedWilaya: MutableState<Boolean>,
    selectedDiseaseIds: MutableState<Set<String>>,
    diseaseNotes: MutableState<Map<String, String>>,
) {
    // The wrapper always holds the latest profileUiState, so the error and action items, which
    // receive this State, read the current value on each access instead of the one captured when
    // their lambdas were built.
    val uiState = rememberUpdatedState(profileUiState)
    // Height and weight share this decimal keyboard; NIN and phone use their own keyboard types.
    val number = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        // The orbs come before the list in the Box, so the list draws over them. The green orb
        // sits 80.dp to the left and 100.dp down from the top-left corner. The blue one is aligned
        // to the bottom end and then pushed 60.dp further right and 80.dp up, so both hang partly
        // off the edges.
        Box(
            modifier = Modifier.offset(x = (-80).dp, y = 100.dp).size(320.dp).background(
                Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)))
        )
        Box(
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 60.dp, y = (-80).dp).size(280.dp).background(
                Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)))
        )
        // statusBarsPadding keeps the title below the status bar, and imePadding shrinks the list
        // while the keyboard is open so the lower fields can still scroll into view.
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding().imePadding(),
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Text(stringResource(R.string.profile_setup_title), color = textColor, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
            }
            item { with(ProfileSubtitleItem(isDark)) { Content() } }
            // The summary item exists only when extractedData is non-null; otherwise the list goes
            // straight to the identity header.
            extractedData?.let { data -> item { ProfileSetupNfcDataItem(shadowColor, glassBg, glassBorder, data, isDark) } }
            item { ProfileSetupIdentityHeaderItem(isDark) }
            item { GlassInputField(firstName.value, { firstName.value = it }, stringResource(R.string.profile_first_name), Icons.Default.Person, isDark = isDark) }
            item { GlassInputField(lastName.value, { lastName.value = it }, stringResource(R.string.profile_last_name), Icons.Default.Person, isDark = isDark) }
            // NIN uses the plain number keyboard, without the decimal key that height and weight
            // get.
            item { GlassInputField(nin.value, { nin.value = it }, stringResource(R.string.profile_nin), Icons.Default.Badge, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), isDark = isDark) }
            item { ProfileSetupBirthAndGenderItem(shadowColor, glassBg, glassBorder, extractedData, showDatePicker, textColor, dob, genderDisplayMap, isDark, dropdownBg, gender, expandedGender, genderOptions) }
            // Unlike gender, blood type has no extractedData lock; its menu always toggles.
            item {
                GlassDropdownField(
                    value = bloodType.value,
                    placeholder = stringResource(R.string.profile_blood_type),
                    leadingIcon = Icons.Default.Bloodtype,
                    expanded = expandedBloodType.value,
                    onExpandedChange = { expandedBloodType.value = !expandedBloodType.value },
                    isDark = isDark,
                    glassBg = glassBg,
                    glassBorder = glassBorder,
                    shadowColor = shadowColor,
                    dropdownBg = dropdownBg,
                ) {
                    // A pick stores the type string as it is shown and closes the menu.
                    bloodTypes.forEach { type ->
                        DropdownMenuItem(text = { Text(type, color = textColor) }, onClick = {
                            bloodType.value = type
                            expandedBloodType.value = false
                        })
                    }
                }
            }
            item { GlassInputField(height.value, { height.value = it }, stringResource(R.string.profile_height), Icons.Default.Height, keyboardOptions = number, isDark = isDark) }
            item { GlassInputField(weight.value, { weight.value = it }, stringResource(R.string.profile_weight), Icons.Default.MonitorWeight, keyboardOptions = number, isDark = isDark) }
            item { GlassInputField(phone.value, { phone.value = it }, stringResource(R.string.profile_phone), Icons.Default.Phone, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), isDark = isDark) }
            item { WilayaDropdownItem(isDark, glassBg, glassBorder, shadowColor, dropdownBg, selectedWilayaIndex, wilayas, expandedWilaya, textColor) }
            item { ChronicSectionHeaderItem(isDark) }
            // ProfileSetupDiseasesItem returns a value that is invoked with this item's
            // LazyItemScope.
            item { ProfileSetupDiseasesItem(shadowColor, glassBg, glassBorder, chronicDiseases, isDark, selectedDiseaseIds, diseaseNotes)(this) }
            // Whether the error item exists is decided from profileUiState on this composition,
            // while the item itself reads uiState and is given the three localized messages.
            if (profileUiState.errorMessage != null) item { ProfileSetupErrorItem(errNoSession, errSaveFailed, errUpdateFailed, uiState)(this) }
            item {
                with(ProfileSetupActionItem(profileViewModel, wilayas, uiState, firstName, lastName, dob, gender, bloodType, height, weight, nin, selectedWilayaIndex, phone, selectedDiseaseIds, diseaseNotes)) { Content() }
            }
        }
    }

    if (showDatePicker.value) {
        // The state is remembered inside the if, so it is dropped when the dialog closes and each
        // opening starts with no date selected.
        val state = rememberDatePickerState()
        // Confirming with no date chosen leaves dob unchanged but still closes the dialog;
        // choosing 5 March 2000 stores "2000-03-05".
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    // The picker gives UTC midnight of the chosen day; it is stored as ISO yyyy-MM-dd.
                    state.selectedDateMillis?.let { dob.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() }
                    showDatePicker.value = false
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { DismissDatePickerButton(showDatePicker)() }
        ) {
            // The picker body comes from invoking the value DatePickerContent returns for this
            // state.
            with(DatePickerContent(state)) { invoke() }
        }
    }
}

/** The gender choices of the setup's dropdown; picking one closes it. */
@Composable
internal fun GenderOptionsList(
    genderOptions: List<Pair<String, String>>,
    textColor: Color,
    gender: MutableState<String>,
    expandedGender: MutableState<Boolean>,
) {
    // Each pair gives the value stored in gender first and the label shown second.
    genderOptions.forEach { (value, label) ->
        DropdownMenuItem(text = { Text(label, color = textColor) }, onClick = {
            gender.value = value
            expandedGender.value = false
        })
    }
}

/** One chip per chronic disease; a tap selects or unselects it. */
@Composable
internal fun ProfileSetupDiseaseChips(
    diseases: List<ChronicDisease>,
    isDark: Boolean,
    selectedDiseaseIds: MutableState<Set<String>>,
) {
    // Each toggle assigns a new set built with plus or minus, so the MutableState gets a new value
    // and the chips recompose with the change.
    diseases.forEach { disease ->
        val selected = disease.id in selectedDiseaseIds.value
        // An unselected chip in dark mode gets a white label; otherwise Unspecified leaves the
        // chip's default text colour in effect.
        FilterChip(
            selected = selected,
            onClick = {
                selectedDiseaseIds.value =
                    if (selected) selectedDiseaseIds.value - disease.id else selectedDiseaseIds.value + disease.id
            },
            label = { Text(disease.diseaseName, color = if (isDark && !selected) Color.White else Color.Unspecified) },
            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BrandGreen.copy(alpha = 0.2f))
        )
    }
}

/**
 * Formats profile_setup_disease_note with the disease's name as its argument.
 */
@Composable
internal fun DiseaseNoteLabel(disease: ChronicDisease) {
    Text(stringResource(R.string.profile_setup_disease_note, disease.diseaseName))
}
