package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.mibetia.sehatech.ui.theme.backgroundDark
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
    val uiState by viewModel.uiState.collectAsState()

    // The form fields live here and are passed down as MutableState so the content can write them.
    // remember keeps them across recomposition but not across configuration changes.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val passwordMismatch = remember { mutableStateOf(false) }
    val localError = remember { mutableStateOf<String?>(null) }

    val isDark = isSystemInDarkTheme()
    val backgroundColor = if (isDark) backgroundDark else Color.White
    val textColor = if (isDark) Color.White else Color.Black
    
    val orbAlphaBlue = if (isDark) 0.15f else 0.2f
    val orbAlphaGreen = if (isDark) 0.15f else 0.25f

    // Partial alpha lets the background and orbs show through the card.
    val cardColor = if (isDark) Color(0xFF1E293B).copy(alpha = 0.6f) else Color.White.copy(alpha = 0.7f)
    val borderColor = if (isDark) Color.White.copy(alpha = 0.1f) else Color.White

    // Keyed on isAuthenticated, so the effect restarts only when that flag changes. The callback
    // runs before clearState so it reads isNewlyAuthenticated from the state that triggered it.
    LaunchedEffect(uiState.isAuthenticated) {
        if (uiState.isAuthenticated) {
            // Tell the caller whether this sign-in created a new account
            onRegisterSuccess(uiState.isNewlyAuthenticated)
            viewModel.clearState()
        }
    }

    // Navigates once each time isAwaitingOtp becomes true. A change to false does nothing.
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
