/*
 * Carries the fields that record an uploaded document's path, category and optional notes against
 * a profile and a session.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every serialized key has a leading underscore, and notes is the only nullable field.
 */
@Serializable
data class InsertDocumentRpcRequest(
    @SerialName("_profile_id") val profileId: String,
    @SerialName("_uploaded_by") val uploadedBy: String,
    @SerialName("_file_path") val filePath: String,
    @SerialName("_category") val category: String,
    @SerialName("_notes") val notes: String?,
    @SerialName("_session_id") val sessionId: String,
)
