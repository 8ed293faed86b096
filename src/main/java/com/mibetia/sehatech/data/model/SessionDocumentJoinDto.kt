package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Session–document junction ──────────────────────────────────

/**
 * Session–document link row with the related medical document nested under `medical_documents`.
 */
@Serializable
data class SessionDocumentJoinDto(
    val id: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("document_id") val documentId: String,
    @SerialName("is_uploaded_by_doctor") val isUploadedByDoctor: Boolean = true,
    @SerialName("medical_documents") val document: MedicalDocumentDto? = null
)
