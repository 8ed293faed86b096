/*
 * Serializable pair of guardian_id and profile_id, without ChildDto's id and created_at fields.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChildInsertDto(
    val guardian_id: String,
    val profile_id: String
)
