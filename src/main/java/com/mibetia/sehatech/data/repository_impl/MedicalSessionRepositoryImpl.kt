/*
 * Reads, adds, links and deletes a patient's medical-session records and their documents through a
 * Supabase client, using Postgrest tables for rows and the "medical_documents" storage bucket for
 * file contents. A document lives in two places: an object in the bucket and a medical_documents
 * row that points to it by storage object id, joined to a session through
 * medical_sessions_documents. Upload writes the file, then reads its object id back, then inserts
 * the rows in that order. URL lookup goes the other way, from object id to a path in the bucket.
 * Every public method catches exceptions and returns them as Result.failure instead of throwing.
 */
package com.mibetia.sehatech.data.repository_impl

import android.util.Log

import com.mibetia.sehatech.data.model.MedicalDocumentDto
import com.mibetia.sehatech.data.model.MedicalDocumentInsertDto
import com.mibetia.sehatech.data.model.MedicalSessionWithDoctorDto
import com.mibetia.sehatech.data.model.SessionDocumentInsertDto
import com.mibetia.sehatech.data.model.SessionDocumentJoinDto
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.BucketApi
import io.github.jan.supabase.storage.storage

import javax.inject.Inject

import kotlin.time.Duration.Companion.hours

class MedicalSessionRepositoryImpl @Inject constructor(
    private val supabase: SupabaseClient
) : MedicalSessionRepository {

    /**
     * Embeds each session's doctor and that doctor's specialties in one query, limited to the
     * given profile and ordered newest first by created_at.
     */
    override suspend fun getSessions(profileId: String): Result<List<MedicalSessionWithDoctorDto>> {
        return try {
            val result = supabase.postgrest["medical_sessions"]
                .select(
                    columns = Columns.raw(
                        "id, profile_id, doctor_id, notes, created_at, " +
                        "doctors(id, first_name, last_name, doctor_specialties(id, specialty_name))"
                    )
                ) {
                    filter {
                        eq("profile_id", profileId)
                    }
                    order("created_at", Order.DESCENDING)
                }.decodeList<MedicalSessionWithDoctorDto>()
            Result.success(result)
        } catch (e: Exception) {
            Log.e("SessionRepo", "getSessions FAILED: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Returns the join rows for one session, each with its medical_documents row embedded; no
     * ordering is requested, so rows come back in whatever order the server gives.
     */
    override suspend fun getSessionDocuments(sessionId: String): Result<List<SessionDocumentJoinDto>> {
        return try {
            val result = supabase.postgrest["medical_sessions_documents"]
                .select(
                    columns = Columns.raw(
                        "id, session_id, document_id, is_uploaded_by_doctor, " +
                        "medical_documents(id, profile_id, uploaded_by, storage_object_id, category, notes, uploaded_at)"
                    )
                ) {
                    filter {
                        eq("session_id", sessionId)
                    }
                }.decodeList<SessionDocumentJoinDto>()
            Result.success(result)
        } catch (e: Exception) {
            Log.e("SessionRepo", "getSessionDocuments FAILED: ${e.message}", e)
            Result.failure(e)
        }
    }

    override suspend fun uploadDocument(
        sessionId: String,
        profileId: String,
        userId: String,
        category: String,
        notes: String,
        fileBytes: ByteArray,
        fileName: String
    ): Result<Unit> {
        return try {
            Log.d("SessionRepo", "Uploading: $fileName for session=$sessionId")
            
            // 1. Upload to Supabase Storage under patient_uploads/{profileId}/
            val storagePath = "patient_uploads/$profileId/${System.currentTimeMillis()}_$fileName"

            val bucket = supabase.storage.from("medical_documents")
            bucket.upload(path = storagePath, data = fileBytes) {
                // With upsert off, an upload to a path that already exists fails rather than
                // replacing the stored file, and that failure reaches the catch below.
                upsert = false
            }

            // 2. Fetch the ID of the uploaded object via the Storage API list()
            val pathParts = storagePath.split("/")
            val folderPath = "patient_uploads/$profileId"
            // The object id is read back by listing the folder and matching the timestamped name,
            // not taken from the upload result. The listing searches for that name, so the file is
            // found however many the folder holds.
            val fileNameWithTimestamp = pathParts.last()
            val files = bucket.list(folderPath) { search = fileNameWithTimestamp }
                
            // The listing search can also return names that only contain the searched text, so the
            // exact name is matched here.
            val uploadedFile = files.find { it.name == fileNameWithTimestamp }
            
            if (uploadedFile == null) {
                throw Exception("Could not find uploaded storage object via API")
            }
            val storageObjectId = uploadedFile.id ?: throw Exception("Storage object ID is null")

            // 3. Create document record in medical_documents table
            val insertDoc = MedicalDocumentInsertDto(
                profileId = profileId,
                uploadedBy = userId,
                storageObjectId = storageObjectId,
                category = category,
                notes = notes
            )
            // select() makes the insert return the new row, which supplies the generated document
            // id for the join row; if no row comes back, first() throws and the call fails.
            val newDoc = supabase.postgrest["medical_documents"]
                .insert(listOf(insertDoc)) { select() }
                .decodeList<MedicalDocumentDto>()
                .first()

            // 4. Create join record in medical_sessions_documents
            supabase.postgrest["medical_sessions_documents"]
                .insert(listOf(SessionDocumentInsertDto(
                    sessionId = sessionId,
                    documentId = newDoc.id,
                    isUploadedByDoctor = false
                )))

            Log.d("SessionRepo", "Upload SUCCESS")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("SessionRepo", "Upload FAILED: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Finds where the object with this id sits in the bucket, trying the likeliest folders first,
     * and returns a signed URL for it.
     */
    override suspend fun getDocumentUrl(
        storageObjectId: String,
        profileId: String,
        isFromDoctor: Boolean,
        doctorId: String?
    ): Result<String> {
        return try {
            val bucket = supabase.storage.from("medical_documents")
            // 1. Check patient_uploads/{profileId}/
            var documentPath = searchFolder(bucket, storageObjectId, "patient_uploads/$profileId")

            // 2. Check doctor_uploads/
            if (documentPath == null) {
                documentPath = searchFolder(bucket, storageObjectId, "doctor_uploads")
            }

            // 3. Check doctor_uploads/{doctorId}/
            if (documentPath == null) {
                documentPath = searchFolder(bucket, storageObjectId, "doctor_uploads/$doctorId")
            }

            // 4. Deep search: scan all root folders for this ID
            if (documentPath == null) {
                Log.d("DocumentSearch", "Doing deep search for $storageObjectId...")
                try {
                    // Lists the bucket root, then for each entry tries that name as a folder and
                    // also as a subfolder of patient_uploads.
                    val topLevel = bucket.list("")
                    for (folder in topLevel) {
                        val name = folder.name
                        documentPath = searchFolder(bucket, storageObjectId, name) 
                            ?: searchFolder(bucket, storageObjectId, "patient_uploads/$name")
                        if (documentPath != null) break
                    }
                } catch (e: Exception) {
                    // A failed deep search is only logged, so documentPath stays null and the
                    // not-found exception below becomes the result.
                    Log.e("DocumentSearch", "Deep search failed: ${e.message}")
                }
            }

            if (documentPath != null) {
                // The signed URL stops working one hour after it is created.
                return Result.success(bucket.createSignedUrl(documentPath, 1.hours))
            } else {
                throw Exception("تعذر إيجاد مسار الملف في سيرفر التخزين (قد يكون محذوفاً)")
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Returns "folder/name" of the object with the given id in the folder, or null if absent or on error
    private suspend fun searchFolder(bucket: BucketApi, id: String, folder: String): String? {
        // Any error while listing yields null, so getDocumentUrl moves on to the next folder
        // instead of failing.
        return try {
            var files = bucket.list(folder)
            var listed = 0
            // A full page (the list's default of 100 entries) may have more after it, so the
            // folder is read page by page until the id turns up or a page comes back short.
            while (files.size == 100 && files.none { it.id == id }) {
                listed += files.size
                files = bucket.list(folder) { offset = listed }
            }
            files.find { it.id == id }?.let { "$folder/${it.name}" }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only the medical_documents row is deleted here; this method does not remove the object from
     * the storage bucket.
     */
    override suspend fun deleteDocument(documentId: String): Result<Unit> {
        return try {
            // Make sure the document exists before deleting it
            val doc = supabase.postgrest["medical_documents"]
                .select {
                    filter {
                        eq("id", documentId)
                    }
                }
                .decodeList<MedicalDocumentDto>()
                .firstOrNull() ?: throw Exception("تعذر إيجاد الوثيقة")

            supabase.postgrest["medical_documents"]
                .delete {
                    filter {
                        eq("id", documentId)
                    }
                }

            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("SessionRepo", "deleteDocument failed: ${e.message}", e)
            Result.failure(e)
        }
    }
}
