/*
 * Runs a password-reset screen. It reads the view model's UI state, keeps the form fields and
 * toggles as remembered local state, and picks a palette for dark or light theme. The reset flags
 * are turned into a step from 0 to 3. Once the reset completes, an effect waits two seconds,
 * clears the reset state and goes back to login. Everything is passed to ForgotPasswordContent,
 * and its result is then called with the scaffold padding.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import kotlinx.coroutines.delay

@Composable
fun ForgotPasswordScreen(
    viewModel: NfcAuthViewModel,
    onBackToLogin: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // The field values live here, not in the view model, so they are lost when this composable
    // leaves composition.
    val email = remember { mutableStateOf("") }
    val otpCode = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val passwordMismatch = remember { mutableStateOf(false) }

    // Theme-aware colors
    val isDark = isSystemInDarkTheme()
    val bgColor = if (isDark) BackgroundDark else Color.White
    val textColor = if (isDark) Color.White else Color.Black
    val orbAlphaGreen = if (isDark) 0.15f else 0.25f
    val orbAlphaBlue = if (isDark) 0.15f else 0.2f
    val digitBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.85f)
    val cardBg = if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFE2E8F0)
    val shadowColor = Color.Black.copy(alpha = if (isDark) 0.4f else 0.05f)

    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Flags are checked from latest to earliest, so with resetComplete and resetOtpSent both true
    // the step is 3; with no flag set it is 0.
    val step = when {
        uiState.resetComplete -> 3
        uiState.resetOtpVerified -> 2
        uiState.resetOtpSent -> 1
        else -> 0
    }

    // Keyed on resetComplete, so the effect restarts only when that flag changes; leaving the
    // screen during the delay cancels it before the clear or navigation runs.
    LaunchedEffect(uiState.resetComplete) {
        if (uiState.resetComplete) {
            delay(2000)
            viewModel.clearResetState()
            onBackToLogin()
        }
    }

    LocaleAwareLayout {
        Scaffold(containerColor = bgColor) { paddingValues ->
            ForgotPasswordContent(orbAlphaGreen = orbAlphaGreen, orbAlphaBlue = orbAlphaBlue, textColor = textColor, step = step, isDark = isDark, viewModel = viewModel, keyboardController = keyboardController, onBackToLogin = onBackToLogin, email = email, uiState = rememberUpdatedState(uiState), focusRequester = focusRequester, otpCode = otpCode, shadowColor = shadowColor, digitBg = digitBg, newPassword = newPassword, passwordMismatch = passwordMismatch, passwordVisible = passwordVisible, confirmPassword = confirmPassword)(paddingValues)
        }
    }
}
