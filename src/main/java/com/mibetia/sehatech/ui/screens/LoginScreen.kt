/*
 * Builds the sign-in screen around NfcAuthViewModel's state, along with the glass text field and
 * small icons shared by the sign-in screens. LoginScreen keeps the typed email and password, the
 * password-visibility flag and a local error in remembered state. It resolves every error string
 * in the current locale and passes all of this to LoginScreenContent. The screen is left in two
 * ways: the links call the NavController directly, and an effect watching isAuthenticated moves to
 * Home once sign-in succeeds.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.navigation.Screen
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

/** The start destination; a signed-in user (or a stored session) goes on to Home. */
@Composable
fun LoginScreen(navController: NavController, viewModel: NfcAuthViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    // The holders are passed as MutableState, so LoginScreenContent reads and writes these same
    // values. Plain remember keeps them across recomposition but not across a configuration change
    // such as rotation.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // A null value means there is no local message.
    val localError = remember { mutableStateOf<String?>(null) }
    val isDark = isSystemInDarkTheme()

    // Keyed on isAuthenticated, the effect reruns each time the flag changes, and it navigates
    // only when the flag is true.
    LaunchedEffect(uiState.value.isAuthenticated) {
        if (uiState.value.isAuthenticated) {
            // popUpTo the login route with inclusive set removes Login from the back stack, so
            // pressing Back on Home does not return here.
            navController.navigate(Screen.Home.route) {
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
    }

    // The error messages are resolved here with stringResource, so they follow the current locale
    // and reach LoginScreenContent as plain strings.
    Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding ->
        LoginScreenContent(
            padding = padding,
            viewModel = viewModel,
            onNavigateToForgotPassword = { navController.navigate(Screen.ForgotPassword.route) },
            onNavigateToCardAuth = { navController.navigate(Screen.CardAuth.route) },
            onNavigateToRegister = { navController.navigate(Screen.Register.route) },
            isDark = isDark,
            textColor = if (isDark) Color.White else Color.Black,
            nfcPillBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.7f),
            nfcPillBorder = if (isDark) Color.White.copy(alpha = 0.1f) else Color.White,
            orbAlphaGreen = if (isDark) 0.15f else 0.25f,
            orbAlphaBlue = if (isDark) 0.15f else 0.2f,
            email = email,
            password = password,
            passwordVisible = passwordVisible,
            localError = localError,
            uiState = uiState,
            errEmptyEmail = stringResource(R.string.login_error_empty_email),
            errInvalidEmail = stringResource(R.string.login_error_invalid_email),
            errEmptyPassword = stringResource(R.string.login_error_empty_password),
            errShortPassword = stringResource(R.string.login_error_short_password),
            errInvalidCreds = stringResource(R.string.login_error_invalid_credentials),
            errNetwork = stringResource(R.string.login_error_network),
            // Any other refusal is shown as the view model words it.
            errGeneric = uiState.value.errorMessage ?: stringResource(R.string.error_unexpected)
        )
    }
}

/** The translucent text field of the sign-in screens. */
@Composable
internal fun GlassInputField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    trailingIcon: ImageVector? = null,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    onTrailingClick: () -> Unit = {},
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isDark: Boolean
) {
    // The same glass colour fills the field whether it is focused or not; on focus, only the
    // border changes to brand green.
    val glass = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.7f)
    // A trailing button exists only when trailingIcon is given. The text is masked only when
    // isPassword is true and passwordVisible is false, so passwordVisible has no effect on a plain
    // field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = { Icon(icon, contentDescription = null) },
        trailingIcon = trailingIcon?.let { { IconButton(onClick = onTrailingClick) { Icon(it, contentDescription = null) } } },
        visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = glass,
            unfocusedContainerColor = glass,
            focusedBorderColor = BrandGreen
        ),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun LoginButtonLabel() {
    Text(stringResource(R.string.login_button), fontWeight = FontWeight.Bold, color = Color.White)
}

@Composable
internal fun LanguageToggleIcon() {
    // This icon has a spoken label, the language-settings title; the theme icon below has none.
    Icon(Icons.Default.Translate, contentDescription = stringResource(R.string.settings_language_title), tint = BrandGreen)
}

@Composable
internal fun ThemeToggleIcon(isDark: Boolean) {
    // The icon shows the opposite mode: LightMode while the theme is dark, and DarkMode while it
    // is light.
    Icon(if (isDark) Icons.Default.LightMode else Icons.Default.DarkMode, contentDescription = null, tint = BrandGreen)
}
