/*
 * Holds a session details screen's state as one immutable value: session text fields, doctor and
 * patient documents kept in separate lists, loading and upload flags, an error, and a viewer URL.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.domain.model.SessionDocument

/**
 * With the defaults, the session fields are empty and no flag is set; a null viewerUrl or
 * errorMessage means none is present.
 */
data class SessionDetailsUiState(
    val sessionId: String = "",
    val doctorName: String = "",
    val sessionDate: String = "",
    val notes: String = "",
    val doctorDocuments: List<SessionDocument> = emptyList(),
    val patientDocuments: List<SessionDocument> = emptyList(),
    val isLoading: Boolean = false,
    val isUploading: Boolean = false,
    val errorMessage: String? = null,
    val uploadSuccess: Boolean = false,
    val viewerUrl: String? = null,
    val isViewerPdf: Boolean = false // Track if the URL is a PDF
)
