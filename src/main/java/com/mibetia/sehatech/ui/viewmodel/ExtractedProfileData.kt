/*
 * Carries five optional identity fields, any of which may be null.
 */
package com.mibetia.sehatech.ui.viewmodel

data class ExtractedProfileData(
    val nin: String?,
    val firstName: String?,
    val lastName: String?,
    val gender: String?,
    val dob: String?
)
