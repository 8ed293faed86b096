/*
 * Shows the medical sessions list for one child named by a route argument. Each of its callbacks
 * becomes a navigation: to session details, to a doctor's page, to doctor search for booking, or
 * back.
 */
package com.mibetia.sehatech.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.mibetia.sehatech.ui.screens.MedicalSessionsScreen

internal class ChildMedicalSessionsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing key yields an empty name rather than null.
        val childName = backStackEntry.arguments?.getString("childName") ?: ""

        MedicalSessionsScreen(
            navigateToDetails = { sessionId, doctorName, sessionDate, notes ->
                navController.navigate(
                    Screen.SessionDetails.route + "/${Uri.encode(sessionId)}/${Uri.encode(doctorName)}/${Uri.encode(sessionDate)}/${Uri.encode(notes)}"
                )
            },
            navigateToDoctor = { doctorId ->
                navController.navigate(Screen.DoctorDetails.createRoute(doctorId))
            },
            navigateToBookAppointment = {
                navController.navigate(Screen.DoctorsSearch.route)
            },
            childName = childName,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
