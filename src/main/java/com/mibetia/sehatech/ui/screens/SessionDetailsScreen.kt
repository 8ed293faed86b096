/*
 * Shows one session and its documents, driven entirely by SessionDetailsViewModel's state. The
 * screen has the date and notes, an upload button, the doctor's documents, which can only be
 * opened, and the user's own documents, which can also be deleted. Uploading takes two steps: the
 * system picker stores the chosen Uri in local state, and while that Uri is set a dialog asks for
 * a category and optional notes before uploadDocument is called. Opening also goes through state:
 * whenever viewerUrl becomes non-null, an effect starts a view intent for it and then calls
 * closeDocument.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.SessionDocument
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.SessionDetailsViewModel

/**
 * Category keys offered as chips in the upload dialog, in this order. The first key is
 * preselected, and uploadDocument receives the key itself, not its label.
 */
private val documentCategories = listOf("xray", "lab_test", "prescription", "general_report", "other")

/** A session with its doctor's and the user's documents: upload, open (signed link), delete. */
@Composable
fun SessionDetailsScreen(onNavigateBack: () -> Unit, viewModel: SessionDetailsViewModel = hiltViewModel()) {
    // Every use reads uiState.value, so each part of the screen sees the latest state on
    // recomposition.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()
    // The file that has been picked but not yet uploaded. While it is non-null the upload dialog
    // is shown, and setting it back to null closes the dialog.
    val pickedFile = remember { mutableStateOf<Uri?>(null) }
    // OpenDocument returns null when the picker is cancelled, which leaves no dialog open.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { pickedFile.value = it }

    // An opened document is handed to the device's viewer through its signed link.
    LaunchedEffect(uiState.value.viewerUrl) {
        uiState.value.viewerUrl?.let {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the composition's
            // Context is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // The effect reruns only when viewerUrl changes, so the state is handed back through
            // closeDocument once the viewer has been started.
            viewModel.closeDocument()
        }
    }

    LocaleAwareLayout {
        Scaffold(containerColor = if (isDark) BackgroundDark else Color.White) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                PremiumTopBar(title = uiState.value.doctorName, onBackClick = onNavigateBack)
                LazyColumn(
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Date and notes share one item, and the notes line is left out when blank.
                    item {
                        Text(uiState.value.sessionDate, color = Color.Gray)
                        if (uiState.value.notes.isNotBlank()) Text(uiState.value.notes, style = MaterialTheme.typography.bodyLarge)
                    }
                    item {
                        PrimaryButton(
                            text = stringResource(R.string.session_upload_document),
                            onClick = { picker.launch(arrayOf("*/*")) },
                            enabled = !uiState.value.isUploading,
                            modifier = Modifier.fillMaxWidth()
                        ) { Icon(Icons.Default.UploadFile, contentDescription = null) }
                    }
                    // One spinner stands for both loading and uploading.
                    if (uiState.value.isLoading || uiState.value.isUploading) {
                        item { CircularProgressIndicator(color = BrandBlue) }
                    }
                    uiState.value.errorMessage?.let { item { Text(it, color = BrandRed) } }
                    item { Text(stringResource(R.string.session_doctor_documents), fontWeight = FontWeight.Bold) }
                    // Keys are document ids and must be unique across both lists, because the
                    // lists share one LazyColumn and duplicate keys make it throw. Doctor rows get
                    // no delete action.
                    items(uiState.value.doctorDocuments, key = { it.id }) { doc ->
                        DocumentRow(doc, onOpen = { viewModel.openDocument(context, doc) }, onDelete = null)
                    }
                    item { Text(stringResource(R.string.session_my_documents), fontWeight = FontWeight.Bold) }
                    // Deletion passes documentId, a field separate from the id used as the list
                    // key.
                    items(uiState.value.patientDocuments, key = { it.id }) { doc ->
                        DocumentRow(doc, onOpen = { viewModel.openDocument(context, doc) }, onDelete = { viewModel.deleteDocument(doc.documentId) })
                    }
                }
            }
        }
    }

    // The picked file waits here for its category and notes.
    pickedFile.value?.let { uri ->
        val category = remember(uri) { mutableStateOf(documentCategories.first()) }
        // Keyed on the Uri, so picking a different file resets the category to the first key and
        // clears the notes.
        val notes = remember(uri) { mutableStateOf("") }
        // Dismissing or cancelling only clears pickedFile. Save uploads with the chosen category,
        // sends blank notes as null and then clears pickedFile, so the dialog closes in every
        // case.
        AlertDialog(
            onDismissRequest = { pickedFile.value = null },
            title = { Text(stringResource(R.string.session_upload_document)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each chip's label comes from a throwaway SessionDocument that carries only
                    // this category, which reuses its categoryLabel mapping for the raw key.
                    documentCategories.forEach { c ->
                        FilterChip(
                            selected = category.value == c,
                            onClick = { category.value = c },
                            label = { Text(SessionDocument("", "", "", c, null, "", false).categoryLabel) }
                        )
                    }
                    OutlinedTextField(value = notes.value, onValueChange = { notes.value = it }, label = { Text(stringResource(R.string.session_document_notes)) })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.uploadDocument(context, uri, category.value, notes.value.ifBlank { null })
                    pickedFile.value = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { pickedFile.value = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

/**
 * One document card. A null onDelete hides the delete button, which is how doctor documents are
 * shown read-only.
 */
@Composable
private fun DocumentRow(doc: SessionDocument, onOpen: () -> Unit, onDelete: (() -> Unit)?) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSystemInDarkTheme()) SurfaceDark else SurfaceLight)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 makes the text column take all the width left over, which keeps the buttons
            // at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(doc.categoryLabel, fontWeight = FontWeight.Bold)
                // Notes appear only when they are non-null and not blank.
                doc.notes?.takeIf { it.isNotBlank() }?.let { Text(it) }
                Text(doc.uploadedAt, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onOpen) { Icon(Icons.Default.OpenInNew, contentDescription = stringResource(R.string.session_open_document), tint = BrandBlue) }
            if (onDelete != null) {
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = BrandRed) }
            }
        }
    }
}
