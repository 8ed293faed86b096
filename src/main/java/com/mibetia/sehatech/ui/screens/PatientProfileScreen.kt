/*
 * Builds the profile tab from small composables fed by ProfileViewModel.uiState.
 * PatientProfileScreen gathers the theme colours, the navigation callbacks, a photo picker and a
 * log-out action, passes them to PatientProfileScreenContent, and invokes the result inside a
 * Scaffold with its padding. Each section composable takes only what it draws. Edited values
 * travel as MutableState<String> holders, so the text fields in the info and medical sections
 * write into the same holders that the save button in ProfileEditSection reads. The isEditing flag
 * passed down to each section decides whether a row shows plain text or a text field.
 */
package com.mibetia.sehatech.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.ui.components.AvatarIcon
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.navigation.Screen
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.TextPrimaryDark
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import com.mibetia.sehatech.ui.viewmodel.ProfileUiState
import com.mibetia.sehatech.ui.viewmodel.ProfileViewModel

/** Tab 5: the signed-in user's profile, its editing, the photo, Settings and log-out. */
@Composable
fun PatientProfileScreen(
    navController: NavController,
    viewModel: NfcAuthViewModel,
    profileViewModel: ProfileViewModel = hiltViewModel()
) {
    // Kept as a State and passed down as one, so sections that read uiState.value see changes such
    // as the loading flag.
    val uiState = profileViewModel.uiState.collectAsState()
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()
    // A cancelled pick gives a null uri and uploads nothing, and so does a stream the resolver
    // cannot open. The whole image is read into one byte array before uploadAvatar is called, and
    // use closes the stream even if reading throws.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { context.contentResolver.openInputStream(it)?.use { stream -> profileViewModel.uploadAvatar(stream.readBytes()) } }
    }
    // The lambda navigates to Login after popping up to the graph's own id inclusively. That
    // clears every destination in the graph, so Login ends up alone on the back stack and Back
    // cannot reopen the profile.
    val logOut = rememberLogOut(viewModel) {
        navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
    }

    // Dark mode sets both orb alphas to 0.15; light mode uses 0.25 for green and 0.2 for blue. The
    // returned value draws nothing until it is invoked with the Scaffold padding below.
    val content = PatientProfileScreenContent(
            orbAlphaGreen = if (isDark) 0.15f else 0.25f,
            orbAlphaBlue = if (isDark) 0.15f else 0.2f,
            onBackClick = { navController.popBackStack() },
            profile = uiState.value.currentProfile,
            heroColor = if (isDark) Color.White else BrandBlue,
            photoPickerLauncher = launcher,
            uiState = uiState,
            profileViewModel = profileViewModel,
            titleColor = if (isDark) TextPrimaryDark else BrandBlue,
            cardBg = if (isDark) SurfaceDark else Color.White,
            isDark = isDark,
            textPrimary = if (isDark) Color.White else Color.Black,
            onNavigateToSettings = { navController.navigate(Screen.Settings.route) },
            onLogout = logOut
        )
    Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding -> content(padding) }
}

