/*
 * Shows the profile setup subtitle as body-large text inside a lazy list item. It uses light gray
 * when isDark is true and gray otherwise.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.mibetia.sehatech.R

/**
 * isDark is fixed when the object is built, so a theme change needs a new instance.
 */
internal class ProfileSubtitleItem(
    private val isDark: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        Text(
            text = stringResource(R.string.profile_setup_subtitle),
            color = if (isDark) Color.LightGray else Color.Gray,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
