/*
 * Draws the email and password login form over decorative gradient orbs, with an inline error
 * card, a login button that turns into a spinner while loading, an NFC sign-in pill, a register
 * link and language and theme toggles. The caller owns all form state as MutableState and State
 * objects, and this composable reads them on each recomposition and writes field edits back into
 * them. A login tap goes to submitLogin, which either sets localError or calls viewModel.login.
 * The view model's uiState then drives both the spinner and the server error text. Error strings
 * arrive already resolved because submitLogin runs in a click lambda, where the composable
 * stringResource cannot be called.
 */
package com.mibetia.sehatech.ui.screens

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.InlineMessageCard
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.viewmodel.AuthUiState
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import com.mibetia.sehatech.ui.util.appLanguageTags

// ── Main Content ──
@Composable
internal fun LoginScreenContent(
    padding: PaddingValues,
    viewModel: NfcAuthViewModel,
    onNavigateToForgotPassword: () -> Unit,
    onNavigateToCardAuth: () -> Unit,
    onNavigateToRegister: () -> Unit,
    isDark: Boolean,
    textColor: Color,
    nfcPillBg: Color,
    nfcPillBorder: Color,
    orbAlphaGreen: Float,
    orbAlphaBlue: Float,
    email: MutableState<String>,
    password: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
    localError: MutableState<String?>,
    uiState: State<AuthUiState>,
    errEmptyEmail: String,
    errInvalidEmail: String,
    errEmptyPassword: String,
    errShortPassword: String,
    errInvalidCreds: String,
    errNetwork: String,
    errGeneric: String
) {
    // Box draws its children in order. The orbs come first and sit behind the form, and the top
    // action row comes last so it draws over the scrolling content.
    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // Layer 0: Background orbs behind everything
        Box(
            modifier = Modifier.offset(x = (-80).dp, y = 150.dp).size(350.dp).background(
                Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)))
        )
        // The offsets push this orb partly past the screen edge, so only part of the gradient
        // shows.
        Box(
            modifier = Modifier.align(Alignment.TopEnd).offset(x = 100.dp, y = 250.dp).size(300.dp).background(
                Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)))
        )
        // Third orb, anchored at the bottom centre and lifted 150dp so its gradient sits in the
        // lower part of the form rather than below it.
        Box(
            modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-150).dp).size(350.dp).background(
                Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)))
        )
        // Fourth orb, anchored bottom-right and shifted 50dp right and 120dp up, so part of it
        // falls past the right edge.
        Box(
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 50.dp, y = (-120).dp).size(250.dp).background(
                Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)))
        )
        // Layer 1: Vertically centered form content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .imePadding()
                .padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The form column fills the width, and every section below centres itself horizontally
            // within it.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ── Header ──
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    // Adds 16dp above the title, on top of the 8dp top padding of the scrolling
                    // box.
                    Spacer(modifier = Modifier.height(16.dp))
                    // The title takes textColor from the caller so it follows the theme, while the
                    // subtitle below stays gray in both themes.
                    Text(stringResource(R.string.login_header), color = textColor, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(R.string.login_subtitle), color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
                }
                // Gap between the header block and the email field.
                Spacer(modifier = Modifier.height(16.dp))
                // ── Inputs ──
                GlassInputField(email.value, { email.value = it }, stringResource(R.string.login_email_label), Icons.Default.Email, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), isDark = isDark)
                // Gap between the email and password fields.
                Spacer(modifier = Modifier.height(16.dp))
                // The trailing icon names the action a tap would take: VisibilityOff while the
                // text is shown, Visibility while it is hidden. The tap flips the shared
                // passwordVisible state, and the next recomposition passes the new value both to
                // the field and to the icon choice.
                GlassInputField(
                    password.value, { password.value = it }, stringResource(R.string.login_password_label), Icons.Default.Lock,
                    trailingIcon = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    isPassword = true,
                    passwordVisible = passwordVisible.value,
                    onTrailingClick = { passwordVisible.value = !passwordVisible.value },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), isDark = isDark
                )
                // ── Forgot Password ──
                Box(modifier = Modifier.fillMaxWidth().padding(top = 8.dp, end = 8.dp), contentAlignment = Alignment.CenterEnd) {
                    // Only this text is clickable, not the whole right-aligned row around it.
                    Text(stringResource(R.string.login_forgot_password), modifier = Modifier.clickable { onNavigateToForgotPassword() }, color = BrandBlue, style = MaterialTheme.typography.bodyMedium)
                }
                // ── Error Display ──
                var errorToShow: String? = localError.value
                // A local validation error always wins over the server error, so a stale server
                // message stays hidden until the form passes its own checks.
                if (errorToShow == null) {
                    // Raw server text is never shown directly. It only selects one of the three
                    // resolved messages below.
                    val serverError = uiState.value.errorMessage
                    // A null errorMessage leaves errorToShow null, so no card is drawn.
                    if (serverError != null) {
                        // Worked cases: "Invalid login credentials" gives errInvalidCreds,
                        // "Request TIMEOUT" gives errNetwork, and "Server error 500" gives
                        // errGeneric.
                        errorToShow = when {
                            // Server text is matched by case-insensitive substring, credentials
                            // first. A message containing both "Invalid login" and "timeout"
                            // therefore shows the credentials error, and any unmatched non-null
                            // message falls back to the generic one.
                            serverError.contains("Invalid login", true) || serverError.contains("invalid_credentials", true) || serverError.contains("Invalid email or password", true) -> errInvalidCreds
                            // The third argument `true` turns on ignoreCase, so "Network
                            // unreachable" and "NETWORK" both match here.
                            serverError.contains("network", true) || serverError.contains("timeout", true) || serverError.contains("Unable to resolve host", true) -> errNetwork
                            else -> errGeneric
                        }
                    }
                }
                // The spacer sits inside this branch so that no empty gap is left above the button
                // when there is no error.
                if (errorToShow != null) {
                    // The gap above the card is drawn only together with the card.
                    Spacer(modifier = Modifier.height(16.dp))
                    // The card background is the theme's error colour at 10% alpha, and the text
                    // uses the full error colour.
                    InlineMessageCard(
                        text = errorToShow,
                        backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f),
                        contentColor = MaterialTheme.colorScheme.error
                    )
                }
                // This gap above the button is always present, whether or not an error is shown.
                Spacer(modifier = Modifier.height(16.dp))
                // ── Login Button (Glowing) ──
                if (uiState.value.isLoading) {
                    // While isLoading is true the button is not composed at all, so no second
                    // submit can start until loading ends.
                    CircularProgressIndicator(color = BrandGreen)
                } else {
                    // Every tap passes the current hoisted states to submitLogin, which reads
                    // their values at tap time.
                    Button(
                        onClick = { submitLogin(errEmptyEmail, errInvalidEmail, errEmptyPassword, errShortPassword, viewModel, localError, email, password) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(24.dp),
                                spotColor = BrandGreen.copy(alpha = 0.5f)
                            ),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
                    ) {
                        LoginButtonLabel()
                    }
                }
                // Gap between the login button or spinner and the NFC area.
                Spacer(modifier = Modifier.height(16.dp))
                // ── NFC Pulse Button ──
                Box(
                    modifier = Modifier.fillMaxWidth().height(100.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Green outer ring
                    Box(
                        modifier = Modifier.size(120.dp).border(1.dp, BrandGreen.copy(alpha = 0.3f), CircleShape)
                    )
                    // Blue inner ring
                    Box(
                        modifier = Modifier.size(90.dp).border(1.dp, BrandBlue.copy(alpha = 0.3f), CircleShape)
                    )
                    // Floating glass pill button
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.85f)
                            .clip(RoundedCornerShape(24.dp))
                            .background(nfcPillBg)
                            .border(1.dp, nfcPillBorder, RoundedCornerShape(32.dp))
                            .clickable {
                                // Called before navigating, so the view model is prepared by the
                                // time the card-auth screen appears.
                                viewModel.prepareNfcLogin()
                                // The navigation callback runs right after prepareNfcLogin
                                // returns, in the same click handler.
                                onNavigateToCardAuth()
                            }
                            .padding(horizontal = 24.dp, vertical = 16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon and label are centred as one group inside the pill, with 12dp
                        // between them.
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                            // A null contentDescription leaves the icon out of accessibility
                            // services, so the label text beside it describes the pill.
                            Icon(Icons.Default.Nfc, contentDescription = null, tint = BrandBlue, modifier = Modifier.size(24.dp))
                            Spacer(modifier = Modifier.width(12.dp))
                            // Bold bodyLarge styling in the caller's textColor keeps this label
                            // legible on nfcPillBg in both themes.
                            Text(
                                stringResource(R.string.login_nfc_button), color = textColor,
                                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                }
                // ── Footer: Register link ──
                Spacer(modifier = Modifier.height(32.dp))
                // The bottom padding keeps the register link off the very end of the scrolling
                // content.
                Box(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.login_register_link),
                        modifier = Modifier.clickable { onNavigateToRegister() },
                        color = BrandBlue, style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
        // ── Top Actions (Language & Theme) ──
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Any language tag string containing "fr" counts as French; an empty list (the app
            // follows the system) reads the system's default locale. The toggle only swaps
            // between "fr" and "ar", so every other locale switches to "fr" on the first tap.
            val isFrench = appLanguageTags().contains("fr")
            // The background alpha is 0.6 on the dark slate and 0.8 on white, which keeps the
            // button readable over the orbs in both themes.
            IconButton(
                onClick = { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(if (isFrench) "ar" else "fr")) },
                modifier = Modifier.background((if (isDark) SurfaceDark else Color.White).copy(alpha = if (isDark) 0.6f else 0.8f), CircleShape)
            ) {
                LanguageToggleIcon()
            }
            // Sets an explicit night mode opposite to the current isDark, so after one tap the app
            // no longer follows the system setting.
            IconButton(
                onClick = { AppCompatDelegate.setDefaultNightMode(if (isDark) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES) },
                modifier = Modifier.background((if (isDark) SurfaceDark else Color.White).copy(alpha = if (isDark) 0.6f else 0.8f), CircleShape)
            ) {
                // The icon receives isDark, so it can reflect the current theme.
                ThemeToggleIcon(isDark)
            }
        }
    }
}

