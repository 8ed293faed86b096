/*
 * Holds the serializable fields for creating a medical document record: the same keys as
 * MedicalDocumentDto, minus id and uploaded_at.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MedicalDocumentInsertDto(
    @SerialName("profile_id") val profileId: String,
    @SerialName("uploaded_by") val uploadedBy: String,
    @SerialName("storage_object_id") val storageObjectId: String,
    val category: String,
    val notes: String? = null,
)
