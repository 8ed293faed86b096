package com.mibetia.sehatech.ui.theme

// The same colours under the names the other screen version uses. They live in their own file
// so their JVM getters do not clash with Color.kt's (getBrandGreen for both spellings).
val brandGreen = BrandGreen
val brandBlue = BrandBlue
val brandRed = BrandRed
val brandTeal = BrandTeal
val verifiedBlue = VerifiedBlue
val backgroundDark = BackgroundDark
val surfaceDark = SurfaceDark
val surfaceLight = SurfaceLight
