/*
 * Builds the app's single navigation graph and the bottom navigation bar that wraps it, inside one
 * Scaffold. The back-stack entry that Navigation Compose reports drives two things: whether the
 * bar is shown and which of its five items is highlighted. Screens reach one another only through
 * callbacks or the shared NavController, and path arguments are URL-encoded on the way out. One
 * NfcAuthViewModel instance is shared by the login, registration, card, OTP, profile and settings
 * destinations, so auth state lives on across them.
 */
package com.mibetia.sehatech.ui.navigation

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.core.NfcManager
import com.mibetia.sehatech.ui.screens.AccessCodeScreen
import com.mibetia.sehatech.ui.screens.AppointmentsScreen
import com.mibetia.sehatech.ui.screens.CardAuthScreen
import com.mibetia.sehatech.ui.screens.ChildVaccinationsScreen
import com.mibetia.sehatech.ui.screens.ChildrenScreen
import com.mibetia.sehatech.ui.screens.ForgotPasswordScreen
import com.mibetia.sehatech.ui.screens.OnboardingScreen
import com.mibetia.sehatech.ui.screens.OtpVerificationScreen
import com.mibetia.sehatech.ui.screens.PatientProfileScreen
import com.mibetia.sehatech.ui.screens.RegisterScreen
import com.mibetia.sehatech.ui.screens.HomeScreen
import com.mibetia.sehatech.ui.screens.MedicalSessionsScreen
import com.mibetia.sehatech.ui.screens.LoginScreen
import com.mibetia.sehatech.ui.theme.BorderLight
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel

/**
 * Entry point for all navigation; the NFC manager and credential vault are only handed through to
 * the card authentication screen.
 */
