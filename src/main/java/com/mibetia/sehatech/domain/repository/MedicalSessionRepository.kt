/*
 * Declares access to a profile's medical sessions and their documents: listing, fetching a URL,
 * uploading and deleting. Its results use data-layer DTO types rather than domain models.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.data.model.MedicalSessionWithDoctorDto
import com.mibetia.sehatech.data.model.SessionDocumentJoinDto

interface MedicalSessionRepository {
    suspend fun getSessions(profileId: String): Result<List<MedicalSessionWithDoctorDto>>
    suspend fun getSessionDocuments(sessionId: String): Result<List<SessionDocumentJoinDto>>
    /**
     * Resolves a storage object id to a String URL; isFromDoctor and the optional doctorId say
     * whether the document came from a doctor.
     */
    suspend fun getDocumentUrl(storageObjectId: String, profileId: String, isFromDoctor: Boolean, doctorId: String? = null): Result<String>
    /**
     * Uploads raw bytes with a file name, category and notes; success carries no value.
     */
    suspend fun uploadDocument(
        sessionId: String,
        profileId: String,
        userId: String,
        category: String,
        notes: String,
        fileBytes: ByteArray,
        fileName: String
    ): Result<Unit>
    suspend fun deleteDocument(documentId: String): Result<Unit>
}
