package com.mibetia.sehatech.data.repository_impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A children row with its own profile embedded through the profile_id key (each row links to a
 * single profile). Decoding fails when the "profiles" key is missing or null, since it has no
 * default.
 */
@Serializable
internal data class ChildWithProfile(
    val id               : String,
    @SerialName("guardian_id") val guardianId: String,
    @SerialName("profile_id")  val profileId : String,
    val profiles         : ProfileSnippet,
)

/** The columns of the child's profile that getChildren embeds. */
@Serializable
internal data class ProfileSnippet(
    val id: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    val gender: String? = null,
    @SerialName("blood_type") val bloodType: String? = null,
)
