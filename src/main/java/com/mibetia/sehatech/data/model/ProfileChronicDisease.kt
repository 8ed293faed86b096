/*
 * Links a profile to a chronic disease by their ids, with optional notes.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON lacking a notes key still decodes, because notes defaults to null.
 */
@Serializable
data class ProfileChronicDisease(
    @SerialName("profile_id") val profileId: String,
    @SerialName("chronic_disease_id") val chronicDiseaseId: String,
    val notes: String? = null
)
