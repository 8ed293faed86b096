package com.mibetia.sehatech.data.repository_impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when the "profiles" key is missing or null, since it has no default.
 */
@Serializable
private data class ChildWithProfile(
    val id               : String,
    @SerialName("guardian_id") val guardianId: String,
    @SerialName("profile_id")  val profileId : String,
    val profiles         : ProfileSnippet,
)
