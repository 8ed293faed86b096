/*
 * Builds a scrollable form where a user checks and completes a health profile, pre-filled from
 * optional AI-extracted data, then hands every value to ProfileViewModel.saveProfile. Extracted
 * values seed local state once, each field writes its edits back into that state, and the submit
 * button reads all of it when pressed. The view model's uiState stream drives the button's loading
 * state and an error line above it. A date picker dialog is drawn over the form while
 * showDatePicker is true, and it writes the birth date into dob as a year-month-day string.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetia.sehatech.data.model.ChronicDisease
import com.mibetia.sehatech.data.model.Willaya
import com.mibetia.sehatech.generated.resources.*
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.BrandTeal
import com.mibetia.sehatech.ui.viewmodel.ExtractedProfileData
import com.mibetia.sehatech.ui.viewmodel.ProfileViewModel
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The wilayas list is addressed by position: the form keeps only an index into it and reads the
 * wilaya's name for display and its code on submit, so the list's order must not change while the
 * screen is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileSetupScreen(
    isDark: Boolean,
    extractedData: ExtractedProfileData?,
    profileViewModel: ProfileViewModel,
    wilayas: List<Willaya>,
) {
    // ── Animated values ───────────────────────────────────────────────────────
    val transition = rememberInfiniteTransition(label = "profile_orbs")
    // Fades from 0.2 down to 0.05 over 4500 ms and then back again because of RepeatMode.Reverse,
    // so one full pulse takes 9000 ms.
    val orbAlphaGreen by transition.animateFloat(
        initialValue = 0.2f, targetValue = 0.05f, label = "orbAlphaGreen",
        animationSpec = infiniteRepeatable(tween(4500, easing = EaseInOutSine), RepeatMode.Reverse),
    )
    // Uses a 5200 ms leg instead of 4500 ms, so the blue orbs drift out of phase with the green
    // ones rather than pulsing together.
    val orbAlphaBlue by transition.animateFloat(
        initialValue = 0.2f, targetValue = 0.05f, label = "orbAlphaBlue",
        animationSpec = infiniteRepeatable(tween(5200, easing = EaseInOutSine), RepeatMode.Reverse),
    )

    // ── Colours ───────────────────────────────────────────────────────────────
    val textColor    = if (isDark) 0xFFFFFFFFL else 0xFF0A1407L
    // Like textColor, these colours are raw ARGB Longs that are wrapped in Color(...) wherever
    // they are used. The top byte is alpha, so the dark-theme shadow here is about half opaque
    // while the light-theme one is very faint.
    val shadowColor  = if (isDark) 0x80000000L else 0x10000000L
    // In dark mode the glass fill is white with a very low alpha, giving only a tint. In light
    // mode it is opaque white.
    val glassBg      = if (isDark) 0x0AFFFFFFL else 0xFFFFFFFFL
    val glassBorder  = if (isDark) 0x1AFFFFFFL else 0x0D000000L
    // Unlike the glass colours, the dropdown background is fully opaque in both themes.
    val dropdownBg   = if (isDark) 0xFF242424L else 0xFFF8F9FAL

    // Maps both full words and single letters to the same label, so gender shows correctly whether
    // it holds "M" or "Male". An empty string or any other value misses the map and shows the
    // localized "Select…" text instead.
    val genderDisplayMap = mapOf("Male" to "Male", "Female" to "Female", "M" to "Male", "F" to "Female")
    // Each option is a pair of strings. The gender dropdown below stores whichever string arrives
    // as the first argument of onOptionSelected, and genderDisplayMap turns either form into a
    // label.
    val genderOptions = listOf("Male" to "M", "Female" to "F")

    // ── Per-field state — initialised from the extracted data on first compose ──
    var firstName        by remember { mutableStateOf(extractedData?.firstName ?: "") }
    // remember has no key here, so a different extractedData passed in later does not reseed these
    // fields. They are also not saveable, so unlike the disease state below they reset when the
    // screen is recreated.
    var lastName         by remember { mutableStateOf(extractedData?.lastName ?: "") }
    var nin              by remember { mutableStateOf(extractedData?.nin ?: "") }
    var dob              by remember { mutableStateOf(extractedData?.dob ?: "") }
    var gender           by remember { mutableStateOf(extractedData?.gender ?: "") }
    var bloodType        by remember { mutableStateOf(extractedData?.bloodType ?: "") }
    var height           by remember { mutableStateOf(extractedData?.height ?: "") }
    var weight           by remember { mutableStateOf(extractedData?.weight ?: "") }
    // -1 means no wilaya has been chosen yet. getOrNull(-1) returns null, so the dropdown shows
    // "—" and the submit sends a null wilayaCode.
    var selectedWilayaIndex by remember { mutableStateOf(-1) }
    var phone       by remember { mutableStateOf(extractedData?.phone ?: "") }

    // Chronic-disease checkboxes — key = disease id, value = optional notes.
    // rememberSaveable with a Saver handles the set and map serialization.
    var selectedDiseaseIds by rememberSaveable(
        stateSaver = Saver<Set<String>, List<String>>(
            save    = { it.toList() },
            restore = { it.toSet() },
        ),
    ) { mutableStateOf(emptySet<String>()) }
    // The saved form of this state is the map itself, made with toMap, and restore hands it back
    // unchanged. The set above is instead saved as a List and rebuilt with toSet, which cannot
    // create duplicates because the list came from a set.
    var diseaseNotes by rememberSaveable(
        stateSaver = Saver<Map<String, String>, Map<String, String>>(
            save    = { it.toMap() },
            restore = { it },
        ),
    ) { mutableStateOf(emptyMap<String, String>()) }

    // Expanded / picker states
    var showDatePicker       by remember { mutableStateOf(false) }
    // Each dropdown has its own expanded flag, and only its own onExpandedChange callback changes
    // it.
    var expandedGender       by remember { mutableStateOf(false) }
    var expandedBloodType    by remember { mutableStateOf(false) }
    // Negative types are written with a minus-sign character rather than an ASCII hyphen, and that
    // exact string is what gets stored in bloodType and submitted.
    val bloodTypes         = listOf("A+", "A−", "B+", "B−", "O+", "O−", "AB+", "AB−")
    var expandedWilaya       by remember { mutableStateOf(false) }

    // Remembered once per composition. The ids are the keys used in both selectedDiseaseIds and
    // diseaseNotes, while the uppercase labels are fixed text and are not localized.
    val chronicDiseases = remember {
        listOf(
            ChronicDisease("diabetes_type2",      "DIABETES TYPE 2"),
            ChronicDisease("diabetes_type1",      "DIABETES TYPE 1"),
            ChronicDisease("hypertension",        "HYPERTENSION"),
            ChronicDisease("heart_failure",       "HEART FAILURE"),
            ChronicDisease("asthma_copd",         "ASTHMA / COPD"),
            ChronicDisease("kidney_disease",      "KIDNEY DISEASE"),
            ChronicDisease("epilepsy",            "EPILEPSY"),
            ChronicDisease("depression_anxiety",  "DEPRESSION / ANXIETY"),
        )
    }

    // collectAsState recomposes the screen on each uiState emission, which is how isLoading and
    // errorMessage reach the button and the error item.
    val profileUiState by profileViewModel.uiState.collectAsState()
    // These strings are resolved up front so that the error item below can turn the view model's
    // error codes into display text.
    val errNoSession     = stringResource(Res.string.profile_error_no_session)
    val errSaveFailed    = stringResource(Res.string.profile_error_save_failed)
    val errUpdateFailed  = stringResource(Res.string.profile_error_update_failed)

    // ── Layout ────────────────────────────────────────────────────────────────
    Scaffold { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Ambient orbs
            Box(
                modifier = Modifier.offset((-80).dp, 150.dp).size(350.dp).background(
                    Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent))
                ),
            )
            // Aligned to the top end with a positive x offset, so this orb's centre sits toward
            // the right edge of the screen.
            Box(
                modifier = Modifier.align(Alignment.TopEnd).offset(100.dp, 250.dp).size(300.dp).background(
                    Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent))
                ),
            )
            // Reuses orbAlphaGreen, so this orb pulses in step with the first green orb. The
            // fourth orb shares orbAlphaBlue in the same way.
            Box(
                modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-150).dp).size(350.dp).background(
                    Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent))
                ),
            )
            Box(
                modifier = Modifier.align(Alignment.BottomEnd).offset(50.dp, (-120).dp).size(250.dp).background(
                    Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent))
                ),
            )

            // The orbs are declared earlier in the Box, so they draw behind this list.
            // statusBarsPadding and imePadding keep the fields clear of the status bar and of the
            // on-screen keyboard.
            LazyColumn(
                modifier            = Modifier.fillMaxSize().statusBarsPadding().imePadding(),
                contentPadding      = PaddingValues(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {

                // Header
                item {
                    Row(
                        modifier          = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The title takes 85% of the row width and is aligned to the end, leaving
                        // the rest of the row for the logo.
                        Text(
                            text          = stringResource(Res.string.profile_setup_for_census_optimization),
                            color         = Color(textColor),
                            fontSize      = 32.sp,
                            lineHeight    = 36.sp,
                            textAlign     = TextAlign.End,
                            modifier      = Modifier.fillMaxWidth(0.85f),
                        )

                        // The clip and the transparent background only shape the logo's box. The
                        // image itself fills the full 80 dp.
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(RoundedCornerShape(22.dp))
                                .background(Color.Transparent),
                            contentAlignment = Alignment.Center,
                        ) {
                            Image(
                                painter = painterResource(Res.drawable.sehatech_logo),
                                contentDescription = stringResource(Res.string.app_name),
                                modifier = Modifier.size(80.dp)
                            )
                        }
                    }
                }

                // The extraction indicator is shown on every render, whether or not extractedData
                // is null.
                item {
                    AiExtractionIndicator(isDark = isDark)
                }

                // AI extracted data card
                if (extractedData != null) {
                    // This card is added only when extractedData is non-null. The enclosing null
                    // check is what lets extractedData be passed as a non-null value here.
                    item {
                        ExtractedDataCard(
                            shadowColor = Color(shadowColor),
                            glassBg = Color(glassBg),
                            glassBorder = Color(glassBorder),
                            data = extractedData,
                            isDark = isDark
                        )
                    }
                }

                item { SectionHeader(title = stringResource(Res.string.profile_personal_information), isDark = isDark) }

                // The match hint depends only on the extracted name and its confidence, not on
                // what is currently typed. For example, a confidence of 0.9 keeps the hint visible
                // even after the user edits the name, while 0.84 never shows it.
                item {
                    GlassTextField(
                        value         = firstName,
                        onValueChange = { firstName = it },
                        placeholder   = stringResource(Res.string.profile_first_name),
                        label         = stringResource(Res.string.profile_first_name),
                        isDark        = isDark,
                        imeAction     = ImeAction.Next,
                        showMatchHint = extractedData?.firstName != null && extractedData.confidenceFirstName >= 0.85f,
                    )
                }

                item {
                    GlassTextField(
                        value         = lastName,
                        onValueChange = { lastName = it },
                        placeholder   = stringResource(Res.string.profile_last_name),
                        label         = stringResource(Res.string.profile_last_name),
                        isDark        = isDark,
                        imeAction     = ImeAction.Next,
                        showMatchHint = extractedData?.lastName != null && extractedData.confidenceLastName >= 0.85f,
                    )
                }

                // Any edit that would make the value longer than 18 characters is ignored as a
                // whole. A pasted 19-character string is therefore dropped rather than cut down.
                // Unlike the name fields, the hint shows only while the value equals the extracted
                // one.
                item {
                    GlassTextField(
                        value              = nin,
                        onValueChange      = { if (it.length <= 18) nin = it },
                        placeholder        = stringResource(Res.string.profile_national_identity),
                        label              = stringResource(Res.string.profile_national_identity),
                        isDark             = isDark,
                        keyboardType       = KeyboardType.Number,
                        imeAction          = ImeAction.Next,
                        isRequired         = true,
                        showMatchHint      = extractedData?.nin != null && nin == extractedData.nin,
                    )
                }

                // Date of birth and biological sex
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // The birth date is not typed in. onOpen sets showDatePicker, and dob
                        // changes only through the dialog's OK button. The hint shows only while
                        // dob equals the extracted value.
                        GlassDateField(
                            glassBg = Color(glassBg),
                            glassBorder = Color(glassBorder),
                            shadowColor = Color(shadowColor),
                            isDark = isDark,
                            value = dob,
                            valueColor = Color(textColor),
                            label = stringResource(Res.string.profile_date_of_birth),
                            onOpen = { showDatePicker = true },
                            showMatchHint = extractedData?.dob != null && dob == extractedData.dob,
                            isRequired = true
                        )

                        Text(
                            text          = stringResource(Res.string.profile_biological_sex),
                            color         = if (isDark) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.7f),
                            fontSize      = 12.sp,
                            fontWeight    = FontWeight.Bold,
                            letterSpacing = 1.2.sp,
                            modifier      = Modifier.padding(start = 4.dp),
                        )

                        // The shown value falls back to the localized "Select…" text whenever
                        // gender is empty or unrecognised, in addition to the separate placeholder
                        // argument.
                        GlassDropdownField(
                            value          = genderDisplayMap[gender] ?: Localization.get("Select…"),
                            options        = genderOptions,
                            expanded       = expandedGender,
                            onExpandedChange = { expandedGender = it },
                            onOptionSelected = { code, _ -> gender = code },
                            placeholder    = stringResource(Res.string.profile_select),
                            isDark         = isDark,
                            dropdownBg     = Color(dropdownBg),
                            isRequired     = true
                        )
                    }
                }

                item { SectionHeader(title = stringResource(Res.string.profile_medical_data), isDark = isDark) }

                item {
                    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(
                            text          = stringResource(Res.string.profile_blood_type),
                            color         = if (isDark) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.7f),
                            fontSize      = 12.sp,
                            fontWeight    = FontWeight.Bold,
                            letterSpacing = 1.2.sp,
                            modifier      = Modifier.padding(start = 4.dp),
                        )

                        // Each blood type is paired with itself, so the stored value and the shown
                        // label are the same string. An empty bloodType shows a localized dash.
                        GlassDropdownField(
                            value            = bloodType.ifEmpty { Localization.get("—") },
                            options          = bloodTypes.map { it to it },
                            expanded         = expandedBloodType,
                            onExpandedChange = { expandedBloodType = it },
                            onOptionSelected = { v, _ -> bloodType = v },
                            placeholder      = "—",
                            isDark           = isDark,
                            glassBg          = Color(glassBg),
                            glassBorder      = Color(glassBorder),
                            shadowColor      = Color(shadowColor),
                            dropdownBg       = Color(dropdownBg),
                            valueColor       = Color(textColor),
                            isRequired       = true,
                        )
                    }
                }

                // Height & Weight on the same row
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Height and weight stay free text: the Decimal keyboard is only a hint,
                        // and the strings go to saveProfile unparsed. Both fields use weight(1f),
                        // so they split the row equally.
                        GlassTextField(
                            value          = height,
                            onValueChange  = { height = it },
                            placeholder    = "—",
                            label          = stringResource(Res.string.profile_height_cm),
                            isDark         = isDark,
                            shadowColor    = Color(shadowColor),
                            glassBg        = Color(glassBg),
                            glassBorder    = Color(glassBorder),
                            keyboardType   = KeyboardType.Decimal,
                            imeAction      = ImeAction.Next,
                            modifier       = Modifier.weight(1f),
                        )
                        GlassTextField(
                            value          = weight,
                            onValueChange  = { weight = it },
                            placeholder    = "—",
                            label          = stringResource(Res.string.profile_weight_kg),
                            isDark         = isDark,
                            shadowColor    = Color(shadowColor),
                            glassBg        = Color(glassBg),
                            glassBorder    = Color(glassBorder),
                            keyboardType   = KeyboardType.Decimal,
                            imeAction      = ImeAction.Next,
                            modifier       = Modifier.weight(1f),
                        )
                    }
                }

                item { SectionHeader(title = stringResource(Res.string.profile_contact_information), isDark = isDark) }

                item {
                    // Phone input is stored exactly as typed. Only an empty string is turned into
                    // null when the form is submitted.
                    GlassTextField(
                        value         = phone,
                        onValueChange = { phone = it },
                        placeholder   = stringResource(Res.string.profile_e650),
                        label         = stringResource(Res.string.profile_phone_number),
                        isDark        = isDark,
                        keyboardType  = KeyboardType.Phone,
                        imeAction     = ImeAction.Next,
                    )
                }

                // Wilaya
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Options are keyed by list position turned into a string, and the
                        // callback parses that string back with toInt. For example, picking the
                        // third wilaya passes "2", so selectedWilayaIndex becomes 2 and
                        // wilayas[2].code is submitted.
                        GlassDropdownField(
                            value            = wilayas.getOrNull(selectedWilayaIndex)?.name ?: "—",
                            options          = wilayas.mapIndexed { i, s -> i.toString() to s.name },
                            expanded         = expandedWilaya,
                            onExpandedChange = { expandedWilaya = it },
                            onOptionSelected = { v,_ ->
                                selectedWilayaIndex = v.toInt()
                            },
                            placeholder      = Localization.get("Select Wilaya"),
                            isDark           = isDark,
                            glassBg          = Color(glassBg),
                            glassBorder      = Color(glassBorder),
                            shadowColor      = Color(shadowColor),
                            dropdownBg       = Color(dropdownBg),
                            valueColor       = Color(textColor),
                            isRequired       = true,
                            modifier         = Modifier.weight(1f),
                        )
                    }
                }

                item { SectionHeader(title = stringResource(Res.string.profile_chronic_conditions), isDark = isDark) }

                item {
                    // onSelectionChanged replaces the whole set at once. Nothing here removes
                    // notes when an id is deselected.
                    GlassDiseaseList(
                        shadowColor         = Color(shadowColor),
                        glassBg             = Color(glassBg),
                        glassBorder         = Color(glassBorder),
                        diseases            = chronicDiseases,
                        isDark              = isDark,
                        selectedIds         = selectedDiseaseIds,
                        onSelectionChanged  = { selectedDiseaseIds = it },
                        notes               = diseaseNotes,
                        onNotesChanged      = { id, note ->
                            diseaseNotes = diseaseNotes.toMutableMap().apply {
                                // A blank note removes the entry for that disease, so the map only
                                // holds notes with visible text. For example, typing just spaces
                                // deletes the note, while " x " is stored untrimmed.
                                if (note.isBlank()) remove(id) else put(id, note)
                            }
                        },
                    )
                }

                // This item exists only while the view model reports an error. It disappears once
                // errorMessage goes back to null.
                if (profileUiState.errorMessage != null) {
                    item {
                        // The three known codes become localized messages. Any other message is
                        // shown word for word as the view model sent it.
                        val msg = when (profileUiState.errorMessage) {
                            "auth_required"       -> errNoSession
                            "save_profile_failed" -> errSaveFailed
                            "update_profile_failed" -> errUpdateFailed
                            else                  -> profileUiState.errorMessage!!
                        }
                        Text(
                            text      = msg,
                            color     = Color(0xFFFF6B6B),
                            fontSize  = 13.sp,
                            textAlign = TextAlign.Center,
                            modifier  = Modifier.fillMaxWidth(),
                        )
                    }
                }

                // onSubmit checks no field itself, including those marked isRequired. Each value
                // goes to saveProfile in whatever state the form holds when the button is pressed.
                item {
                    // Values go to the view model as typed strings. An empty phone and an unchosen
                    // wilaya are sent as null, and the disease set is sent as a list whose order
                    // follows set iteration. Notes for deselected diseases stay in diseaseNotes,
                    // because the selection callback never clears them.
                    CompleteProfileCTA(
                        isLoading = profileUiState.isLoading,
                        onSubmit  = {
                            profileViewModel.saveProfile(
                                firstName          = firstName,
                                lastName           = lastName,
                                dob                = dob,
                                gender             = gender,
                                bloodType          = bloodType,
                                heightCm           = height,
                                weightKg           = weight,
                                nin                = nin,
                                wilayaCode         = wilayas.getOrNull(selectedWilayaIndex)?.code,
                                phoneNumber        = phone.ifEmpty { null },
                                chronicConditions  = selectedDiseaseIds.toList(),
                                chronicNotes       = diseaseNotes,
                            )
                        }
                    )
                }
            }

            // Date picker dialog
            if (showDatePicker) {
                // This state is created only while the dialog is showing, so each opening starts
                // with no date selected rather than the current dob.
                val datePickerState = rememberDatePickerState()
                // Tapping outside the dialog closes it without changing dob, the same as the
                // Cancel button.
                DatePickerDialog(
                    onDismissRequest = { showDatePicker = false },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                datePickerState.selectedDateMillis?.let { ms ->
                                    // The picker gives UTC midnight of the day, so it is read in UTC.
                                    val cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).apply { timeInMillis = ms }
                                    // MONTH counts from zero, hence the +1. For example, UTC
                                    // midnight of 15 March 1990 gives "1990-03-15". If OK is
                                    // pressed with no date selected, dob is left as it was, but
                                    // the dialog still closes.
                                    dob = "%04d-%02d-%02d".format(
                                        cal.get(java.util.Calendar.YEAR),
                                        cal.get(java.util.Calendar.MONTH) + 1,
                                        cal.get(java.util.Calendar.DAY_OF_MONTH)
                                    )
                                }
                                showDatePicker = false
                            },
                        ) { Text(Localization.get("OK"), color = BrandTeal) }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDatePicker = false }) {
                            // Cancel only hides the dialog. The picker's state is discarded along
                            // with it, because it is remembered inside the if block.
                            Text(Localization.get("Cancel"), color = BrandTeal)
                        }
                    },
                ) { DatePicker(state = datePickerState) }
            }
        }
    }
}
