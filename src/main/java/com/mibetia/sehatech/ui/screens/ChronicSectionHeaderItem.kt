/*
 * Renders the chronic diseases section header inside a lazy list item, with an 8 dp gap above a
 * GlassSectionHeader titled from a string resource.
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

/** Lazy list item content for the chronic diseases section header. */
@Composable
internal fun LazyItemScope.ChronicSectionHeaderItem(isDark: Boolean) {
    // The gap comes before the header and separates it from the item above.
    Spacer(Modifier.height(8.dp))
    GlassSectionHeader(stringResource(R.string.profile_chronic_section), isDark)
}
