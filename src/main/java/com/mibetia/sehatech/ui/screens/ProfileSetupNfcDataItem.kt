/*
 * Renders the data read from an NFC identity card as one lazy-list item. It is a rounded glass
 * card whose shadow, fill and border colours all come from the caller, with a green verified title
 * and then one labelled row for each field that is present. The card holds no state of its own: it
 * only reads the extracted data and passes isDark to each detail row. Rows always appear in the
 * same order: first name, last name, NIN, date of birth, gender.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ExtractedProfileData

/**
 * NFC identity card.
 */

@Composable
fun LazyItemScope.ProfileSetupNfcDataItem(shadowColor: Color, glassBg: Color, glassBorder: Color, extractedData: ExtractedProfileData, isDark: Boolean) {
    // Shadow comes before clip so it is drawn outside the rounded bounds. Clip before background
    // keeps the fill inside the corners. Border follows so it sits on top of the fill, and padding
    // comes last so content is inset inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 12.dp, shape = RoundedCornerShape(16.dp), spotColor = shadowColor)
            .clip(RoundedCornerShape(16.dp))
            .background(glassBg)
            .border(1.dp, glassBorder, RoundedCornerShape(16.dp))
            .padding(20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Rows are 12 dp apart, and the gap applies only between rows that are actually emitted.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Section label
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Decorative icon with no description, because the title beside it already names
                // the section.
                Icon(Icons.Default.Verified, contentDescription = null, modifier = Modifier.size(20.dp), tint = BrandGreen)
                // Keeps the title 8 dp clear of the 20 dp icon.
                Spacer(Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.profile_setup_nfc_data),
                    color = BrandGreen,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                )
            }

            // Null fields are skipped, so each row appears only when its value is present. If
            // every field is null, the card shows only the section label.
            extractedData.firstName?.let { GlassDetailRow(stringResource(R.string.profile_first_name), it, isDark) }
            // Last name does not depend on first name, so either can show without the other.
            extractedData.lastName?.let { GlassDetailRow(stringResource(R.string.profile_last_name), it, isDark) }
            // The NIN label is a fixed literal rather than a string resource, so it reads the same
            // in every language.
            extractedData.nin?.let { GlassDetailRow("NIN", it, isDark) }
            // The date of birth is shown as the extracted string, with no date parsing or
            // formatting in this card.
            extractedData.dob?.let { GlassDetailRow(stringResource(R.string.profile_dob), it, isDark) }
            // Gender is shown as extracted, so its value is not translated even though its label
            // is.
            extractedData.gender?.let { GlassDetailRow(stringResource(R.string.profile_gender), it, isDark) }
        }
    }
}
