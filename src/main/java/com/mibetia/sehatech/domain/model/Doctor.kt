/*
 * Immutable doctor record: the id and both names are required, and all fields after avatarUrl
 * default to null or false.
 */
package com.mibetia.sehatech.domain.model

data class Doctor(
    val id: String,
    val firstName: String,
    val lastName: String,
    val specialtyId: String?,
    val avatarUrl: String?,
    val phone: String? = null,
    val licenseNumber: String? = null,
    val isVerified: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val specialtyName: String? = null,
    val medicalCenterName: String? = null,
)
