/*
 * Shows the doctor search screen and opens a doctor's details when one is picked; it is given no
 * back callback.
 */
package com.mibetia.sehatech.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.DoctorsSearchScreen

internal class DoctorsSearchDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The chosen id is turned into a route by Screen.DoctorDetails.createRoute, so the route's
        // format is decided there.
        DoctorsSearchScreen(navigateToDoctor = { doctorId ->
            navController.navigate(Screen.DoctorDetails.createRoute(doctorId))
        })
    }
}