@Composable
fun AppNavigation(
    nfcManager: NfcManager,
    credentialVault: NfcCredentialVault
) {
    // Remembered across recompositions, so every callback below acts on the same back stack.
    val navController = rememberNavController()
    // Obtained outside NavHost, so it is scoped to the enclosing ViewModelStoreOwner rather than
    // to a single back-stack entry; screens that receive it share its state.
    val authViewModel: NfcAuthViewModel = hiltViewModel()

    // Observed as state, so pushing or popping any destination recomposes this function and
    // re-evaluates the bar's visibility and selection.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    
    // Get the base route without arguments (extract part before /)
    val currentRoute = currentDestination?.route?.substringBefore("/")

    // Each Triple is (destination, icon, label) and is destructured in the same order when the
    // items are drawn; list order is the on-screen order.
    val bottomNavItems = listOf(
        Triple(Screen.Home, Icons.Filled.Home, stringResource(R.string.nav_home)),
        Triple(Screen.MedicalSessions, Icons.Filled.MedicalServices, stringResource(R.string.nav_sessions)),
        Triple(Screen.Children, Icons.Filled.ChildCare, stringResource(R.string.nav_children)),
        Triple(Screen.Appointments, Icons.Filled.DateRange, stringResource(R.string.nav_appointments)),
        Triple(Screen.PatientProfile, Icons.Filled.Person, stringResource(R.string.nav_profile))
    )

    // Only show bottom bar on main app screens
    val bottomNavRoutes = listOf(
        Screen.Home.route,
        Screen.MedicalSessions.route,
        Screen.Children.route,
        Screen.Appointments.route,
        Screen.PatientProfile.route
    )

    // Compares the base route, so a route such as "x/{id}" counts as "x"; a route with no slash is
    // kept whole, and a null destination never matches, hiding the bar.
    val shouldShowBottomBar = currentRoute in bottomNavRoutes

    val isDarkMode = isSystemInDarkTheme()
    // The bar colours are 85% opaque and the Scaffold container is transparent, so content behind
    // the bar shows through faintly.
    val navBarBg = if (isDarkMode) SurfaceDark.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.85f)
    val navBarBorder = if (isDarkMode) Color.White.copy(alpha = 0.1f) else BorderLight
    val navBarShadow = if (isDarkMode) Color.Black.copy(alpha = 0.4f) else Color.Black.copy(alpha = 0.05f)

    Scaffold(
        bottomBar = {
            if (shouldShowBottomBar) {
                // Padding comes before background in the chain, so the system navigation inset is
                // left unpainted and the bar colour only fills the area above it. The container is
                // transparent with no tonal elevation, so only this translucent background is
                // visible.
                NavigationBar(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .background(navBarBg)
                        .border(
                            width = 1.dp,
                            color = navBarBorder,
                            shape = RectangleShape
                        ),
                    containerColor = Color.Transparent,
                    tonalElevation = 0.dp
                ) {
                    // An item is selected when the current destination, or any graph that contains
                    // it, has exactly that item's route; unlike visibility, this uses the full
                    // route.
                    bottomNavItems.forEach { (screen, icon, label) ->
                        NavigationBarItem(
                            icon = { Icon(icon, contentDescription = label) },
                            label = { Text(label) },
                            selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true,
                            onClick = {
                                navController.navigate(screen.route) {
                                    // Pop up to the start destination of the graph to
                                    // avoid building up a large stack of destinations
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        // The popped screens keep their saved state, and
                                        // restoreState below brings it back when the same tab is
                                        // picked again, so switching tabs does not reset them.
                                        saveState = true
                                    }
                                    // Avoid multiple copies of the same destination
                                    launchSingleTop = true
                                    // Restore state when reselecting a previously selected item
                                    restoreState = true
                                }
                            }
                        )
                    }
                }
            }
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        NavHost(
            navController = navController,
            startDestination = Screen.Login.route,
            modifier = Modifier.padding(paddingValues)
        ) {
            // Auth Screens
            composable(Screen.Onboarding.route) {
                // Onboarding, login, registration, card and OTP screens all get the shared
                // authViewModel, so a sign-in started on one is seen by the next.
                OnboardingScreen(navController = navController, viewModel = authViewModel)
            }
            composable(Screen.ProfileSetup.route) {
                // The helper returns a composable lambda, which is invoked here with this
                // destination's scope and back-stack entry. The other *Destination helpers below
                // follow the same pattern.
                ProfileSetupDestination(authViewModel, navController)(this, it)
            }

            composable(Screen.Login.route) {
                LoginScreen(navController = navController, viewModel = authViewModel)
            }

            composable(Screen.ForgotPassword.route) {
                // Going back simply pops this screen, returning to whatever pushed it.
                ForgotPasswordScreen(viewModel = authViewModel, onBackToLogin = { navController.popBackStack() })
            }

            composable(Screen.Register.route) {
                RegisterScreen(
                    viewModel = authViewModel,
                    onRegisterSuccess = { isNew ->
                        navController.navigate(if (isNew) Screen.ProfileSetup.route else Screen.Home.route) {
                            // Removes Login and everything above it, Register included, so Back
                            // from ProfileSetup or Home cannot return to the auth flow. New
                            // accounts (isNew true) go to ProfileSetup, the rest to Home.
                            popUpTo(Screen.Login.route) { inclusive = true }
                        }
                    },
                    onNavigateToLogin = { navController.popBackStack() },
                    onNavigateToCardAuth = { navController.navigate(Screen.CardAuth.route) },
                    onNavigateToOtp = { navController.navigate(Screen.OtpVerification.route) }
                )
            }

            // The only destination that uses the NFC dependencies passed into AppNavigation.
            composable(Screen.CardAuth.route) {
                CardAuthScreen(
                    nfcManager = nfcManager,
                    credentialVault = credentialVault,
                    navController = navController,
                    viewModel = authViewModel
                )
            }

            composable(Screen.OtpVerification.route) {
                OtpVerificationScreen(
                    viewModel = authViewModel,
                    navController = navController
                )
            }

            // Main App Screens
            composable(Screen.Home.route) {
                // HomeScreen gets the controller and navigates by itself, with no callbacks.
                HomeScreen(navController = navController)
            }

            composable(Screen.AccessCode.route) {
                AccessCodeScreen()
            }

            composable(Screen.Appointments.route) {
                AppointmentsScreen()
            }

            composable(Screen.Children.route) {
                // Each string argument is percent-encoded so that a slash or space in an id, name
                // or date cannot split the path. For example, a name "A/B" becomes "A%2FB", which
                // keeps the four segments the route below expects. isNew is appended raw as "true"
                // or "false", which BoolType parses.
                ChildrenScreen(
                    onNavigateToVaccinations = { childId, childName, childDob, isNew ->
                        navController.navigate(
                            Screen.ChildVaccinations.route + "/${Uri.encode(childId)}/${Uri.encode(childName)}/${Uri.encode(childDob)}/$isNew"
                        )
                    },
                    onNavigateToMedicalSessions = { profileId, childName ->
                        navController.navigate(Screen.ChildMedicalSessions.route + "/${Uri.encode(profileId)}/${Uri.encode(childName)}")
                    }
                )
            }

            // The placeholder names and count must match the path built in ChildrenScreen's
            // callback. A navigate call with a different number of segments matches no
            // destination.
            composable(
                route = Screen.ChildVaccinations.route + "/{childId}/{childName}/{childDob}/{isNew}",
                arguments = listOf(
                    navArgument("childId") { type = NavType.StringType },
                    navArgument("childName") { type = NavType.StringType },
                    navArgument("childDob") { type = NavType.StringType },
                    navArgument("isNew") { type = NavType.BoolType }
                )
            ) {
                // Only a back callback is passed here; the four path arguments stay on this
                // destination's back-stack entry.
                ChildVaccinationsScreen(onBackClick = { navController.popBackStack() })
            }

            composable(Screen.PatientProfile.route) {
                PatientProfileScreen(
                    navController = navController,
                    viewModel = authViewModel
                )
            }

            composable(Screen.MedicalSessions.route) {
                // Session details are packed into four encoded path segments; doctor details use
                // the route builder on DoctorDetails instead of manual concatenation.
                MedicalSessionsScreen(
                    navigateToDetails = { sessionId, doctorName, sessionDate, notes ->
                        navController.navigate(
                            Screen.SessionDetails.route + "/${Uri.encode(sessionId)}/${Uri.encode(doctorName)}/${Uri.encode(sessionDate)}/${Uri.encode(notes)}"
                        )
                    },
                    navigateToDoctor = { doctorId -> navController.navigate(Screen.DoctorDetails.createRoute(doctorId)) },
                    navigateToBookAppointment = { navController.navigate(Screen.DoctorsSearch.route) }
                )
            }

            // Matches the two-segment path built in ChildrenScreen's onNavigateToMedicalSessions.
            composable(
                route = Screen.ChildMedicalSessions.route + "/{profileId}/{childName}",
                arguments = listOf(
                    navArgument("profileId") { type = NavType.StringType },
                    navArgument("childName") { type = NavType.StringType }
                )
            ) {
                ChildMedicalSessionsDestination(navController)(this, it)
            }

            // sessionNotes has a default value, so the navigation library treats it as an optional
            // argument when matching and reading this route.
            composable(
                route = Screen.SessionDetails.route + "/{sessionId}/{doctorName}/{sessionDate}/{sessionNotes}",
                arguments = listOf(
                    navArgument("sessionId") { type = NavType.StringType },
                    navArgument("doctorName") { type = NavType.StringType },
                    navArgument("sessionDate") { type = NavType.StringType },
                    navArgument("sessionNotes") { type = NavType.StringType; defaultValue = "" }
                )
            ) {
                SessionDetailsDestination(navController)(this, it)
            }

            composable(Screen.DoctorsSearch.route) {
                DoctorsSearchDestination(navController)(this, it)
            }

            // Declares doctorId as a string argument; the destination is reached through
            // Screen.DoctorDetails.createRoute(doctorId) from the sessions screen.
            composable(
                route = Screen.DoctorDetails.route,
                arguments = listOf(
                    navArgument("doctorId") { type = NavType.StringType }
                )
            ) {
                DoctorDetailsDestination(navController)(this, it)
            }

            composable(Screen.AdultVaccinations.route) {
                AdultVaccinationsDestination(navController)(this, it)
            }

            composable(Screen.Settings.route) {
                // Settings is the only main-app helper that also receives the shared
                // authViewModel, giving it access to the same auth state as the login screens.
                SettingsDestination(navController, authViewModel)(this, it)
            }
        }
    }
}
