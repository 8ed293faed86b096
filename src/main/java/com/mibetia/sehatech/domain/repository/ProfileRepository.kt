/*
 * Declares profile reading, creation and update, avatar upload, the willaya and chronic disease
 * reference lists, and saving a profile's disease selection.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.data.model.ChronicDisease
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.data.model.Willaya

interface ProfileRepository {
    /**
     * Finding no profile is a failure, so a success always carries one.
     */
    suspend fun getProfile(userId: String): Result<Profile>
    /**
     * Yields a Boolean result, unlike getProfile, which fails when no profile exists.
     */
    suspend fun checkProfileExists(userId: String): Result<Boolean>
    suspend fun updateProfile(profile: Profile): Result<Unit>
    suspend fun createProfile(profile: Profile): Result<Unit>
    /**
     * Takes raw image bytes keyed by user id and returns a String on success.
     */
    suspend fun uploadAvatar(userId: String, bytes: ByteArray): Result<String>
    suspend fun getWillayas(): Result<List<Willaya>>
    suspend fun getChronicDiseases(): Result<List<ChronicDisease>>
    /**
     * Notes are keyed by disease id and default to an empty map, so a call may save ids alone; a
     * note value itself may be null.
     */
    suspend fun saveProfileChronicDiseases(
        profileId: String,
        diseaseIds: List<String>,
        notesByDiseaseId: Map<String, String?> = emptyMap()
    ): Result<Unit>
}
