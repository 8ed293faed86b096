package com.mibetia.sehatech.ui.navigation

import android.net.Uri

/**
 * Routes of the app's graph. The five tab routes hold no "/", so AppNavigation's base-route
 * check shows the bottom bar on them alone; routes with path values get them appended by
 * AppNavigation, except DoctorDetails, whose route carries its placeholder itself.
 */
sealed class Screen(val route: String) {
    object Onboarding : Screen("onboarding")
    object ProfileSetup : Screen("profile_setup")
    object Login : Screen("login")
    object ForgotPassword : Screen("forgot_password")
    object Register : Screen("register")
    object CardAuth : Screen("card_auth")
    object OtpVerification : Screen("otp_verification")
    object Home : Screen("home")
    object AccessCode : Screen("access_code")
    object Appointments : Screen("appointments")
    object Children : Screen("children")
    object ChildVaccinations : Screen("child_vaccinations")
    object PatientProfile : Screen("patient_profile")
    object MedicalSessions : Screen("medical_sessions")
    object ChildMedicalSessions : Screen("child_medical_sessions")
    object SessionDetails : Screen("session_details")
    object DoctorsSearch : Screen("doctors_search")
    object DoctorDetails : Screen("doctor_details/{doctorId}") {
        fun createRoute(doctorId: String) = "doctor_details/${Uri.encode(doctorId)}"
    }
    object AdultVaccinations : Screen("adult_vaccinations")
    object Settings : Screen("settings")
}
