/*
 * Draws a doctor's detail page from DoctorDetailsViewModel's state. The entry composable derives
 * every colour and alpha once from the system dark-theme flag and passes them, with the collected
 * state, to DoctorDetailsContent. It then calls the returned content with the Scaffold's padding
 * inside LocaleAwareLayout. The info card and the contact row take a Doctor directly and show an
 * optional field only when it is present.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.DoctorDetailsViewModel

/** A doctor's page: the hero card, the information card, the call and map actions. */
@Composable
fun DoctorDetailsScreen(onNavigateBack: () -> Unit, viewModel: DoctorDetailsViewModel = hiltViewModel()) {
    // collectAsState keeps uiState current, so the screen recomposes whenever the view model
    // emits.
    val uiState = viewModel.uiState.collectAsState()
    val isDark = isSystemInDarkTheme()
    // DoctorDetailsContent is called during composition and returns a function of the padding
    // values; the Scaffold below calls that function.
    val content = DoctorDetailsContent(
        orbAlphaGreen = if (isDark) 0.15f else 0.25f,
        orbAlphaBlue = if (isDark) 0.15f else 0.2f,
        onNavigateBack = onNavigateBack,
        heroColor = if (isDark) SurfaceDark else BrandGreen.copy(alpha = 0.12f),
        isDark = isDark,
        cardBg = if (isDark) SurfaceDark else Color.White,
        textPrimary = if (isDark) Color.White else Color.Black,
        context = LocalContext.current,
        uiState = uiState,
        viewModel = viewModel
    )
    LocaleAwareLayout {
        Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding -> content(padding) }
    }
}

/** A small tinted label under the doctor's name. */
@Composable
internal fun DoctorMetricChip(text: String, modifier: Modifier) {
    // The caller's modifier is applied before the tint and padding, so any size or weight it sets
    // covers the whole chip. The 12% blue background sits under 8 dp of inner padding.
    Text(
        text,
        modifier = modifier.background(BrandBlue.copy(alpha = 0.12f), RoundedCornerShape(10.dp)).padding(8.dp),
        color = BrandBlue,
        style = MaterialTheme.typography.labelMedium,
        textAlign = TextAlign.Center
    )
}

/** Specialty, medical centre and phone. */
@Composable
internal fun DoctorInfoCard(isDark: Boolean, cardBg: Color, doctor: Doctor, textPrimary: Color, context: Context) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A missing specialty falls back to a default string read through context. The centre
            // line is left out when its name is null, and the phone line when the phone is null or
            // blank.
            Text(doctor.specialtyName ?: context.getString(R.string.doctor_default_specialty), color = textPrimary, fontWeight = FontWeight.Bold)
            doctor.medicalCenterName?.let { Text("${stringResource(R.string.doctor_details_center)}: $it", color = textPrimary) }
            doctor.phone?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Gray) }
        }
    }
}

/** Call, and the map when the doctor's place is known. */
@Composable
internal fun DoctorContactActions(doctor: Doctor, context: Context) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dial button is always shown. The map button needs both latitude and longitude, so a
        // doctor with only one of them gets no map button.
        DoctorDetailsDialButton(doctor.phone ?: "", context)
        if (doctor.latitude != null && doctor.longitude != null) DoctorDetailsMapButton(doctor, context)
    }
}
