package com.mibetia.sehatech.ui.screens

import android.content.Context
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchUiState
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchViewModel

/**
 * Holds every input for one composition of the search screen. The MutableState fields belong to
 * the caller, so dialog, dropdown and booking changes made inside the body are written back to the
 * caller's state rather than kept as copies here.
 */
class DoctorsSearchScreenContent(
    val bgColor: Color,
    val appointmentsViewModel: AppointmentsViewModel,
    val alarmScheduler: AlarmScheduler,
    val context: Context,
    val orbAlphaGreen: Float,
    val orbAlphaBlue: Float,
    val onBackClick: () -> Unit,
    val viewModel: DoctorsSearchViewModel,
    val uiState: State<DoctorsSearchUiState>,
    val isDark: Boolean,
    val expandedWillaya: MutableState<Boolean>,
    val onNavigateToDoctor: (String) -> Unit,
    val selectedDoctorForBooking: MutableState<Doctor?>,
    val showBookingDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // innerPadding from Scaffold is passed to the body, which must apply it so content is not
        // drawn under the insets Scaffold reserves.
        Scaffold(

            containerColor = bgColor,
            content = { innerPadding ->
                DoctorsSearchScreenBody(
                        innerPadding = innerPadding,
                        appointmentsViewModel = appointmentsViewModel,
                        alarmScheduler = alarmScheduler,
                        context = context,
                        orbAlphaGreen = orbAlphaGreen,
                        orbAlphaBlue = orbAlphaBlue,
                        onBackClick = onBackClick,
                        viewModel = viewModel,
                        uiState = uiState,
                        isDark = isDark,
                        expandedWillaya = expandedWillaya,
                        onNavigateToDoctor = onNavigateToDoctor,
                        selectedDoctorForBooking = selectedDoctorForBooking,
                        showBookingDialog = showBookingDialog
                )
            },
        )
    }
}
