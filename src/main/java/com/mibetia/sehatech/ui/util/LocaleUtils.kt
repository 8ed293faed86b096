package com.mibetia.sehatech.ui.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import java.util.Locale

/**
 * The app's chosen language tags; an empty list means the app follows the system, and the
 * system's default locale is read instead.
 */
fun appLanguageTags(): String =
    AppCompatDelegate.getApplicationLocales().toLanguageTags().ifEmpty { Locale.getDefault().toLanguageTag() }

@Composable
fun currentLayoutDirection(): LayoutDirection {
    // Read from the JVM default locale, not from the Compose configuration; only language "ar"
    // yields right-to-left.
    val locale = Locale.getDefault()
    return when (locale.language) {
        "ar" -> LayoutDirection.Rtl
        else -> LayoutDirection.Ltr
    }
}

@Composable
fun LocaleAwareLayout(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalLayoutDirection provides currentLayoutDirection()
    ) {
        content()
    }
}
