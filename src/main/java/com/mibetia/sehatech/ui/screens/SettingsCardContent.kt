/*
 * Shows a language card with two rows, Arabic on top and French below, separated by a thin line.
 * The isFrench flag marks one row as selected: Arabic when it is false, French when it is true.
 * Tapping a row calls AppCompatDelegate.setApplicationLocales with "ar" or "fr", which changes the
 * locale for the whole app. The isDark value is only passed on to each row.
 */
package com.mibetia.sehatech.ui.screens

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import com.mibetia.sehatech.R

/**
 * Contenu de la card Langue (2 lignes séparées par un trait).
 */
internal class SettingsCardContent(
    private val isFrench: Boolean,
    private val isDark: Boolean,
    private val dividerColor: Color,
) {
    /**
     * Content is an extension on ColumnScope, so it can only be called inside a Column's content
     * lambda. It adds its own nested Column there.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Arabe d'abord
            LanguageRow(
                label    = stringResource(R.string.settings_lang_ar),
                selected = !isFrench,
                isDark   = isDark,
                onClick  = { AppCompatDelegate.setApplicationLocales(
                    LocaleListCompat.forLanguageTags("ar")) }
            )
            // The divider has 16dp padding on each side, so it is narrower than the rows. It is
            // 1dp high and filled with dividerColor.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(1.dp)
                    .background(dividerColor)
            )
            // Français en dessous
            LanguageRow(
                label    = stringResource(R.string.settings_lang_fr),
                selected = isFrench,
                isDark   = isDark,
                onClick  = { AppCompatDelegate.setApplicationLocales(
                    LocaleListCompat.forLanguageTags("fr")) }
            )
        }
    }
}
