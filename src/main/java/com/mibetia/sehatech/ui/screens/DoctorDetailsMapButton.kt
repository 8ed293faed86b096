/*
 * Draws a 36 dp round blue button with a white map icon. Tapping it hands the doctor's coordinates
 * to whatever installed app handles geo URIs.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.ui.theme.BrandBlue

@Composable
fun DoctorDetailsMapButton(doctor: Doctor, context: Context) {
    // Keyed on doctor and context, so the handler is recreated only when one of them stops
    // comparing equal. Otherwise the same lambda is reused across recompositions.
    val onOpenMaps = remember(doctor, context) {
        {
            // Centers the map on the doctor's location and marks it with a pin
            val gmmUri = Uri.parse(
                "geo:${doctor.latitude},${doctor.longitude}" +
                    "?q=${doctor.latitude},${doctor.longitude}",
            )
            // With latitude 36.75 and longitude 3.06, the URI is geo:36.75,3.06?q=36.75,3.06.
            // ACTION_VIEW lets the system choose the app that opens it.
            val intent = Intent(Intent.ACTION_VIEW, gmmUri)
            context.startActivity(intent)
        }
    }
    // Same size and circular shape as the dial button, so the two sit side by side as a matching
    // pair.
    IconButton(
        onClick = onOpenMaps,
        modifier = Modifier
            .size(36.dp)
            .background(BrandBlue, CircleShape),
    ) {
        Icon(
            imageVector = Icons.Default.Map,
            contentDescription = stringResource(R.string.doctor_details_view_map),
            tint = Color.White,
        )
    }
}
