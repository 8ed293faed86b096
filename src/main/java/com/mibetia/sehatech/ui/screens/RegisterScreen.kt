/*
 * Renders the sign-up screen. RegisterScreen collects the view model's AuthUiState, keeps the form
 * fields as remembered state and picks theme colours. It also reacts to state changes by reporting
 * success or moving to the OTP step. RegisterScreenContent draws the form from that shared state.
 * Both of its buttons run the local validate() first. One then hands the credentials to the view
 * model and opens the card flow, and the other asks the view model to register without a card. The
 * error shown comes from the local checks first, then the password mismatch, then the view model's
 * errorMessage.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.InlineMessageCard
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.AuthUiState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

@Composable
fun RegisterScreen(
    viewModel: NfcAuthViewModel,
    onRegisterSuccess: (isNewlyRegistered: Boolean) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToCardAuth: () -> Unit,
    onNavigateToOtp: () -> Unit
) {
    // Collected as Compose state, so each new AuthUiState recomposes the screen and can restart
    // the keyed effects below.
    val uiState by viewModel.uiState.collectAsState()

    // Form state is owned here and passed down as MutableState, so RegisterScreenContent reads and
    // writes the same values; remember keeps them across recompositions only.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val passwordMismatch = remember { mutableStateOf(false) }
    // Set by validate() when the email is empty or malformed or the password is too short; null
    // means those checks passed.
    val localError = remember { mutableStateOf<String?>(null) }

    val isDark = isSystemInDarkTheme()
    val backgroundColor = if (isDark) BackgroundDark else Color.White
    val textColor = if (isDark) Color.White else Color.Black
    
    // The gradient orbs are fainter in dark mode: 0.15 for both, against 0.2 blue and 0.25 green
    // on the white background.
    val orbAlphaBlue = if (isDark) 0.15f else 0.2f
    val orbAlphaGreen = if (isDark) 0.15f else 0.25f

    val cardColor = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.7f)
    val borderColor = if (isDark) Color.White.copy(alpha = 0.1f) else Color.White

    // Keyed on isAuthenticated, so it runs whenever that flag changes; the false case does
    // nothing.
    LaunchedEffect(uiState.isAuthenticated) {
        if (uiState.isAuthenticated) {
            // Tell the caller whether this sign-in created a new account
            onRegisterSuccess(uiState.isNewlyAuthenticated)
            // Runs after the callback, so isNewlyAuthenticated has already been read from the
            // current uiState before clearState is called.
            viewModel.clearState()
        }
    }

    // Runs when isAwaitingOtp changes and navigates only when it becomes true; a value that stays
    // true across recompositions does not trigger it again.
    LaunchedEffect(uiState.isAwaitingOtp) {
        if (uiState.isAwaitingOtp) {
            onNavigateToOtp()
        }
    }

    LocaleAwareLayout {
        Scaffold(containerColor = backgroundColor) { innerPadding ->
            RegisterScreenContent(
                innerPadding = innerPadding,
                orbAlphaGreen = orbAlphaGreen,
                orbAlphaBlue = orbAlphaBlue,
                isDark = isDark,
                viewModel = viewModel,
                onNavigateToCardAuth = onNavigateToCardAuth,
                textColor = textColor,
                email = email,
                password = password,
                passwordMismatch = passwordMismatch,
                passwordVisible = passwordVisible,
                confirmPassword = confirmPassword,
                uiState = uiState,
                localError = localError,
                onNavigateToLogin = onNavigateToLogin
            )
        }
    }
}

/** The sign-up form: register with the ID card (then the card scan) or without it. */
@Composable
internal fun RegisterScreenContent(
    innerPadding: PaddingValues,
    orbAlphaGreen: Float,
    orbAlphaBlue: Float,
    isDark: Boolean,
    viewModel: NfcAuthViewModel,
    onNavigateToCardAuth: () -> Unit,
    textColor: Color,
    email: MutableState<String>,
    password: MutableState<String>,
    passwordMismatch: MutableState<Boolean>,
    passwordVisible: MutableState<Boolean>,
    confirmPassword: MutableState<String>,
    uiState: AuthUiState,
    localError: MutableState<String?>,
    onNavigateToLogin: () -> Unit,
) {
    // Resolved here in composable scope because stringResource cannot be called from the onClick
    // lambdas where validate() runs.
    val errEmptyEmail = stringResource(R.string.login_error_empty_email)
    val errInvalidEmail = stringResource(R.string.login_error_invalid_email)
    val errShortPassword = stringResource(R.string.login_error_short_password)

    // The same checks as Login, plus the confirmation; true when the form may be sent.
    fun validate(): Boolean {
        // Checks run on the trimmed email, so surrounding spaces neither count as content nor
        // break the pattern match.
        val e = email.value.trim()
        localError.value = when {
            e.isEmpty() -> errEmptyEmail
            !android.util.Patterns.EMAIL_ADDRESS.matcher(e).matches() -> errInvalidEmail
            password.value.length < 6 -> errShortPassword
            else -> null
        }
        // The mismatch is flagged only when the other checks pass, so at most one of the two
        // errors is set at a time.
        passwordMismatch.value = localError.value == null && password.value != confirmPassword.value
        return localError.value == null && !passwordMismatch.value
    }

    // The two orbs are drawn first, so the scrolling column sits on top of them.
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        // Green orb: a 320 dp radial gradient moved 80 dp left and 120 dp down from the top start,
        // so part of it lies off screen.
        Box(
            modifier = Modifier.offset(x = (-80).dp, y = 120.dp).size(320.dp).background(
                Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent)))
        )
        // Blue orb: a 280 dp gradient anchored bottom end and pushed 60 dp right and 100 dp up.
        Box(
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 60.dp, y = (-100).dp).size(280.dp).background(
                Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent)))
        )
        // Scrolls so the form stays reachable when imePadding shrinks the space while the keyboard
        // is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .imePadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.register_title), color = textColor, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
            Text(stringResource(R.string.register_subtitle), color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
            GlassInputField(email.value, { email.value = it }, stringResource(R.string.login_email_label), Icons.Default.Email, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), isDark = isDark)
            // Editing either password clears the mismatch flag so that message disappears while
            // typing; localError stays until the next validate().
            GlassInputField(
                password.value, { password.value = it; passwordMismatch.value = false }, stringResource(R.string.login_password_label), Icons.Default.Lock,
                trailingIcon = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                isPassword = true,
                passwordVisible = passwordVisible.value,
                onTrailingClick = { passwordVisible.value = !passwordVisible.value },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), isDark = isDark
            )
            // Shares passwordVisible with the field above and has no trailing icon, so the one
            // toggle shows or hides both passwords.
            GlassInputField(
                confirmPassword.value, { confirmPassword.value = it; passwordMismatch.value = false }, stringResource(R.string.confirm_password_hint), Icons.Default.Lock,
                isPassword = true,
                passwordVisible = passwordVisible.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), isDark = isDark
            )
            // The first non-null source wins. With localError null and a mismatch flagged, the
            // mismatch text is shown even if uiState.errorMessage is also set.
            val error = localError.value
                ?: stringResource(R.string.error_passwords_mismatch).takeIf { passwordMismatch.value }
                ?: uiState.errorMessage
            if (error != null) {
                InlineMessageCard(text = error, backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f), contentColor = MaterialTheme.colorScheme.error)
            }
            // While loading, the spinner replaces both buttons, so neither can be pressed again
            // until isLoading is false.
            if (uiState.isLoading) {
                CircularProgressIndicator(color = BrandGreen)
            } else {
                PrimaryButton(
                    text = stringResource(R.string.register_with_card),
                    onClick = {
                        if (validate()) {
                            // The email is trimmed as in validate(), but the password is sent as
                            // typed; the credentials reach the view model before the card screen
                            // opens.
                            viewModel.prepareRegistration(email.value.trim(), password.value)
                            onNavigateToCardAuth()
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Icon(Icons.Default.Nfc, contentDescription = null) }
                // Same validation, but this button stays on this screen; the outcome comes back
                // through uiState and the effects in RegisterScreen.
                OutlinedButton(
                    onClick = { if (validate()) viewModel.registerWithoutCard(email.value.trim(), password.value) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.register_without_card), color = BrandBlue) }
            }
            Text(
                stringResource(R.string.register_login_link),
                modifier = Modifier.clickable { onNavigateToLogin() },
                color = BrandBlue,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
