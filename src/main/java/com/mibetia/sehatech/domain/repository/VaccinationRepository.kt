/*
 * Declares the vaccination catalog, a child's vaccination records, and marking, undoing or
 * batch-marking completion.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.data.model.ChildVaccinationDto
import com.mibetia.sehatech.data.model.VaccinationDto

interface VaccinationRepository {
    suspend fun getAllVaccinations(): Result<List<VaccinationDto>>
    suspend fun getChildVaccinations(childId: String): Result<List<ChildVaccinationDto>>
    suspend fun markVaccinationCompleted(childId: String, vaccinationId: String): Result<Unit>
    /**
     * Takes the same child and vaccination id pair as markVaccinationCompleted.
     */
    suspend fun undoVaccination(childId: String, vaccinationId: String): Result<Unit>
    /**
     * Takes a list of vaccination ids for one child; success carries no value.
     */
    suspend fun batchMarkVaccinations(childId: String, vaccinationIds: List<String>): Result<Unit>
}
