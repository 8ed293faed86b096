/*
 * Wraps the doctor's hero content in a full-width card with 20 dp rounded corners, filled with the
 * hero color the caller passes in.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.domain.model.Doctor

/**
 * As a LazyItemScope extension, it can only be called from inside a lazy list item block.
 */
@Composable
fun LazyItemScope.DoctorHeroHeader(
    heroColor: Color,
    doctorName: String,
    doctor: Doctor,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = heroColor),
    ) {
        // The displayed name comes from the caller's doctorName and is not derived here from
        // doctor.
        DoctorDetailsHeroContent(fullName = doctorName, doctor = doctor)
    }
}
