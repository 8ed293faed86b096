/*
 * Backs a session-details screen. It reads the session id, doctor name, date and notes from the
 * navigation arguments, then loads the session's documents and splits them into doctor and patient
 * lists. Every action runs in viewModelScope and publishes a changed copy of the single
 * SessionDetailsUiState held in a MutableStateFlow, which is exposed read-only as uiState. Upload
 * and delete both finish by calling loadDocuments again, so the lists are always rebuilt from the
 * repository rather than edited in place. Opening a document first resolves the current user's
 * profile id, then gets a URL that the UI shows until closeDocument clears it.
 */
package com.mibetia.sehatech.ui.viewmodel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.model.SessionDocument
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SessionDetailsViewModel @Inject constructor(
    private val sessionRepository: MedicalSessionRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing navigation argument becomes an empty string rather than an error, and
     * loadDocuments still queries the repository with that value.
     */
    val sessionId: String = savedStateHandle.get<String>("sessionId") ?: ""
    private val doctorName: String = savedStateHandle.get<String>("doctorName") ?: ""
    private val sessionDate: String = savedStateHandle.get<String>("sessionDate") ?: ""
    private val sessionNotes: String = savedStateHandle.get<String>("sessionNotes") ?: ""

    /**
     * _uiState must be declared before the init block, because Kotlin runs property initializers
     * and init blocks in source order.
     */
    private val _uiState = MutableStateFlow(SessionDetailsUiState())
    val uiState: StateFlow<SessionDetailsUiState> = _uiState.asStateFlow()

    init {
        // The header fields are copied into state before the first load, so the screen can show
        // them while documents are still loading.
        _uiState.value = _uiState.value.copy(
            sessionId = sessionId,
            doctorName = doctorName,
            sessionDate = sessionDate,
            notes = sessionNotes
        )
        loadDocuments()
    }

    fun loadDocuments() {
        viewModelScope.launch {
            // A previous error is cleared at the start of each load, so a successful reload also
            // removes an old message.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                // getOrThrow turns a failed Result into an exception for the catch below. Links
                // whose nested document is null are dropped, so three links with one null document
                // give two items.
                val allDocs = sessionRepository.getSessionDocuments(sessionId)
                    .getOrThrow()
                    .mapNotNull { dto ->
                        val doc = dto.document ?: return@mapNotNull null
                        SessionDocument(
                            id = dto.id,
                            documentId = doc.id,
                            storageObjectId = doc.storageObjectId,
                            category = doc.category,
                            notes = doc.notes,
                            uploadedAt = formatDate(doc.uploadedAt),
                            isFromDoctor = dto.isUploadedByDoctor
                        )
                    }

                // One fetched list is split by isFromDoctor, so each document appears in exactly
                // one of the two lists.
                _uiState.value = _uiState.value.copy(
                    doctorDocuments = allDocs.filter { it.isFromDoctor },
                    patientDocuments = allDocs.filter { !it.isFromDoctor },
                    isLoading = false
                )
            } catch (e: Exception) {
                // errorMessage stays null if the exception carries no message.
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message)
            }
        }
    }

    fun uploadDocument(context: Context, uri: android.net.Uri, category: String, notes: String?) {
        viewModelScope.launch {
            // uploadSuccess is reset first, so a later success is seen as a new change even if the
            // UI never called clearUploadSuccess.
            _uiState.value = _uiState.value.copy(isUploading = true, errorMessage = null, uploadSuccess = false)
            try {
                // Each failing lookup throws, and the catch below stores its message in
                // errorMessage.
                val userId = authRepository.getCurrentUserId() ?: throw Exception("لا يمكن تحديد المستخدم")
                val profile = profileRepository.getProfile(userId).getOrThrow()
                val profileId = profile.id ?: throw Exception("لا يمكن تحديد الملف الشخصي")

                val inputStream = context.contentResolver.openInputStream(uri)
                    ?: throw Exception("لا يمكن قراءة الملف")
                // The whole file is held in memory before it is sent; the stream is closed even
                // when the read fails.
                val bytes = inputStream.use { it.readBytes() }

                // Get real file name from URI
                val fileName = getFileName(context, uri)

                // A null notes value is sent as an empty string.
                sessionRepository.uploadDocument(
                    sessionId = sessionId,
                    profileId = profileId,
                    userId = userId,
                    category = category,
                    notes = notes ?: "",
                    fileBytes = bytes,
                    fileName = fileName
                ).getOrThrow()

                // uploadSuccess is set before the refresh. loadDocuments starts its own coroutine,
                // which then sets isLoading separately.
                _uiState.value = _uiState.value.copy(isUploading = false, uploadSuccess = true)
                loadDocuments() // Refresh list
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isUploading = false, errorMessage = e.message)
            }
        }
    }

    fun deleteDocument(documentId: String) {
        viewModelScope.launch {
            // On success nothing here resets isLoading. The refreshed load clears it when it
            // finishes.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                sessionRepository.deleteDocument(documentId).getOrThrow()
                loadDocuments() // Refresh list
            } catch (e: Exception) {
                // Delete errors get a fixed prefix, unlike load and upload errors, which show the
                // bare exception message.
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "فشل الحذف: ${e.message}")
            }
        }
    }

    /**
     * The UI calls this after reacting to uploadSuccess, so the same success is not handled twice.
     */
    fun clearUploadSuccess() {
        _uiState.value = _uiState.value.copy(uploadSuccess = false)
    }

    private fun getFileName(context: Context, uri: android.net.Uri): String {
        // The timestamp name is kept if the provider returns no cursor, has no DISPLAY_NAME
        // column, or has no rows.
        var fileName = "document_${System.currentTimeMillis()}"
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0 && cursor.moveToFirst()) {
                fileName = cursor.getString(nameIndex)
            }
        }
        return fileName
    }

    /**
     * Failures here are shown as a Toast through the given context instead of being stored in
     * errorMessage.
     */
    fun openDocument(context: Context, doc: SessionDocument) {
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true)
                // As in an upload, a missing user or profile ends in the catch below, which clears
                // the spinner.
                val userId = authRepository.getCurrentUserId() ?: throw Exception("لا يمكن تحديد المستخدم")
                val profile = profileRepository.getProfile(userId).getOrThrow()
                val profileId = profile.id ?: throw Exception("لا يمكن تحديد الملف الشخصي")

                // The PDF flag below is a case-insensitive substring check on the whole URL, so
                // ".pdf" anywhere in it, including the query, counts.
                val url = sessionRepository.getDocumentUrl(
                    profileId = profileId,
                    storageObjectId = doc.storageObjectId,
                    isFromDoctor = doc.isFromDoctor
                ).getOrThrow()

                // Expose the URL in state so the UI can display the document
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    viewerUrl = url,
                    isViewerPdf = url.contains(".pdf", ignoreCase = true)
                )
            } catch (e: Exception) {
                // On failure viewerUrl is left unchanged, so a document that is already open stays
                // visible.
                _uiState.value = _uiState.value.copy(isLoading = false)
                android.widget.Toast.makeText(context, "خطأ في فتح الملف: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun closeDocument() {
        // Only the URL is cleared. isViewerPdf keeps its last value until the next open.
        _uiState.value = _uiState.value.copy(viewerUrl = null)
    }

    // Falls back to the first 16 characters when the timestamp can't be parsed
    private fun formatDate(iso: String): String {
        return try {
            // Parsing needs an offset or zone in the text. The result keeps the parsed zone and is
            // not converted to the device's zone.
            ZonedDateTime.parse(iso).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        } catch (e: Exception) {
            iso.take(16)
        }
    }

}
