/*
 * Shows settings with the shared auth view model, letting the user go back, open card
 * authentication, or land on login after logging out.
 */
package com.mibetia.sehatech.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.SettingsScreen
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

internal class SettingsDestination(private val navController: NavHostController, private val authViewModel: NfcAuthViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SettingsScreen(onBackClick = { navController.popBackStack() }, authViewModel = authViewModel, onNavigateToCardAuth = { navController.navigate(Screen.CardAuth.route) },
            onLoggedOut = { navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } } })
    }
}
