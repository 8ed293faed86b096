/*
 * Reads doctors and doctor specialties from Supabase tables through Postgrest and turns the
 * decoded DTO rows into domain models. The doctor queries embed the related doctor_specialties and
 * medical_centers rows in the same request, so the specialty and center names arrive with each
 * doctor. Every method catches any exception and returns it as Result.failure instead of throwing,
 * so callers must check the Result.
 */
package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.data.model.DoctorDto
import com.mibetia.sehatech.data.model.SpecialtyDto
import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.domain.model.DoctorSpecialty
import com.mibetia.sehatech.domain.repository.DoctorRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import javax.inject.Inject

class DoctorRepositoryImpl @Inject constructor(
    private val supabase: SupabaseClient
) : DoctorRepository {
    
    override suspend fun searchDoctors(
        query: String,
        specialtyId: String?,
        willayaId: Int?
    ): Result<List<Doctor>> {
        return try {
            // An inner join is needed so that filtering on the center's willaya drops doctors without a match
            val joinedCenter = if (willayaId != null) "medical_centers!inner(id, name, willaya_id)" else "medical_centers(id, name)"
            val response = supabase.postgrest["doctors"]
                .select(Columns.raw("*, doctor_specialties(id, specialty_name), $joinedCenter")) {
                    filter {
                        // The match is a case-insensitive substring on first name only: for query
                        // "ami" the pattern is "%ami%". A blank or whitespace-only query adds no
                        // filter, so all doctors are returned, subject to the other filters.
                        if (!query.isBlank()) ilike("first_name", "%$query%")
                        if (specialtyId != null) eq("specialty_id", specialtyId)
                        // This filter targets a column of the embedded table, so it relies on the
                        // inner join chosen above.
                        if (willayaId != null) eq("medical_centers.willaya_id", willayaId)
                    }
                }.decodeList<DoctorDto>()
            
            // The same field mapping is repeated in getDoctorById, so a new Doctor field must be
            // added in both places.
            Result.success(response.map { dto ->
                Doctor(
                    id = dto.id,
                    firstName = dto.firstName,
                    lastName = dto.lastName,
                    specialtyId = dto.specialtyId,
                    avatarUrl = dto.avatarUrl,
                    phone = dto.phone,
                    licenseNumber = dto.licenseNumber,
                    isVerified = dto.isVerified,
                    latitude = dto.latitude,
                    longitude = dto.longitude,
                    specialtyName = dto.specialty?.name,
                    medicalCenterName = dto.center?.name
                )
            })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun getDoctorById(id: String): Result<Doctor> {
        return try {
            // The trailing first() throws when no row has this id, and the catch turns that into
            // Result.failure rather than a null doctor.
            val dto = supabase.postgrest["doctors"]
                .select(Columns.raw("*, doctor_specialties(id, specialty_name), medical_centers(id, name)")) {
                    filter { eq("id", id) }
                }.decodeList<DoctorDto>().first()
            
            Result.success(Doctor(
                id = dto.id,
                firstName = dto.firstName,
                lastName = dto.lastName,
                specialtyId = dto.specialtyId,
                avatarUrl = dto.avatarUrl,
                phone = dto.phone,
                licenseNumber = dto.licenseNumber,
                isVerified = dto.isVerified,
                latitude = dto.latitude,
                longitude = dto.longitude,
                specialtyName = dto.specialty?.name,
                medicalCenterName = dto.center?.name
            ))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun getSpecialties(): Result<List<DoctorSpecialty>> {
        return try {
            // No filter or order is set, so all specialty rows come back in whatever order the
            // server returns.
            val response = supabase.postgrest["doctor_specialties"]
                .select()
                .decodeList<SpecialtyDto>()
            Result.success(response.map { DoctorSpecialty(it.id, it.name) })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