/**
 * Runs the checks in a fixed order and stops at the first failure, so only one message is shown at
 * a time. The view model is called only when every check passes.
 */
private fun submitLogin(
    errEmptyEmail: String, errInvalidEmail: String, errEmptyPassword: String, errShortPassword: String,
    viewModel: NfcAuthViewModel, localError: MutableState<String?>, email: MutableState<String>, password: MutableState<String>
) {
    // Clearing first means input that now passes leaves no message from an earlier attempt.
    localError.value = null
    // Only the email is trimmed. It is checked and sent trimmed, while the password is used
    // exactly as typed, so spaces count toward its length: "  abc " has length 6 and passes.
    val e = email.value.trim()
    // The first matching branch wins. An empty email therefore reports errEmptyEmail even when the
    // password is also empty.
    when {
        // A value made only of spaces trims to "" and lands here, not in the format check.
        e.isEmpty() -> localError.value = errEmptyEmail
        // matches() must match the whole string against the pattern, so input such as "user@"
        // fails and sets errInvalidEmail.
        !android.util.Patterns.EMAIL_ADDRESS.matcher(e).matches() -> localError.value = errInvalidEmail
        // Emptiness is tested before length so that an empty password gets its own message rather
        // than the short-password one.
        password.value.isEmpty() -> localError.value = errEmptyPassword
        // Fewer than 6 characters is rejected. For example, "abc12" (5) fails and "abc123" (6)
        // passes.
        password.value.length < 6 -> localError.value = errShortPassword
        else -> viewModel.login(e, password.value)
    }
}
