/*
 * Draws a 36 dp round green button with a white phone icon. Tapping it opens the device dialer
 * with the given number already filled in.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.theme.BrandGreen

@Composable
fun DoctorDetailsDialButton(phone: String, context: Context) {
    // Keyed on phone and context, so the click lambda is rebuilt only when one of them changes.
    // Otherwise IconButton gets the same onClick on every recomposition.
    val onDial = remember(phone, context) {
        {
            // ACTION_DIAL only fills in the number in the dialer and leaves the call to the user,
            // so no call permission is involved.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // The number is prefixed as it stands, so a phone of 0550 becomes tel:0550.
                data = Uri.parse("tel:$phone")
            }
            context.startActivity(intent)
        }
    }
    IconButton(
        onClick = onDial,
        modifier = Modifier
            .size(36.dp)
            .background(BrandGreen, CircleShape),
    ) {
        Icon(
            imageVector = Icons.Default.Phone,
            contentDescription = stringResource(R.string.doctor_details_call),
            tint = Color.White,
        )
    }
}
