/*
 * Builds the settings screen: it picks a light or dark palette from the system setting, reads
 * card-link and sign-in state from an optional NfcAuthViewModel, and hands layout to
 * SettingsScreenContent inside LocaleAwareLayout and a Scaffold. The card-link dialog's visibility
 * state is created here and also passed down to the content, while the dialog itself is drawn
 * here. Confirming the dialog passes the password to the view model and then navigates to the card
 * screen. LanguageRow draws one selectable language entry, and rememberLogOut builds a sign-out
 * callback whose follow-up waits until the view model reports the user as signed out.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.NotificationSyncWorker
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BorderDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceDarkElevated
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.theme.TextPrimaryDark
import com.mibetia.sehatech.ui.theme.TextSecondary
import com.mibetia.sehatech.ui.theme.TextSecondaryDark
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.util.appLanguageTags

/**
 * Écran Paramètres (Settings)
 *
 * Design : cartes avec fond SurfaceLight, accent BrandGreen
 */
@Composable
fun SettingsScreen(
    onBackClick: () -> Unit = {},
    authViewModel: NfcAuthViewModel? = null,
    onNavigateToCardAuth: () -> Unit = {},
    onLoggedOut: () -> Unit = {}
) {
    // Every color below switches on this one flag, so the palette follows the system dark mode
    // setting.
    val isDark = isSystemInDarkTheme()
    // An empty locale list means the app follows the system locale, so the system's default
    // locale is read instead. Any tag containing "fr", such as "fr-CA", counts as French.
    val isFrench = appLanguageTags().contains("fr")

    val bgColor         = if (isDark) BackgroundDark    else Color.White
    val textMain        = if (isDark) TextPrimaryDark   else BrandBlue
    val textSub         = if (isDark) TextSecondaryDark else TextSecondary
    val surfaceColor    = if (isDark) SurfaceDark       else SurfaceLight
    val textFieldColor  = if (isDark) TextPrimaryDark   else Color.DarkGray
    // In light mode the divider uses a literal color instead of a theme constant.
    val dividerColor    = if (isDark) BorderDark        else Color(0xFFF1F3F5)

    // État pour la boîte de dialogue de liaison de carte
    val showLinkDialog = remember { mutableStateOf(false) }
    // The typed password lives only in this composable and is reset on all three ways out
    // (dismiss, cancel, confirm), so the field is empty each time the dialog reopens.
    val linkPassword = remember { mutableStateOf("") }
    
    // Observer l'état d'authentification si fourni
    val uiState = authViewModel?.uiState?.collectAsState()?.value
    // With no view model, uiState is null and the == true comparison makes this false rather than
    // failing.
    val isCardLinked = uiState?.isCardLinkSuccess == true

    val logOut = rememberLogOut(authViewModel, onLoggedOut)

    // Only the scaffold is wrapped in LocaleAwareLayout; the dialog below is composed after it and
    // outside it.
    LocaleAwareLayout {
        // The padding the Scaffold supplies is forwarded unchanged to the content.
        Scaffold(containerColor = bgColor) { padding ->
            SettingsScreenContent(
                padding = padding,
                onBackClick = onBackClick,
                cardBg = surfaceColor,
                isDark = isDark,
                authViewModel = authViewModel,
                cardLinkSuccess = isCardLinked,
                subtitleColor = textSub,
                textPrimary = textMain,
                isFrench = isFrench,
                dividerColor = dividerColor,
                showLinkDialog = showLinkDialog,
                onLogout = logOut
            )
        }
    }

    // Cute password dialog
        if (showLinkDialog.value) {
            // The dialog appears whenever showLinkDialog is true. In this file only the dialog's
            // own handlers set it back to false.
            AlertDialog(
                onDismissRequest = { 
                    showLinkDialog.value = false
                    linkPassword.value = ""
                },
                title = { Text(stringResource(R.string.settings_link_card_dialog_title)) },
                text = {
                    Column {
                        Text(
                            text = stringResource(R.string.settings_link_card_dialog_desc),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The field masks input and asks for a password keyboard. The text is
                        // stored as typed, without trimming.
                        OutlinedTextField(
                            value = linkPassword.value,
                            onValueChange = { linkPassword.value = it },
                            label = { Text(stringResource(R.string.settings_link_card_password_label)) },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password
                            ),
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                },
                confirmButton = {
                    Button(
                        onClick = {
                            if (linkPassword.value.isNotBlank()) {
                                // This check repeats the button's enabled rule. If the view model
                                // is null, the password is dropped, but navigation still happens.
                                authViewModel?.prepareCardLinking(linkPassword.value)
                                // prepareCardLinking is called before the dialog closes and before
                                // onNavigateToCardAuth runs, so the request exists before the
                                // navigation starts.
                                showLinkDialog.value = false
                                linkPassword.value = ""
                                // Navigate to Auth screen to handle the Tap
                                onNavigateToCardAuth()
                            }
                        },
                        enabled = linkPassword.value.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
                    ) {
                        Text(stringResource(R.string.settings_link_card_tap_button))
                    }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showLinkDialog.value = false
                        linkPassword.value = ""
                    }) {
                        // Cancel does the same reset as dismissing by tapping outside the dialog.
                        Text(stringResource(R.string.cancel))
                    }
                }
            )
        }
}

