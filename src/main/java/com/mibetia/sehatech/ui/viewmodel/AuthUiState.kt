/*
 * Holds the whole authentication screen state as one immutable value. Every flag defaults to false
 * and every optional field to null, so a default instance is idle and unauthenticated.
 */
package com.mibetia.sehatech.ui.viewmodel

/**
 * As a data class, updates come through copy, which keeps every field not named.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val isAuthenticated: Boolean = false,
    val isNewlyAuthenticated: Boolean = false,
    val errorMessage: String? = null,
    val cardScanMode: CardScanMode? = null,
    val extractedProfileData: ExtractedProfileData? = null,
    val isAwaitingOtp: Boolean = false,
    val otpEmail: String? = null,
    val otpSent: Boolean = false,
    val otpError: String? = null,
    val isCardLinkSuccess: Boolean = false,
    val resetEmail: String? = null,
    val resetOtpSent: Boolean = false,
    val resetOtpVerified: Boolean = false,
    val resetComplete: Boolean = false,
    val resetError: String? = null
)
