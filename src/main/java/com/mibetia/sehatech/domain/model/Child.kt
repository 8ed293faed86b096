/*
 * Record of a child tied to both a guardian and a profile; the blood type is optional and defaults
 * to null.
 */
package com.mibetia.sehatech.domain.model

data class Child(
    val childId: String,
    val guardianId: String,
    val profileId: String,
    val firstName: String,
    val lastName: String,
    val dateOfBirth: String,
    val gender: String,
    val bloodType: String? = null
)
