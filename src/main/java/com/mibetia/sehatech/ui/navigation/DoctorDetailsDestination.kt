/*
 * Displays a doctor's details screen as a navigation destination whose only wired action is going
 * back; neither the scope nor the back stack entry is read here.
 */
package com.mibetia.sehatech.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.DoctorDetailsScreen

internal class DoctorDetailsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DoctorDetailsScreen(onNavigateBack = { navController.popBackStack() })
    }
}
