/*
 * Maps one medical document record to and from JSON via kotlinx.serialization, binding snake_case
 * keys like profile_id to Kotlin properties; notes may be missing and then becomes null.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MedicalDocumentDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("uploaded_by") val uploadedBy: String,
    @SerialName("storage_object_id") val storageObjectId: String,
    val category: String,
    val notes: String? = null,
    @SerialName("uploaded_at") val uploadedAt: String,
)
