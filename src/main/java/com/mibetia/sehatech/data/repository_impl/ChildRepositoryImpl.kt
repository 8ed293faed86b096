/*
 * Reads and writes a guardian's children through Supabase, where each child is a row in the
 * profiles table linked to its guardian by a row in the children table. Listing joins the two
 * tables in one query. Adding inserts the profile, then the link that needs its id. Deleting
 * removes the link, then the profile. Updates touch only the profile, and each method prints any
 * caught exception and returns it as a failed Result instead of throwing.
 */
package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.data.model.ChildDto
import com.mibetia.sehatech.data.model.ChildInsertDto
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.domain.model.Child
import com.mibetia.sehatech.domain.repository.ChildRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import javax.inject.Inject

class ChildRepositoryImpl @Inject constructor(
    private val supabase: SupabaseClient
) : ChildRepository {

    override suspend fun getChildren(guardianProfileId: String): Result<List<Child>> {
        // The profiles!children_profile_id_fkey hint in the select tells PostgREST to embed the
        // profile reached through the profile_id foreign key, so each decoded row carries one
        // nested profile.
        return try {
            // Fetch children with nested profile data
            val results = supabase.from("children")
                .select(Columns.raw("id, guardian_id, profile_id, profiles!children_profile_id_fkey(id, first_name, last_name, date_of_birth, gender, blood_type)")) {
                    filter {
                        // Only links whose guardian_id equals the given profile id are returned,
                        // so an unknown guardian yields an empty list rather than a failure.
                        eq("guardian_id", guardianProfileId)
                    }
                }
                .decodeList<ChildWithProfile>()

            // A profile with no gender is mapped to "male", so Child always receives a gender
            // string.
            val children = results.map { row ->
                Child(
                    childId = row.id, // children.id
                    guardianId = row.guardianId,
                    profileId = row.profileId,
                    firstName = row.profiles.firstName,
                    lastName = row.profiles.lastName,
                    dateOfBirth = row.profiles.dateOfBirth,
                    gender = row.profiles.gender ?: "male",
                    bloodType = row.profiles.bloodType
                )
            }
            Result.success(children)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun addChild(
        guardianProfileId: String,
        userId: String,
        firstName: String,
        lastName: String,
        dateOfBirth: String,
        gender: String
    ): Result<Child> {
        return try {
            // 1. Create Profile
            val newProfile = Profile(
                userId = userId,
                firstName = firstName,
                lastName = lastName,
                isDependent = true,
                dateOfBirth = dateOfBirth,
                gender = gender
            )
            // Calling select() makes the insert return the stored row, which is how the generated
            // profile id is read back.
            val createdProfile = supabase.from("profiles").insert(newProfile) {
                select()
            }.decodeSingle<Profile>()

            // A missing id throws here, and the catch turns it into a failed Result before any
            // children row is written.
            val childProfileId = createdProfile.id ?: throw Exception("Profile creation failed")

            // 2. Link Child
            val newLink = ChildInsertDto(
                guardian_id = guardianProfileId,
                profile_id = childProfileId
            )
            // The link is inserted second because it needs childProfileId from the profile insert.
            val createdChild = supabase.from("children").insert(newLink) {
                select()
            }.decodeSingle<ChildDto>()

            // The Child is built from the arguments rather than re-read, and bloodType is null
            // because this method never sets it.
            Result.success(
                Child(
                    childId = createdChild.id,
                    guardianId = guardianProfileId,
                    profileId = childProfileId,
                    firstName = firstName,
                    lastName = lastName,
                    dateOfBirth = dateOfBirth,
                    gender = gender,
                    bloodType = null
                )
            )

        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun updateChild(
        profileId: String,
        firstName: String,
        lastName: String,
        dateOfBirth: String,
        gender: String
    ): Result<Unit> {
        return try {
            // Only these four columns change, so blood type and any other profile fields keep
            // their stored values.
            val updateData = mapOf(
                "first_name" to firstName,
                "last_name" to lastName,
                "date_of_birth" to dateOfBirth,
                "gender" to gender
            )
            supabase.from("profiles").update(updateData) {
                // The row is matched by profile id, not by children.id.
                filter { eq("id", profileId) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun deleteChild(childId: String, profileId: String): Result<Unit> {
        return try {
            // Delete from children table
            supabase.from("children").delete {
                // The link row goes first, so children.profile_id no longer points at the profile
                // when it is deleted next.
                filter { eq("id", childId) }
            }
            // Then delete the child's profile
            supabase.from("profiles").delete {
                filter { eq("id", profileId) }
            }
            // Success is reached only after both deletes have returned without throwing.
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }
}
