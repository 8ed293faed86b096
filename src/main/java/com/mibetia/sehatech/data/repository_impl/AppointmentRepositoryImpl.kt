/*
 * Reads and writes a profile's appointments in the Supabase "appointments" table through
 * Postgrest, and turns rows into domain Appointment objects. Each operation wraps its client call
 * in try/catch and returns a Result, so exceptions reach callers as failures instead of being
 * thrown. Reads join the related doctors row to fill in doctor names. Inserts ask the server to
 * send back the created row so its generated id can be used.
 */
package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.data.model.AppointmentDto
import com.mibetia.sehatech.domain.model.Appointment
import com.mibetia.sehatech.domain.repository.AppointmentRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import javax.inject.Inject

class AppointmentRepositoryImpl @Inject constructor(
    private val supabase: SupabaseClient
) : AppointmentRepository {

    override suspend fun getAppointments(profileId: String): Result<List<Appointment>> {
        return try {
            val dtos = supabase.postgrest["appointments"]
                .select(Columns.raw("*, doctors(*)")) {
                    filter { eq("profile_id", profileId) }
                }
                .decodeList<AppointmentDto>()
                
            // Sorting compares appointmentDatetime as a string, so the order is chronological only
            // when every value uses one sortable format such as ISO-8601.
            val mapped = dtos.map { dto ->
                val doctorFirstName = dto.doctor?.firstName ?: "Unknown"
                val doctorLastName = dto.doctor?.lastName ?: "Doctor"
                
                // A row without an id maps to an empty-string id.
                Appointment(
                    id = dto.id ?: "",
                    profileId = dto.profileId,
                    doctorId = dto.doctorId,
                    doctorFirstName = doctorFirstName,
                    doctorLastName = doctorLastName,
                    appointmentDatetime = dto.appointmentDatetime,
                    notes = dto.notes,
                    location = dto.location,
                    status = dto.status
                )
            }.sortedBy { it.appointmentDatetime } // Ascending chronologically

            Result.success(mapped)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun addAppointment(
        profileId: String,
        doctorId: String,
        appointmentDatetime: String,
        notes: String?,
        location: String?
    ): Result<Appointment> {
        return try {
            val dto = AppointmentDto(
                profileId = profileId,
                doctorId = doctorId,
                appointmentDatetime = appointmentDatetime,
                notes = notes,
                location = location
            )
            val inserted = supabase.postgrest["appointments"]
                .insert(dto) {
                    // select() makes the insert return the stored row, which decodeSingle needs in
                    // order to read the generated id.
                    select()
                }
                .decodeSingle<AppointmentDto>()
                
            // Only the id comes from the returned row; the other fields repeat the arguments, and
            // status is set to "scheduled" here.
            val mapped = Appointment(
                id = inserted.id ?: "",
                profileId = profileId,
                doctorId = doctorId,
                doctorFirstName = "Doctor", // placeholder
                doctorLastName = "",
                appointmentDatetime = appointmentDatetime,
                notes = notes,
                location = location,
                status = "scheduled"
            )
            Result.success(mapped)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateAppointment(
        appointmentId: String,
        doctorId: String,
        appointmentDatetime: String,
        notes: String?,
        location: String?
    ): Result<Unit> {
        return try {
            // Passing null notes or location writes null to those columns rather than leaving them
            // unchanged.
            supabase.postgrest["appointments"].update({
                set("doctor_id", doctorId)
                set("appointment_datetime", appointmentDatetime)
                set("notes", notes)
                set("location", location)
            }) {
                // The id filter limits the update to one row; if no row matches, nothing changes
                // and success is still returned.
                filter { eq("id", appointmentId) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun deleteAppointment(appointmentId: String): Result<Unit> {
        return try {
            supabase.postgrest["appointments"].delete {
                // As with update, a missing id deletes nothing and still yields success.
                filter { eq("id", appointmentId) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
