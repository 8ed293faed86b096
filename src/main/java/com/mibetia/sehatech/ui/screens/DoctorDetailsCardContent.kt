/*
 * Draws the header of a doctor card in white over a coloured surface: a circular avatar with an
 * optional verified badge, the full name, the specialty and a row of status chips. It reads only
 * the passed-in `Doctor` and name, keeps no state, and shows or hides each badge and chip from the
 * doctor's fields on every recomposition. The avatar is loaded through Coil's `AsyncImage`, and
 * the chips come from `DoctorMetricChip`.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.theme.VerifiedBlue

// Card content: avatar with verified badge, name, specialty and metric chips.
@Composable
internal fun ColumnScope.DoctorDetailsHeroContent(
    fullName: String,
    doctor: Doctor
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp)
    ) {
        // `BottomEnd` alignment pins the verified badge over the lower-right edge of the 80dp
        // avatar, overlapping it.
        Box(contentAlignment = Alignment.BottomEnd) {
            // Modifiers apply in order: the translucent ring and fill are drawn first, then `clip`
            // crops only the child image to the circle.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(80.dp)
                    .border(
                        width = 3.dp,
                        color = Color.White.copy(alpha = 0.4f),
                        shape = CircleShape
                    )
                    .background(Color.White.copy(alpha = 0.2f), CircleShape)
                    .clip(CircleShape)
            ) {
                // When `avatarUrl` is null, Coil is given the bundled drawable resource instead,
                // so a placeholder face always shows.
                AsyncImage(
                    model = doctor.avatarUrl ?: R.drawable.test_avatar,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }

            if (doctor.isVerified) {
                // White fill, then 2dp padding, then the blue fill gives a 20dp blue disc inside a
                // 2dp white rim within the 24dp badge.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(24.dp)
                        .background(Color.White, CircleShape)
                        .padding(2.dp)
                        .background(VerifiedBlue, CircleShape)
                ) {
                    // Only this icon carries an accessibility label; the avatar's
                    // `contentDescription` is null.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = stringResource(R.string.doctor_verified),
                        tint = Color.White,
                        modifier = Modifier.size(12.dp)
                    )
                }
            }
        }

        Text(
            text = fullName,
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            color = Color.White
        )
        // Only a null `specialtyName` gets the default text. An empty string is shown as it is,
        // unlike the blank checks on the chips below.
        Text(
            text = doctor.specialtyName ?: stringResource(R.string.doctor_default_specialty),
            style = MaterialTheme.typography.bodyLarge,
            color = Color.White.copy(alpha = 0.85f)
        )

        // Each chip shown takes weight 1f, so shown chips split the width equally. For example,
        // three chips on width W are each (W − 24dp)/3. With no chips the Row still exists, so the
        // Column keeps its 12dp gap above it.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (doctor.isVerified) {
                DoctorMetricChip(
                    stringResource(R.string.doctor_verified_check),
                    Modifier.weight(1f)
                )
            }

            // `isNullOrBlank` treats null, empty and whitespace-only values as absent, so none of
            // these values produces the chip.
            if (!doctor.licenseNumber.isNullOrBlank()) {
                DoctorMetricChip(
                    stringResource(R.string.doctor_licensed),
                    Modifier.weight(1f)
                )
            }

            if (!doctor.medicalCenterName.isNullOrBlank()) {
                DoctorMetricChip(
                    stringResource(R.string.doctor_details_center),
                    Modifier.weight(1f)
                )
            }
        }
    }
}