/** The photo (or initial), a button to change it, and the name. */
@Composable
internal fun ProfileHeroSection(
    profile: Profile,
    isEditing: Boolean,
    uiState: State<ProfileUiState>,
    contentColor: Color,
    fullName: String,
    photoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // BottomEnd places the camera button over the lower trailing corner of the 96.dp photo,
        // and that corner follows the layout direction.
        Box(contentAlignment = Alignment.BottomEnd) {
            // Without a photo URL, AvatarIcon draws from the full name at the same 96.dp, so the
            // header keeps its size either way.
            if (profile.avatarUrl != null) {
                AsyncImage(
                    model = profile.avatarUrl,
                    contentDescription = fullName,
                    modifier = Modifier.size(96.dp).clip(CircleShape)
                )
            } else {
                AvatarIcon(name = fullName, size = 96.dp)
            }
            // The button is disabled while uiState reports loading, so a new pick cannot start
            // while the view model is busy.
            IconButton(
                onClick = { photoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                enabled = !uiState.value.isLoading,
                modifier = Modifier.size(32.dp).background(BrandGreen, CircleShape)
            ) {
                Icon(Icons.Default.CameraAlt, contentDescription = stringResource(R.string.profile_change_photo), tint = Color.White, modifier = Modifier.size(18.dp))
            }
        }
        Spacer(Modifier.size(12.dp))
        Text(fullName, color = contentColor, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
    }
}

/** Edit / cancel, and while editing, the save of the edited fields. */
@Composable
internal fun ProfileEditSection(
    isEditing: Boolean,
    viewModel: ProfileViewModel,
    editFirstName: MutableState<String>,
    editLastName: MutableState<String>,
    editDob: MutableState<String>,
    editGender: MutableState<String>,
    editBloodType: MutableState<String>,
    editHeight: MutableState<String>,
    editWeight: MutableState<String>,
    editNin: MutableState<String>,
    editPhone: MutableState<String>
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // One button both opens and cancels editing; its label reads Cancel while isEditing is
        // true. Both buttons take weight 1f, so they split the row; when not editing, this button
        // is the only child and takes the full width.
        OutlinedButton(onClick = viewModel::toggleEditing, modifier = Modifier.weight(1f)) {
            Text(stringResource(if (isEditing) R.string.cancel else R.string.profile_edit))
        }
        if (isEditing) {
            // Blank optional fields are saved as null; numbers that do not parse as well.
            PrimaryButton(
                text = stringResource(R.string.save),
                onClick = {
                    viewModel.updateProfile(
                        firstName = editFirstName.value,
                        lastName = editLastName.value,
                        dateOfBirth = editDob.value,
                        gender = editGender.value.ifBlank { null },
                        bloodType = editBloodType.value.ifBlank { null },
                        heightCm = editHeight.value.toDoubleOrNull(),
                        weightKg = editWeight.value.toDoubleOrNull(),
                        nin = editNin.value.ifBlank { null },
                        phone = editPhone.value.ifBlank { null }
                    )
                },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Hosts the identity card as a lazy list item: ProfileIdentityItem builds it, and the result is
 * invoked with this LazyItemScope. The arguments are positional and in a different order from this
 * function's parameters, so a change to either list must keep the call matched.
 */
@Composable
internal fun LazyItemScope.ProfileInfoSection(
    titleColor: Color,
    cardBg: Color,
    isDark: Boolean,
    isEditing: Boolean,
    textPrimary: Color,
    editFirstName: MutableState<String>,
    editLastName: MutableState<String>,
    editDob: MutableState<String>,
    editNin: MutableState<String>,
    editGender: MutableState<String>
) {
    ProfileIdentityItem(titleColor, cardBg, isDark, editFirstName, isEditing, textPrimary, editLastName, editDob, editNin, editGender)(this)
}

/**
 * Titles the medical block and wraps its rows in a card, with no elevation in dark mode and 2.dp
 * in light mode. The rows come from the value ProfileDetailsCardContent returns, invoked inside
 * the card.
 */
@Composable
internal fun ProfileMedicalSection(
    titleColor: Color,
    cardBg: Color,
    isDark: Boolean,
    isEditing: Boolean,
    textPrimary: Color,
    editBloodType: MutableState<String>,
    editHeight: MutableState<String>,
    editWeight: MutableState<String>,
    editPhone: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.profile_medical_section), color = titleColor, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 2.dp)
        ) {
            with(ProfileDetailsCardContent(editBloodType, isEditing, textPrimary, titleColor, isDark, editHeight, editWeight, editPhone)) { invoke() }
        }
    }
}

/**
 * A full-width link to Settings. The icon has no description because the label beside it names the
 * action, and weight 1f gives the label the remaining width after the icon.
 */
@Composable
internal fun ProfileSettingsSection(titleColor: Color, onNavigateToSettings: () -> Unit) {
    TextButton(onClick = onNavigateToSettings, modifier = Modifier.fillMaxWidth()) {
        Icon(Icons.Default.Settings, contentDescription = null, tint = titleColor)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.settings_title), color = titleColor, modifier = Modifier.weight(1f))
    }
}

/**
 * Uses the same layout as the settings link, tinted with the theme's error colour. onLogout runs
 * as given; PatientProfileScreen passes the action built by rememberLogOut.
 */
@Composable
internal fun ProfileLogoutSection(onLogout: () -> Unit) {
    TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.settings_logout), color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
    }
}

/** The identity card's rows. */
@Composable
internal fun ColumnScope.ProfileIdentityCardContent(
    editFirstName: MutableState<String>,
    isEditing: Boolean,
    textPrimary: Color,
    titleColor: Color,
    isDark: Boolean,
    editLastName: MutableState<String>,
    editDob: MutableState<String>,
    editNin: MutableState<String>,
    editGender: MutableState<String>
) {
    // The rows come from calling Content on the value PatientProfileFieldsContent returns, inside
    // this ColumnScope.
    with(PatientProfileFieldsContent(editFirstName, isEditing, textPrimary, titleColor, isDark, editLastName, editDob, editNin, editGender)) { Content() }
}

/** A label over its value, or a text field for it while editing. */
@Composable
internal fun EditableProfileRow(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    icon: ImageVector,
    isEditing: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    textPrimary: Color,
    titleColor: Color,
    isDark: Boolean
) {
    // While editing, one single-line field carries the label, the icon and the caller's keyboard
    // type, which is Text when none is given. Each keystroke goes straight to onValueChange, so
    // the caller's state holds the only copy of the value.
    if (isEditing) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text(label) },
            leadingIcon = { Icon(icon, contentDescription = null) },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth()
        )
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = titleColor, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(label, color = if (isDark) Color.LightGray else Color.Gray, style = MaterialTheme.typography.bodySmall)
                // An empty value shows a dash so an unset field still takes a line; a value made
                // of spaces is not empty and shows as it is.
                Text(value.ifEmpty { "—" }, color = textPrimary, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
