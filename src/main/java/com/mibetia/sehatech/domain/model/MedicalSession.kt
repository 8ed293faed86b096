/*
 * Immutable record of one session, tying a profile id to a doctor id, name and specialty.
 */
package com.mibetia.sehatech.domain.model

data class MedicalSession(
    val id: String,
    val profileId: String,
    val doctorId: String,
    val doctorName: String,
    val doctorSpecialtyId: String?,
    val doctorSpecialtyName: String?,
    val notes: String?,
    val createdAt: String,
)
