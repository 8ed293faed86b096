/*
 * Renders the doctor-picking step of the appointments screen, switching between a search mode and
 * a selected-doctor card depending on whether a doctor is chosen. The class holds the caller's
 * MutableState objects and reads or writes them directly, so every change it makes recomposes
 * whoever owns those states. In search mode, typing updates the query and asks the view model to
 * search, and the results come back through uiState.searchedDoctors. Tapping a result stores the
 * doctor, empties the query and clears the view model search; the change button sets the doctor
 * back to null to return to search mode.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.components.AppTextField
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.AppointmentsUiState
import com.mibetia.sehatech.ui.viewmodel.AppointmentsViewModel

/**
 * Doctor selection with search and selected doctor card.
 */
internal class AppointmentsDoctorSelectionContent(
    private val titleColor: Color,
    private val viewModel: AppointmentsViewModel,
    private val selectedDoctor: MutableState<Doctor?>,
    private val searchDoctorText: MutableState<String>,
    private val uiState: State<AppointmentsUiState>,
    private val searchResultBg: Color,
    private val textPrimary: Color,
    private val subtitleColor: Color
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called with a ColumnScope receiver in
     * scope, for example from inside a Column block.
     */
    @Composable
    fun ColumnScope.Content() {
        // Copied into a local because a MutableState's value cannot be smart-cast, and the
        // non-null branch below needs selectedDoctorVal treated as a non-null Doctor.
        val selectedDoctorVal = selectedDoctor.value

        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.appointments_select_doctor),
                color = titleColor,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )

            // Null means nothing is picked yet, which shows the search UI; any non-null Doctor
            // shows the summary card instead.
            if (selectedDoctorVal == null) {
                // Each keystroke writes the local query first so the field shows the new text,
                // then starts a view model search with that same string.
                AppTextField(
                    value = searchDoctorText.value,
                    onValueChange = { v -> searchDoctorText.value = v; viewModel.searchDoctors(v) },
                    placeholder = stringResource(R.string.appointments_search_doctor),
                    leadingIcon = {
                        Icon(
                            Icons.Default.Search,
                            contentDescription = null
                        )
                    }
                )
                // Drawn from the view model's latest state, so the list redraws whenever a search
                // result arrives; an empty list draws no rows.
                uiState.value.searchedDoctors.forEach { doctor ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(searchResultBg)
                            .clickable {
                                // Setting the doctor first makes the next recomposition take the
                                // card branch; the two resets after it leave the search empty if
                                // the user later taps change.
                                selectedDoctor.value = doctor
                                searchDoctorText.value = ""
                                viewModel.clearDoctorSearch()
                            }
                            .padding(16.dp)
                    ) {
                        // The doctors_dr_prefix format receives firstName and then lastName, so
                        // its placeholders must match that order.
                        Text(
                            text = stringResource(R.string.doctors_dr_prefix, doctor.firstName, doctor.lastName),
                            color = textPrimary,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
            } else {
                // The clip and the border use the same 12dp rounded shape, so the 20%-alpha
                // outline follows the 5%-alpha BrandGreen fill exactly.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(BrandGreen.copy(alpha = 0.05f))
                        .border(1.dp, BrandGreen.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
                        .padding(16.dp)
                ) {
                    // SpaceBetween keeps the name at the start and the change button at the far
                    // end of the row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(
                                R.string.doctors_dr_prefix,
                                selectedDoctorVal.firstName,
                                selectedDoctorVal.lastName
                            ),
                            color = BrandGreen,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        // Clearing the selection sends the next recomposition back into search
                        // mode.
                        TextButton(onClick = { selectedDoctor.value = null }) {
                            DoctorSelectionButtonContent(subtitleColor)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Button label helper; it takes its color from the caller, which passes subtitleColor.
 */
@Composable
private fun DoctorSelectionButtonContent(textColor: Color) {
    Text(stringResource(R.string.action_change), color = textColor, fontWeight = FontWeight.SemiBold)
}