// ─────────────────────────────────────────────────────────────
// Composants additionnels
// ─────────────────────────────────────────────────────────────

@Composable
internal fun LanguageRow(
    label: String,
    selected: Boolean,
    isDark: Boolean,
    onClick: () -> Unit
) {
    // Each row works out its own colors from isDark instead of receiving them from the caller.
    val textColor = if (isDark) TextPrimaryDark else Color.DarkGray
    val subColor  = if (isDark) TextSecondaryDark else TextSecondary

    // The whole row and the RadioButton share onClick, so a tap on either triggers the same
    // action, even when the row is already selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The 40dp icon tile turns BrandGreen at 10% alpha when selected. Otherwise it uses a
            // neutral fill for the current mode.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        if (selected) BrandGreen.copy(alpha = 0.1f) else (if(isDark) SurfaceDarkElevated else Color(0xFFF8F9FA)),
                        RoundedCornerShape(10.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description and is decorative; the label text carries
                // the meaning.
                Icon(
                    Icons.Default.Language,
                    null,
                    modifier = Modifier.size(20.dp),
                    tint = if (selected) BrandGreen else subColor
                )
            }
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                color = if (selected) BrandGreen else textColor
            )
        }
        // Only the selected color is overridden, so the unselected radio uses the Material
        // default.
        RadioButton(
            selected = selected,
            onClick  = onClick,
            colors   = RadioButtonDefaults.colors(selectedColor = BrandGreen)
        )
    }
}

/**
 * Signs out and stops the notification sync. [onLoggedOut] runs once the signed-in state is
 * cleared, so Login, opened then, does not send the user straight back to Home.
 */
@Composable
internal fun rememberLogOut(viewModel: NfcAuthViewModel?, onLoggedOut: () -> Unit): () -> Unit {
    // The context is captured during composition so the returned lambda can cancel the worker
    // later.
    val context = LocalContext.current
    // The flag is remembered across recompositions. Nothing resets it, so once set it stays true.
    val loggingOut = remember { mutableStateOf(false) }
    // This collects the same uiState again. With no view model it reads as not authenticated.
    val isAuthenticated = viewModel?.uiState?.collectAsState()?.value?.isAuthenticated == true
    // The effect restarts whenever either key changes. Example: the user taps, so loggingOut
    // becomes true while isAuthenticated is still true, and nothing happens. When logout flips
    // isAuthenticated to false, the effect runs again and calls onLoggedOut. If the user was
    // already unauthenticated, or the view model is null, it fires on the first recomposition
    // after the tap.
    LaunchedEffect(loggingOut.value, isAuthenticated) {
        if (loggingOut.value && !isAuthenticated) onLoggedOut()
    }
    return {
        // The flag is set before logout is requested, so a sign-out that lands at once is still
        // matched to this tap.
        loggingOut.value = true
        NotificationSyncWorker.cancel(context)
        // With a null view model only the worker is cancelled. onLoggedOut still runs, because
        // isAuthenticated already reads false.
        viewModel?.logout()
    }
}
