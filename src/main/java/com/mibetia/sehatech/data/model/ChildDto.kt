/*
 * Serializable child record linking guardian_id and profile_id; created_at is null when absent.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChildDto(
    val id: String,
    val guardian_id: String,
    val profile_id: String,
    val created_at: String? = null
)
