/*
 * Declares suspend operations to list, add, update and delete a profile's appointments, each
 * wrapping its outcome in a Result.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.domain.model.Appointment

interface AppointmentRepository {
    suspend fun getAppointments(profileId: String): Result<List<Appointment>>
    /**
     * The date-time is passed as a String, so its format is set by the implementation; only notes
     * and location may be null.
     */
    suspend fun addAppointment(
        profileId: String,
        doctorId: String,
        appointmentDatetime: String,
        notes: String?,
        location: String?
    ): Result<Appointment>
    /**
     * Keyed by appointment id and yields no value on success, unlike addAppointment.
     */
    suspend fun updateAppointment(
        appointmentId: String,
        doctorId: String,
        appointmentDatetime: String,
        notes: String?,
        location: String?
    ): Result<Unit>
    suspend fun deleteAppointment(appointmentId: String): Result<Unit>
}
