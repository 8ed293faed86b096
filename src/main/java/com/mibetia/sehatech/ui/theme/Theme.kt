/*
 * Wraps content in MaterialTheme using AppTypography and a light or dark scheme built from the
 * palette. darkTheme follows the system setting unless a caller passes it.
 */
package com.mibetia.sehatech.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Both schemes share primary, secondary and error. Only background, surface and their on-colours
 * differ, and every other role keeps Material 3's default.
 */
private val LightColors = lightColorScheme(
    primary = BrandGreen,
    secondary = BrandBlue,
    error = BrandRed,
    background = BackgroundLight,
    surface = SurfaceLight,
    onBackground = TextPrimaryLight,
    onSurface = TextPrimaryLight
)

private val DarkColors = darkColorScheme(
    primary = BrandGreen,
    secondary = BrandBlue,
    error = BrandRed,
    background = BackgroundDark,
    surface = SurfaceDark,
    onBackground = TextPrimaryDark,
    onSurface = TextPrimaryDark
)

@Composable
fun SehatechTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = AppTypography,
        content = content
    )
}
