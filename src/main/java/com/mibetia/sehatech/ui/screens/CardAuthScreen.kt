/*
 * Runs the ID card authentication screen for one card mode, chosen once from the view model's
 * state on first composition. Tags from nfcManager flow into a CardAuthCollector, which shares the
 * scanStep, mrzInfo and errorMessage holders with CardAuthScreenContent, so the collector's writes
 * redraw the content. View model state feeds back in through two effects. Its error message forces
 * the error step, and its success flags trigger the navigation that matches the mode.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.core.NfcManager
import com.mibetia.sehatech.ui.navigation.Screen
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.CardScanMode
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import org.jmrtd.lds.icao.MRZInfo

/**
 * The ID card flow for the mode the view model was prepared with: scan the MRZ (to register or
 * link), tap the card, then log in, go on to the code screen, or return to Settings linked.
 */
@Composable
fun CardAuthScreen(
    nfcManager: NfcManager,
    credentialVault: NfcCredentialVault,
    navController: NavController,
    viewModel: NfcAuthViewModel
) {
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()
    // The mode is fixed for this visit; the view model clears it once the flow succeeds.
    val mode = remember { uiState.value.cardScanMode ?: CardScanMode.LOGIN }
    // LOGIN starts at the chip tap, relying on keys the vault kept for the tag from an earlier MRZ
    // read. REGISTER and LINK first need the MRZ, because BAC needs its document number, birth
    // date and expiry.
    val scanStep = remember { mutableStateOf(if (mode == CardScanMode.LOGIN) CardScanStep.NFC else CardScanStep.MRZ) }
    // Holds the MRZ from the camera step until the chip read; it stays null in LOGIN.
    val mrzInfo = remember { mutableStateOf<MRZInfo?>(null) }
    // Local error text, handed to the collector and written by the effect below, so chip read
    // failures and view model refusals reach the same error pane.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // A scope bound to this composition and handed to the collector; coroutines started in it are
    // cancelled once the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so collection starts once and runs until the screen leaves composition. It
    // never restarts on recomposition, and every tag is handled by the same collector.
    LaunchedEffect(Unit) {
        nfcManager.scannedTags.collect(
            CardAuthCollector(context, scope, scanStep, mode, credentialVault, viewModel, errorMessage, mrzInfo)
        )
    }
    // A refusal after the chip read (no account for the card, a failed sign-up) is shown too.
    LaunchedEffect(uiState.value.errorMessage) {
        // The effect is keyed on the message, so the same message arriving again does not re-run
        // it. A change back to null leaves the error step showing.
        uiState.value.errorMessage?.let {
            errorMessage.value = it
            scanStep.value = CardScanStep.ERROR
        }
    }
    // Re-runs whenever any of the three flags changes. The when pairs each flag with one mode, so,
    // for example, isAuthenticated during a LINK visit navigates nowhere.
    LaunchedEffect(uiState.value.isAuthenticated, uiState.value.isAwaitingOtp, uiState.value.isCardLinkSuccess) {
        val state = uiState.value
        when {
            // popUpTo the login route inclusive clears Login and everything above it, so back from
            // Home does not return to the login or card screens.
            mode == CardScanMode.LOGIN && state.isAuthenticated ->
                navController.navigate(Screen.Home.route) { popUpTo(Screen.Login.route) { inclusive = true } }
            mode == CardScanMode.REGISTER && state.isAwaitingOtp -> navController.navigate(Screen.OtpVerification.route)
            // LINK ends by popping this screen, returning to wherever it was opened from.
            mode == CardScanMode.LINK && state.isCardLinkSuccess -> navController.popBackStack()
        }
    }

    // Colours are worked out here from the dark theme flag. The content object is rebuilt on each
    // recomposition but keeps the same remembered state holders.
    val content = CardAuthScreenContent(
        orbAlphaGreen = if (isDark) 0.15f else 0.25f,
        orbAlphaBlue = if (isDark) 0.15f else 0.2f,
        isDark = isDark,
        mode = mode,
        scanStep = scanStep,
        mrzInfo = mrzInfo,
        onNavigateBack = { navController.popBackStack() },
        shadowColor = Color.Black.copy(alpha = if (isDark) 0.4f else 0.05f),
        glassBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.85f),
        glassBorder = if (isDark) Color.White.copy(alpha = 0.1f) else Color.White,
        textColor = if (isDark) Color.White else Color.Black,
        authViewModel = viewModel,
        errorMessage = errorMessage
    )
    LocaleAwareLayout {
        Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding -> content(padding) }
    }
}

/**
 * The auto-mirrored arrow flips to point right in right-to-left layouts.
 */
@Composable
internal fun TopBackRow(onNavigateBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onNavigateBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
        }
    }
}

/** A step in progress: its icon, title and what is happening. */
@Composable
internal fun AuthStatePane(title: String, description: String, icon: ImageVector, isDark: Boolean) {
    // spacedBy with CenterVertically keeps the icon, title and description 16dp apart as one block
    // centred in the pane.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(96.dp).background(BrandBlue.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // No content description is given, since the title beside it carries the meaning.
            Icon(icon, contentDescription = null, tint = BrandBlue, modifier = Modifier.size(44.dp))
        }
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = if (isDark) Color.White else Color.Black)
        Text(description, color = Color.Gray, textAlign = TextAlign.Center)
    }
}
