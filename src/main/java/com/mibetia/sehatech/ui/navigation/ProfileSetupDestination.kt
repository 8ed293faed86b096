/*
 * Shows profile setup with the shared auth view model and, once setup finishes, moves on to
 * onboarding.
 */
package com.mibetia.sehatech.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.ProfileSetupScreen
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

internal class ProfileSetupDestination(private val authViewModel: NfcAuthViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileSetupScreen(authViewModel = authViewModel, onSetupComplete = {
            navController.navigate(Screen.Onboarding.route) {
                // Removes profile setup itself and everything above it, so pressing back from
                // onboarding cannot return here.
                popUpTo(Screen.ProfileSetup.route) { inclusive = true }
                // Avoids stacking a second onboarding copy if one is already on top.
                launchSingleTop = true
            }
        })
    }
}
