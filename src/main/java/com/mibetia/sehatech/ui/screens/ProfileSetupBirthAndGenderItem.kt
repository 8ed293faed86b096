/*
 * Lays out the profile setup's date-of-birth box and gender dropdown side by side as one list
 * item. Both read and write state that the caller owns. Tapping the date box only sets
 * showDatePicker, and the caller composes the dialog. Choosing a gender goes through
 * GenderOptionsList, which writes gender and closes expandedGender. Fields that extractedData
 * fills are locked: the date box stops taking taps and the dropdown stops toggling. When
 * extractedData is present but its dob or gender is null, that field stays editable.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Wc
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ExtractedProfileData

/**
 * genderOptions pairs each stored value with its menu label, and genderDisplayMap turns the stored
 * gender.value back into a label for the closed field; the two must agree for a choice to show its
 * label.
 */
@Composable
internal fun LazyItemScope.ProfileSetupBirthAndGenderItem(
    shadowColor: Color,
    glassBg: Color,
    glassBorder: Color,
    extractedData: ExtractedProfileData?,
    showDatePicker: MutableState<Boolean>,
    textColor: Color,
    dob: MutableState<String>,
    genderDisplayMap: Map<String, String>,
    isDark: Boolean,
    dropdownBg: Color,
    gender: MutableState<String>,
    expandedGender: MutableState<Boolean>,
    genderOptions: List<Pair<String, String>>
) {
    // Top alignment keeps the date box in place while the gender dropdown grows when expanded.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both fields take weight 1f, so they split the row equally after the 12.dp gap.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Shadow comes before clip so it is drawn outside the rounded shape. Clip comes before
            // clickable so the ripple stays inside the corners. Clickable comes before padding so
            // the whole padded area responds to taps. The picker only opens while extractedData
            // has no dob, so an extracted date cannot be changed here.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(elevation = 12.dp, shape = RoundedCornerShape(16.dp), spotColor = shadowColor)
                    .clip(RoundedCornerShape(16.dp))
                    .background(glassBg)
                    .border(1.dp, glassBorder, RoundedCornerShape(16.dp))
                    .clickable(enabled = extractedData?.dob == null) { showDatePicker.value = true }
                    .padding(horizontal = 20.dp, vertical = 20.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // With 20.dp of padding above and below the 24.dp icon, the date box is at least
                // 64.dp tall.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Green marks a date taken from extractedData. Grey marks one that is still
                    // editable or unset.
                    Icon(
                        imageVector = Icons.Filled.CalendarMonth,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = if (extractedData?.dob != null) BrandGreen else Color.Gray
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // An empty dob shows the localized placeholder in grey instead of blank text.
                    Text(
                        text = dob.value.ifEmpty { stringResource(R.string.profile_dob) },
                        color = if (dob.value.isEmpty()) Color.Gray else textColor,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }

        // A choice in GenderOptionsList closes the menu by setting expandedGender to false, while
        // onExpandedChange only flips it.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // A gender value missing from genderDisplayMap, including an empty one, shows as an
            // empty string.
            GlassDropdownField(
                value = genderDisplayMap[gender.value] ?: "",
                placeholder = stringResource(R.string.profile_gender),
                leadingIcon = Icons.Filled.Wc,
                expanded = expandedGender.value,
                onExpandedChange = {
                    if (extractedData?.gender == null) {
                        // Toggles only when no gender was extracted, which keeps an extracted
                        // value fixed.
                        expandedGender.value = !expandedGender.value
                    }
                },
                isDark = isDark,
                glassBg = glassBg,
                glassBorder = glassBorder,
                shadowColor = shadowColor,
                dropdownBg = dropdownBg,
                content = {
                    GenderOptionsList(
                        genderOptions = genderOptions,
                        textColor = textColor,
                        gender = gender,
                        expandedGender = expandedGender
                    )
                }
            )
        }
    }
}
