/*
 * Renders the doctor details screen for whatever state the held view-model state holds, drawing
 * two faded colour orbs behind a column with a top bar and one body branch. The class captures its
 * theme colours, context, state and view model once, so `invoke` only needs the scaffold padding.
 * Reading `uiState.value` inside the composable means a new state redraws the screen. Loading wins
 * over an error, and an error wins over a doctor. When none of the three holds, only the top bar
 * shows.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.EmptyStateCard
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.DoctorDetailsUiState
import com.mibetia.sehatech.ui.viewmodel.DoctorDetailsViewModel

class DoctorDetailsContent(
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val onNavigateBack: () -> Unit,
    private val heroColor: Color,
    private val isDark: Boolean,
    private val cardBg: Color,
    private val textPrimary: Color,
    private val context: Context,
    private val uiState: State<DoctorDetailsUiState>,
    private val viewModel: DoctorDetailsViewModel
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Children of this Box stack in order, so the orbs drawn first sit behind the column.
        Box(modifier = Modifier.fillMaxSize()) {
            // Decorative gradient orbs drawn behind the content
            Box(Modifier.offset(x = (-80).dp, y = 100.dp).size(350.dp).background(Brush.radialGradient(colors = listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent))))
            // Aligned to the top-right corner and then pushed 100dp further right, this orb is
            // partly cut off at the screen edge.
            Box(Modifier.align(Alignment.TopEnd).offset(x = 100.dp, y = 300.dp).size(300.dp).background(Brush.radialGradient(colors = listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent))))

            Column(
                modifier = Modifier.fillMaxSize().statusBarsPadding().padding(bottom = padding.calculateBottomPadding()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PremiumTopBar(title = stringResource(R.string.doctor_details_title), onBackClick = onNavigateBack)

                // A state with both `isLoading` and an error still shows only the spinner.
                if (uiState.value.isLoading) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = BrandGreen)
                    }
                } else if (uiState.value.errorMessage != null) {
                    EmptyStateCard(
                        title = stringResource(R.string.doctor_details_error_title),
                        message = uiState.value.errorMessage ?: "",
                        icon = Icons.Default.Person,
                        modifier = Modifier.fillMaxSize().padding(20.dp)
                    ) { EmptyStateAction(viewModel) }
                } else if (uiState.value.doctor != null) {
                    // Safe only because the branch condition just checked `doctor` on the same
                    // state value.
                    val doctor = uiState.value.doctor!!
                    val doctorName = stringResource(R.string.doctors_dr_prefix, doctor.firstName, doctor.lastName)

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 120.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp)
                    ) {
                        item { DoctorHeroHeader(heroColor = heroColor, doctorName = doctorName, doctor = doctor) }
                        item { DoctorInfoCard(isDark = isDark, cardBg = cardBg, doctor = doctor, textPrimary = textPrimary, context = context) }
                        // The contact row is added only when a phone exists and has visible
                        // characters, so null, "" or "  " skip it.
                        if (!doctor.phone.isNullOrBlank()) { item { DoctorContactActions(doctor, context) } }
                    }
                }
            }
        }
    }
}
