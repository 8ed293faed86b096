/*
 * Reads and writes vaccination records through the Supabase Postgrest client, and every method
 * wraps its outcome in a Result so callers receive caught exceptions as failure values. The
 * vaccinations table is read as the full schedule, while child_vaccinations holds per-child rows
 * matched on child_id and vaccination_id. Marking one vaccination complete first looks for a
 * matching row and then updates or inserts; undo deletes the matching rows; batch marking inserts
 * all rows in one request. No state is kept between calls apart from the injected client.
 */
package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.data.model.ChildVaccinationDto
import com.mibetia.sehatech.data.model.ChildVaccinationInsertDto
import com.mibetia.sehatech.data.model.VaccinationDto
import com.mibetia.sehatech.domain.repository.VaccinationRepository

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

import javax.inject.Inject

class VaccinationRepositoryImpl @Inject constructor(
    private val supabase: SupabaseClient
) : VaccinationRepository {

    override suspend fun getAllVaccinations(): Result<List<VaccinationDto>> {
        return try {
            // The query asks for no order, so sorting happens on the client after the whole table
            // is decoded, giving rows in ascending ageInDays.
            val vacs = supabase.postgrest["vaccinations"]
                .select()
                .decodeList<VaccinationDto>()
                .sortedBy { it.ageInDays }
            Result.success(vacs)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun getChildVaccinations(childId: String): Result<List<ChildVaccinationDto>> {
        return try {
            val vacs = supabase.postgrest["child_vaccinations"]
                .select {
                    filter {
                        // Only this child's rows come back, so a child with no records yields an
                        // empty list rather than a failure.
                        eq("child_id", childId)
                    }
                }
                .decodeList<ChildVaccinationDto>()
            Result.success(vacs)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun markVaccinationCompleted(childId: String, vaccinationId: String): Result<Unit> {
        return try {
            android.util.Log.d("VaccinationRepo", "START markCompleted: childId=$childId, vaccinationId=$vaccinationId")

            // The lookup on both keys decides below whether this call updates existing rows or
            // inserts a new one.
            val existing = supabase.postgrest["child_vaccinations"]
                .select {
                    filter {
                        eq("child_id", childId)
                        eq("vaccination_id", vaccinationId)
                    }
                }
                .decodeList<ChildVaccinationDto>()

            if (existing.isNotEmpty()) {
                // Only the first matching id is logged, but the update filters on the same two
                // keys and so changes the status of every matching row.
                android.util.Log.d("VaccinationRepo", "Row exists (${existing.first().id}), updating status")
                supabase.postgrest["child_vaccinations"]
                    .update(
                        { set("status", "completed") }
                    ) {
                        filter {
                            eq("child_id", childId)
                            eq("vaccination_id", vaccinationId)
                        }
                    }
            } else {
                android.util.Log.d("VaccinationRepo", "No existing row, inserting new")
                // This branch runs only when the lookup found nothing, so the new row is created
                // directly with completed status.
                supabase.postgrest["child_vaccinations"]
                    .insert(
                        ChildVaccinationInsertDto(
                            childId = childId,
                            vaccinationId = vaccinationId,
                            status = "completed"
                        )
                    )
            }

            android.util.Log.d("VaccinationRepo", "SUCCESS")
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("VaccinationRepo", "FAILED: ${e.message}", e)
            Result.failure(e)
        }
    }

    override suspend fun undoVaccination(childId: String, vaccinationId: String): Result<Unit> {
        return try {
            // Undo removes the matching rows instead of changing their status, so afterwards the
            // child has no record for this vaccination.
            supabase.postgrest["child_vaccinations"]
                .delete {
                    filter {
                        eq("child_id", childId)
                        eq("vaccination_id", vaccinationId)
                    }
                }
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("VaccinationRepo", "Undo FAILED: ${e.message}", e)
            Result.failure(e)
        }
    }

    override suspend fun batchMarkVaccinations(childId: String, vaccinationIds: List<String>): Result<Unit> {
        return try {
            android.util.Log.d("VaccinationRepo", "BATCH: childId=$childId, count=${vaccinationIds.size}")

            // Each id becomes a completed insert row, and unlike markVaccinationCompleted no
            // lookup for existing rows is made first.
            val items = vaccinationIds.map { vaccinationId ->
                ChildVaccinationInsertDto(
                    childId = childId,
                    vaccinationId = vaccinationId,
                    status = "completed"
                )
            }

            // All rows go in a single insert call, so any error is reported as one Result.failure
            // for the whole batch.
            supabase.postgrest["child_vaccinations"]
                .insert(items)

            android.util.Log.d("VaccinationRepo", "BATCH complete")
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("VaccinationRepo", "BATCH FAILED: ${e.message}", e)
            Result.failure(e)
        }
    }
}
