/*
 * Fixed colour palette as top-level constants: brand accents, plus paired dark and light values
 * for backgrounds, surfaces, borders and text. Each is an ARGB literal starting with FF, so all of
 * them are fully opaque.
 */
package com.mibetia.sehatech.ui.theme

import androidx.compose.ui.graphics.Color

// Brand accents; the orbs and cards in the screens draw with the same literals.
val BrandGreen = Color(0xFF10B981)
val BrandBlue = Color(0xFF3B82F6)
val BrandBlueLight = Color(0xFF93C5FD)
val BrandOrange = Color(0xFFE67E22)
val BrandRed = Color(0xFFEF4444)
val BrandTeal = Color(0xFF14B8A6)
val VerifiedBlue = Color(0xFF0EA5E9)

val BackgroundDark = Color(0xFF0F172A)
val BackgroundLight = Color(0xFFF1F5F9)
val SurfaceDark = Color(0xFF1E293B)
val SurfaceDarkElevated = Color(0xFF334155)
val SurfaceLight = Color(0xFFF8FAFC)
/**
 * BorderDark has the same value as SurfaceDarkElevated.
 */
val BorderDark = Color(0xFF334155)
val BorderLight = Color(0xFFE2E8F0)
val TextPrimaryDark = Color(0xFFF8FAFC)
val TextPrimaryLight = Color(0xFF0F172A)
val TextSecondary = Color(0xFF64748B)
val TextSecondaryDark = Color(0xFF94A3B8)
