/*
 * Holds the string resource ids and icon used to describe one onboarding page.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingPage(
    val titleRes: Int,

    val descriptionRes: Int,

    val icon: ImageVector
)
