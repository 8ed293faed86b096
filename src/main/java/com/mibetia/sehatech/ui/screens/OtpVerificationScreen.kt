/*
 * Runs the sign-up code step. The user types a six-digit code into OtpInputFields, the screen
 * sends it to NfcAuthViewModel.verifyOtp, and a LaunchedEffect that watches isNewlyAuthenticated
 * in the view model's uiState moves on to profile setup. The typed code lives only in this
 * screen's remembered state. The view model supplies the email shown, the error text and the
 * loading flag. OtpInputFields does the digit filtering, so the screen only compares the length
 * with OTP_LENGTH before it enables the verify button.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.InlineMessageCard
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.navigation.Screen
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

/**
 * Sets both the number of boxes drawn and the exact length that enables verification; a longer
 * input never reaches the screen because OtpInputFields cuts it to this length.
 */
private const val OTP_LENGTH = 6

/** The sign-up code step: a verified code signs the new account in and profile setup follows. */
@Composable
fun OtpVerificationScreen(viewModel: NfcAuthViewModel, navController: NavController) {
    val uiState = viewModel.uiState.collectAsState()
    val code = remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val isDark = isSystemInDarkTheme()
    val textColor = if (isDark) Color.White else Color.Black

    // The effect is keyed on the flag, so it restarts each time the flag changes; the check inside
    // means a change back to false does nothing. When Login is on the back stack, popUpTo Login
    // with inclusive removes Login and every screen above it, this one included, so Back from
    // profile setup does not return to code entry.
    LaunchedEffect(uiState.value.isNewlyAuthenticated) {
        if (uiState.value.isNewlyAuthenticated) {
            navController.navigate(Screen.ProfileSetup.route) {
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
    }

    LocaleAwareLayout {
        Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    stringResource(R.string.otp_title),
                    color = textColor,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
                )
                Text(stringResource(R.string.otp_desc), color = Color.Gray, textAlign = TextAlign.Center)
                // A null email shows as an empty line instead of removing the row.
                Text(uiState.value.otpEmail ?: "", color = BrandGreen, fontWeight = FontWeight.Bold)
                // Forcing left-to-right keeps box i showing the i-th typed digit counted from the
                // left, even when the surrounding layout runs right to left.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    OtpInputFields(
                        value = code.value,
                        onValueChange = { code.value = it },
                        focusRequester = focusRequester,
                        shadowColor = Color.Black.copy(alpha = if (isDark) 0.4f else 0.05f),
                        digitBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.85f),
                        textColor = textColor
                    )
                }
                uiState.value.otpError?.let {
                    InlineMessageCard(
                        text = it,
                        icon = Icons.Default.ErrorOutline,
                        backgroundColor = MaterialTheme.colorScheme.error.copy(alpha = 0.1f),
                        contentColor = MaterialTheme.colorScheme.error
                    )
                }
                // While loading, the verify button is not composed at all, so a second
                // verification cannot be sent until the flag clears; the resend button below stays
                // available.
                if (uiState.value.isLoading) {
                    CircularProgressIndicator(color = BrandGreen)
                } else {
                    // The button is enabled only at exactly six digits: for "12345" the length is
                    // 5 and it stays disabled.
                    PrimaryButton(
                        text = stringResource(R.string.verify_code_btn),
                        onClick = { viewModel.verifyOtp(code.value) },
                        enabled = code.value.length == OTP_LENGTH,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                TextButton(onClick = viewModel::resendOtp) { Text(stringResource(R.string.otp_resend)) }
            }
        }
    }
}

/**
 * One text field drawn as six digit boxes; it keeps digits only, at most six. Shared by the
 * sign-up code and the password-reset code.
 */
@Composable
internal fun OtpInputFields(
    value: String,
    onValueChange: (String) -> Unit,
    focusRequester: FocusRequester,
    shadowColor: Color,
    digitBg: Color,
    textColor: Color
) {
    // The filter runs on every edit, so pasting "12-34 5678" gives "123456": the dash and space
    // are dropped and the digits past six are cut off. NumberPassword asks for a numeric keypad.
    BasicTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(OTP_LENGTH)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.focusRequester(focusRequester),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The decoration box never places the field's inner text, so the typed characters
                // and the cursor show only through these boxes. The border marks the box at index
                // value.length, the next one to fill: with "123" the fourth box is outlined, and
                // once six digits are typed no index matches, so no box is outlined.
                repeat(OTP_LENGTH) { i ->
                    Box(
                        modifier = Modifier
                            .size(width = 46.dp, height = 56.dp)
                            .shadow(8.dp, RoundedCornerShape(12.dp), spotColor = shadowColor)
                            .clip(RoundedCornerShape(12.dp))
                            .background(digitBg)
                            .border(1.dp, if (i == value.length) BrandGreen else Color.Transparent, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // getOrNull returns null past the typed length, so unfilled boxes show
                        // empty text.
                        Text(value.getOrNull(i)?.toString() ?: "", color = textColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    )
}
