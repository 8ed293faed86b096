/*
 * Holds the fields for inserting one session–document link row, serialized under snake_case column
 * names.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike SessionDocumentJoinDto, it sends no id and no nested document, and isUploadedByDoctor has
 * no default.
 */
@Serializable
data class SessionDocumentInsertDto(
    @SerialName("session_id") val sessionId: String,
    @SerialName("document_id") val documentId: String,
    @SerialName("is_uploaded_by_doctor") val isUploadedByDoctor: Boolean
)
