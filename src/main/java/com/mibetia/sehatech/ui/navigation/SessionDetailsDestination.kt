/*
 * Renders the session details screen as a destination with only a back action; the route's encoded
 * session fields are not read from the back stack entry here.
 */
package com.mibetia.sehatech.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.SessionDetailsScreen

internal class SessionDetailsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SessionDetailsScreen(onNavigateBack = { navController.popBackStack() })
    }
}
