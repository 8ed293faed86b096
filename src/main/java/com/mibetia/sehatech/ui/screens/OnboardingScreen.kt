/*
 * Shows a fixed list of intro pages one at a time, with an icon, a title, a description and a row
 * of dots marking the current page. A remembered index picks the page. Next advances it, and on
 * the last page the button, or Skip on any earlier page, navigates to Home and removes Onboarding
 * from the back stack.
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
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.navigation.Screen
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

/**
 * There are three pages. The dot row and the last-page check both read this list, so a new entry
 * here becomes a new step with no other change.
 */
private val onboardingPages = listOf(
    OnboardingPage(R.string.onboarding_1_title, R.string.onboarding_1_desc, Icons.Default.HealthAndSafety),
    OnboardingPage(R.string.onboarding_2_title, R.string.onboarding_2_desc, Icons.Default.VpnKey),
    OnboardingPage(R.string.onboarding_3_title, R.string.onboarding_3_desc, Icons.Default.ChildCare),
)

/** The pages shown once after sign-up; the last one (or Skip) opens Home. */
@Composable
fun OnboardingScreen(navController: NavController, viewModel: NfcAuthViewModel) {
    // The index is held with remember, not rememberSaveable, so recreating the screen starts again
    // at page 0.
    val index = remember { mutableIntStateOf(0) }
    // The index only grows while the page is not the last, so it stays between 0 and lastIndex and
    // this lookup stays in range.
    val page = onboardingPages[index.intValue]
    val isDark = isSystemInDarkTheme()
    val textColor = if (isDark) Color.White else Color.Black
    // Popping up to Onboarding inclusive removes it from the back stack, so Back from Home does
    // not return here. The last-page button and Skip both use this.
    val finish = {
        navController.navigate(Screen.Home.route) {
            popUpTo(Screen.Onboarding.route) { inclusive = true }
        }
    }

    LocaleAwareLayout {
        Column(
            modifier = Modifier.fillMaxSize().background(if (isDark) BackgroundDark else Color.White).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 120dp circle in 10% green sits behind the 56dp page icon.
            Box(
                modifier = Modifier.size(120.dp).background(BrandGreen.copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(page.icon, contentDescription = null, tint = BrandGreen, modifier = Modifier.size(56.dp))
            }
            Text(stringResource(page.titleRes), color = textColor, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
            Text(stringResource(page.descriptionRes), color = Color.Gray, textAlign = TextAlign.Center)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One 8dp dot per page. The dot at the current index is green and the rest are
                // light gray.
                onboardingPages.indices.forEach { i ->
                    Box(Modifier.size(8.dp).background(if (i == index.intValue) BrandGreen else Color.LightGray, CircleShape))
                }
            }
            // With three pages lastIndex is 2. At index 2 the button reads the start label and
            // calls finish, and Skip is hidden.
            val last = index.intValue == onboardingPages.lastIndex
            PrimaryButton(
                text = stringResource(if (last) R.string.onboarding_start else R.string.onboarding_next),
                onClick = { if (last) finish() else index.intValue++ },
                modifier = Modifier.fillMaxWidth()
            )
            // Skip appears on every page but the last, where the main button already finishes.
            if (!last) TextButton(onClick = finish) { Text(stringResource(R.string.onboarding_skip)) }
        }
    }
}
