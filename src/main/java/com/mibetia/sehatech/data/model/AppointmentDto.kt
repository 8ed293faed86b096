/*
 * Maps one appointment record to and from JSON with snake_case field names; id, notes, location
 * and the nested doctor may be absent, and status defaults to scheduled.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppointmentDto(
    val id: String? = null,
    @SerialName("profile_id") val profileId: String,
    @SerialName("doctor_id") val doctorId: String,
    @SerialName("appointment_datetime") val appointmentDatetime: String,
    val notes: String? = null,
    val location: String? = null,
    val status: String = "scheduled",
    @SerialName("doctors") val doctor: DoctorDto? = null
)
