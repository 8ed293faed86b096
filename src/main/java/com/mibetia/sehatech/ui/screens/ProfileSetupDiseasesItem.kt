/*
 * Renders a rounded, shadowed card in a lazy list item where the user picks chronic diseases and
 * writes a note for each one picked. The selected ids and the notes live in MutableState objects
 * owned by the caller, so reading them here makes the card recompose when they change, and edits
 * made here flow back to the caller. The chips get the same selectedDiseaseIds state, so selecting
 * a chip adds a note field below. Until the disease list has entries, only a loading message is
 * shown.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.model.ChronicDisease

/**
 * Chronic diseases multi-select — loops all loaded diseases, chips for the disease name, per-selected-disease note fields.
 */
internal class ProfileSetupDiseasesItem(
    private val shadowColor: Color,
    private val glassBg: Color,
    private val glassBorder: Color,
    private val chronicDiseases: List<ChronicDisease>,
    private val isDark: Boolean,
    private val selectedDiseaseIds: MutableState<Set<String>>,
    private val diseaseNotes: MutableState<Map<String, String>>,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(12.dp, RoundedCornerShape(16.dp), spotColor = shadowColor)
                .clip(RoundedCornerShape(16.dp))
                .background(glassBg)
                .border(1.dp, glassBorder, RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // An empty list is shown as the loading message; the hint, chips and note fields
            // appear only once at least one disease is present.
            if (chronicDiseases.isEmpty()) {
                Text(
                    text = stringResource(R.string.profile_setup_loading_diseases),
                    color = if (isDark) Color.LightGray else Color.Gray,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.profile_setup_diseases_hint),
                        color = if (isDark) Color.LightGray else Color.Gray,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Because the Column already spaces children by 8dp, this 4dp spacer makes the
                    // gap between hint and chips 8 + 4 + 8 = 20dp.
                    Spacer(Modifier.height(4.dp))

                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        ProfileSetupDiseaseChips(
                            diseases = chronicDiseases,
                            isDark = isDark,
                            selectedDiseaseIds = selectedDiseaseIds,
                        )
                    }

                    // The extra gap is added only when at least one note field will follow the
                    // chips, so an empty selection leaves no trailing space.
                    if (selectedDiseaseIds.value.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                    }

                    // Filtering the loaded list rather than walking the id set keeps the note
                    // fields in list order and skips ids that are not in the list. For example,
                    // ids {"b", "a"} with list [a, b, c] give fields for a, then b.
                    val selectedDiseasesList = chronicDiseases.filter {
                        selectedDiseaseIds.value.contains(it.id)
                    }
                    selectedDiseasesList.forEach { disease ->
                        OutlinedTextField(
                            value = diseaseNotes.value[disease.id] ?: "",
                            onValueChange = { newText ->
                                diseaseNotes.value = diseaseNotes.value + (disease.id to newText)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { DiseaseNoteLabel(disease = disease) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                        )
                    }
                }
            }
        }
    }
}
