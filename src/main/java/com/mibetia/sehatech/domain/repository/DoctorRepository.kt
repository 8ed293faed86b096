/*
 * Declares lookup of doctor specialties and of doctors, either by search or by id.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.domain.model.Doctor
import com.mibetia.sehatech.domain.model.DoctorSpecialty

interface DoctorRepository {
    suspend fun getSpecialties(): Result<List<DoctorSpecialty>>
    /**
     * specialtyId and willayaId default to null, so a call may filter by query alone.
     */
    suspend fun searchDoctors(
        query: String,
        specialtyId: String? = null,
        willayaId: Int? = null
    ): Result<List<Doctor>>
    suspend fun getDoctorById(id: String): Result<Doctor>
}
