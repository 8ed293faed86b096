/*
 * Renders the adult vaccinations screen as a navigation destination, ignoring the animation scope
 * and the back stack entry.
 */
package com.mibetia.sehatech.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.AdultVaccinationsScreen

internal class AdultVaccinationsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops one entry from the controller's stack, returning to whichever screen opened
        // this one.
        AdultVaccinationsScreen(onNavigateBack = { navController.popBackStack() })
    }
}
