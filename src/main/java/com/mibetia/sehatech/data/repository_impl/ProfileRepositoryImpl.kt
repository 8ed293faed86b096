/*
 * Profile data is read and written through a Supabase client: rows in the profiles table, the
 * willayas and chronic_diseases lookup lists, a profile's chronic disease links, and avatar images
 * in the avatars storage bucket. Every method wraps its calls in try/catch, prints the stack trace
 * and returns any Exception as Result.failure, so callers branch on the Result. Profile reads and
 * updates filter on user_id together with is_dependent = false, so they reach only the account
 * holder's own row.
 */
package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.data.model.ChronicDisease
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.data.model.ProfileChronicDisease
import com.mibetia.sehatech.data.model.ProfileUpdate
import com.mibetia.sehatech.data.model.Willaya
import com.mibetia.sehatech.domain.repository.ProfileRepository

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage

import javax.inject.Inject

/**
 * Holds only the injected client, so each call goes straight to the backend with no caching.
 */
class ProfileRepositoryImpl @Inject constructor(
    private val supabaseClient: SupabaseClient
) : ProfileRepository {
    override suspend fun createProfile(profile: Profile): Result<Unit> {
        return try {
            supabaseClient.postgrest["profiles"].insert(profile)
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun updateProfile(profile: Profile): Result<Unit> {
        return try {
            // Only these fields go in the update body. The user_id is used solely in the filter
            // below.
            val updateData = ProfileUpdate(
                firstName = profile.firstName,
                lastName = profile.lastName,
                dateOfBirth = profile.dateOfBirth,
                gender = profile.gender,
                bloodType = profile.bloodType,
                heightCm = profile.heightCm,
                weightKg = profile.weightKg,
                nin = profile.nin,
                avatarUrl = profile.avatarUrl,
                phone = profile.phone
            )
            // Children's profiles share the user_id, so only the user's own profile is matched.
            supabaseClient.postgrest["profiles"].update(updateData) {
                filter {
                    eq("user_id", profile.userId)
                    eq("is_dependent", false)
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun getProfile(userId: String): Result<Profile> {
        return try {
            val profiles = supabaseClient.postgrest["profiles"]
                .select {
                    filter {
                        eq("user_id", userId)
                        eq("is_dependent", false)
                    }
                }
                .decodeList<Profile>()
            // If several non-dependent rows match, the first returned is used. No match gives a
            // "Profile not found" failure, distinct from a request failure caught below.
            profiles.firstOrNull()?.let {
                Result.success(it)
            } ?: Result.failure(Exception("Profile not found"))
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun checkProfileExists(userId: String): Result<Boolean> {
        return try {
            val profiles = supabaseClient.postgrest["profiles"]
                .select {
                    filter {
                        eq("user_id", userId)
                        eq("is_dependent", false)
                    }
                }
                .decodeList<Profile>()
            // Full rows are decoded just to count them. An empty list yields success(false), so
            // false means no row rather than an error.
            Result.success(profiles.isNotEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun getWillayas(): Result<List<Willaya>> {
        return try {
            val willayas = supabaseClient.postgrest["willayas"]
                .select()
                .decodeList<Willaya>()
                .sortedBy { it.id }
            Result.success(willayas)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun getChronicDiseases(): Result<List<ChronicDisease>> {
        return try {
            val diseases = supabaseClient.postgrest["chronic_diseases"]
                .select()
                .decodeList<ChronicDisease>()
                .sortedBy { it.diseaseName }
            Result.success(diseases)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * Replaces the whole set of links: the delete and the insert are separate requests. If the
     * insert fails, the old links are already gone and a failure is returned.
     */
    override suspend fun saveProfileChronicDiseases(
        profileId: String,
        diseaseIds: List<String>,
        notesByDiseaseId: Map<String, String?>
    ): Result<Unit> {
        return try {
            // Delete old associations
            supabaseClient.postgrest["profile_chronic_diseases"]
                .delete {
                    filter { eq("profile_id", profileId) }
                }

            // Insert new associations (one per selected disease)
            val records = diseaseIds.map { diseaseId ->
                val note = notesByDiseaseId[diseaseId]
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }

                // Notes are trimmed and blank ones become null. For example, "  ok " becomes "ok",
                // "   " becomes null, and an id missing from the map also gives null.
                ProfileChronicDisease(
                    profileId = profileId,
                    chronicDiseaseId = diseaseId,
                    notes = note
                )
            }

            // With an empty diseaseIds list only the delete runs, which clears every link for the
            // profile.
            if (records.isNotEmpty()) {
                supabaseClient.postgrest["profile_chronic_diseases"]
                    .insert(records)
            }

            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun uploadAvatar(userId: String, bytes: ByteArray): Result<String> {
        return try {
            val bucket = supabaseClient.storage["avatars"]
            // The millisecond timestamp gives each upload a new path such as
            // "u1/avatar_<millis>.jpg", so earlier files stay in the bucket. Upsert only matters
            // on a same-path clash.
            val fileName = "$userId/avatar_${System.currentTimeMillis()}.jpg"

            bucket.upload(fileName, bytes) {
                upsert = true
            }

            // The public URL is built from the bucket and path and returned as the result.
            val publicUrl = bucket.publicUrl(fileName)
            Result.success(publicUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }
}
