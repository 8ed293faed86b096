/*
 * Flat record of one appointment with the doctor's names copied in; date and status stay raw
 * strings.
 */
package com.mibetia.sehatech.domain.model

data class Appointment(
    val id: String, val profileId: String, val doctorId: String,
    val doctorFirstName: String, val doctorLastName: String,
    val appointmentDatetime: String, val notes: String?,
    val location: String?, val status: String
)
