/*
 * Builds the profile setup form from data already held by the auth view model, plus small
 * glass-styled building blocks. ProfileSetupScreen seeds remembered field state from the extracted
 * profile data, picks light or dark colours, resolves localized strings, and passes every state
 * holder to ProfileSetupContent, which draws and edits the form. Saving runs through
 * ProfileViewModel. When its state reports success, the screen calls onSetupComplete and then
 * clears that state. The header, detail row and dropdown composables hold no state; the dropdown
 * expects its caller to own and flip the expanded flag.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import com.mibetia.sehatech.ui.viewmodel.ProfileViewModel

@Composable
fun ProfileSetupScreen(
    authViewModel: NfcAuthViewModel,
    profileViewModel: ProfileViewModel = hiltViewModel(),
    onSetupComplete: () -> Unit
) {
    val authUiState by authViewModel.uiState.collectAsState()
    val profileUiState by profileViewModel.uiState.collectAsState()
    
    // extractedProfileData may be null, and in that case every seeded field below starts as an
    // empty string.
    val extractedData = authUiState.extractedProfileData
    
    // State for fields
    val firstName = remember { mutableStateOf(extractedData?.firstName ?: "") }
    // Each remember block reads extractedData only on first composition, so data that arrives
    // later in the auth state does not refill these fields.
    val lastName = remember { mutableStateOf(extractedData?.lastName ?: "") }
    val dob = remember { mutableStateOf(extractedData?.dob ?: "") }
    // Gender holds a key such as "male", not the localized label; genderDisplayMap turns the key
    // into text for display.
    val gender = remember { mutableStateOf(extractedData?.gender ?: "") }
    val nin = remember { mutableStateOf(extractedData?.nin ?: "") }
    // Eight fixed options; the chosen string itself is stored in bloodType, with an empty string
    // meaning nothing is picked yet.
    val bloodTypes = listOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")
    
    val bloodType = remember { mutableStateOf("") }
    val height = remember { mutableStateOf("") }
    val weight = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    
    // Null means no wilaya is chosen; otherwise the value is an index into the wilayas list from
    // the profile state.
    val selectedWilayaIndex = remember { mutableStateOf<Int?>(null) }
    val expandedWilaya = remember { mutableStateOf(false) }
    val expandedBloodType = remember { mutableStateOf(false) }
    val expandedGender = remember { mutableStateOf(false) }
    val showDatePicker = remember { mutableStateOf(false) }
    // Selected diseases are a Set, so picking the same id twice keeps one entry, and diseaseNotes
    // is keyed by those same ids.
    val selectedDiseaseIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val diseaseNotes = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    
    // stringResource only works during composition, so labels are resolved here and passed down as
    // plain strings.
    val genderMaleLabel = stringResource(R.string.gender_male)
    val genderFemaleLabel = stringResource(R.string.gender_female)
    
    // The map looks up the label for a stored key, for example "female" to genderFemaleLabel. The
    // list keeps a fixed male-then-female order for the menu, and a key outside these two has no
    // label.
    val genderDisplayMap = mapOf("male" to genderMaleLabel, "female" to genderFemaleLabel)
    
    val genderOptions = listOf("male" to genderMaleLabel, "female" to genderFemaleLabel)

    // Error messages
    val errNoSession = stringResource(R.string.profile_error_no_session)
    // Resolved here so that code which cannot call stringResource, such as click handlers in the
    // content, can still show these messages.
    val errSaveFailed = stringResource(R.string.profile_error_save_failed)
    val errUpdateFailed = stringResource(R.string.profile_error_update_failed)

    // Data from the profile state
    val wilayas = profileUiState.willayas
    val chronicDiseases = profileUiState.chronicDiseases

    // UI Colors based on Theme
    val isDark = isSystemInDarkTheme()
    val bgColor = if (isDark) BackgroundDark else Color.White
    val textColor = if (isDark) Color.White else Color.Black
    val orbAlphaGreen = if (isDark) 0.15f else 0.25f
    val orbAlphaBlue = if (isDark) 0.15f else 0.2f
    val glassBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.85f)
    val glassBorder = if (isDark) Color.White.copy(alpha = 0.1f) else Color.White
    val shadowColor = if (isDark) Color.Black.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.05f)
    val dropdownBg = if (isDark) SurfaceDark else Color.White
    val focusedIndicatorColor = if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFE0E0E0)
    // Keyed on isSuccess, the effect restarts only when the flag changes; the check inside stops
    // it from acting when the flag returns to false. onSetupComplete runs before clearState.
    LaunchedEffect(profileUiState.isSuccess) {
        if (profileUiState.isSuccess) {
            onSetupComplete()
            profileViewModel.clearState()
        }
    }

    LocaleAwareLayout {
    Scaffold(
        containerColor = bgColor
    ) { innerPadding ->
        ProfileSetupContent(
            innerPadding = innerPadding,
            orbAlphaGreen = orbAlphaGreen,
            orbAlphaBlue = orbAlphaBlue,
            textColor = textColor,
            isDark = isDark,
            extractedData = extractedData,
            shadowColor = shadowColor,
            glassBg = glassBg,
            glassBorder = glassBorder,
            genderDisplayMap = genderDisplayMap,
            dropdownBg = dropdownBg,
            genderOptions = genderOptions,
            wilayas = wilayas,
            chronicDiseases = chronicDiseases,
            profileUiState = profileUiState,
            errNoSession = errNoSession,
            errSaveFailed = errSaveFailed,
            errUpdateFailed = errUpdateFailed,
            profileViewModel = profileViewModel,
            firstName = firstName,
            lastName = lastName,
            nin = nin,
            showDatePicker = showDatePicker,
            dob = dob,
            gender = gender,
            expandedGender = expandedGender,
            bloodType = bloodType,
            expandedBloodType = expandedBloodType,
            bloodTypes = bloodTypes,
            height = height,
            weight = weight,
            phone = phone,
            selectedWilayaIndex = selectedWilayaIndex,
            expandedWilaya = expandedWilaya,
            selectedDiseaseIds = selectedDiseaseIds,
            diseaseNotes = diseaseNotes
        )
    }
    }
}

@Composable
fun GlassSectionHeader(
    title: String,
    isDark: Boolean
) {
    // Draws a fixed 4 by 20 dp rounded green bar, then the title in bold, white on dark and brand
    // blue on light.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Accent Line
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(20.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(BrandGreen)
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = title,
            color = if (isDark) Color.White else BrandBlue,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

@Composable
fun GlassDetailRow(label: String, value: String, isDark: Boolean) {
    // SpaceBetween pins the label to the start and the value to the end; Top alignment keeps both
    // texts on the first line when the value wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = if (isDark) Color.LightGray else Color.Gray,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = value,
            color = if (isDark) Color.White else Color.Black,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
internal fun GlassDropdownField(
    value: String,
    placeholder: String,
    leadingIcon: ImageVector,
    expanded: Boolean,
    onExpandedChange: () -> Unit,
    isDark: Boolean,
    glassBg: Color,
    glassBorder: Color,
    shadowColor: Color,
    dropdownBg: Color,
    content: @Composable () -> Unit
) {
    // Text colour for a chosen value; the placeholder is always grey.
    val glassText = if (isDark) Color.White else Color.Black

    // The Boolean the box supplies is dropped and the caller's callback is invoked as a toggle,
    // both when the anchor is tapped and when the menu is dismissed.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { onExpandedChange() },
        modifier = Modifier.fillMaxWidth()
    ) {
        // menuAnchor ties the popup's position and width to this box. The shadow comes before clip
        // so it is drawn outside the rounded shape, and clip comes before background so the fill
        // follows the 16 dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor()
                .shadow(
                    elevation = 12.dp,
                    shape = RoundedCornerShape(16.dp),
                    spotColor = shadowColor
                )
                .clip(RoundedCornerShape(16.dp))
                .background(glassBg)
                .border(1.dp, glassBorder, RoundedCornerShape(16.dp))
                .padding(horizontal = 20.dp, vertical = 20.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    leadingIcon,
                    contentDescription = null,
                    tint = Color.Gray,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(16.dp))
                // An empty value shows the placeholder in grey, and weight(1f) lets the text take
                // the free width so the trailing arrow stays at the end.
                Text(
                    text = value.ifEmpty { placeholder },
                    color = if (value.isEmpty()) Color.Gray else glassText,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f)
                )
                // The stock arrow flips with the expanded flag, so it always matches whether the
                // menu is open.
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            }
        }

        // The background is set on the menu itself so the options stay readable against dropdownBg
        // in both themes.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange() },
            modifier = Modifier.background(dropdownBg)
        ) {
            // The caller supplies the menu items and is responsible for updating the value and
            // closing the menu when one is chosen.
            content()
        }
    }
}
