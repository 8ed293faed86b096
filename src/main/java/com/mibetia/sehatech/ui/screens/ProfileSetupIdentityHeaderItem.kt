/*
 * Draws the identity section's title as one lazy-list item: an 8 dp gap, then the shared glass
 * section header styled for light or dark.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibetia.sehatech.R

/**
 * Identity section header.
 */

@Composable
fun LazyItemScope.ProfileSetupIdentityHeaderItem(isDark: Boolean) {
    // The gap sits inside the same lazy item, so it moves with the header.
    Spacer(modifier = Modifier.height(8.dp))
    // The title text comes from string resources, so it follows the app's language.
    GlassSectionHeader(stringResource(R.string.profile_identity_section), isDark)
}
