/*
 * These tests cover the medical sessions list with its search and specialty filter, a session's
 * documents, and a child's list. `sessions` seeds two doctors and three sessions of different
 * ages, so that newest-first order and each filter give known lists. Document handling is driven
 * through a `SessionDetailsViewModel` built directly on a client from `NetworkModule`. The test
 * waits on its `uiState` and checks storage and database rows through `stub`. The child list is
 * checked the same way, with route arguments passed in a `SavedStateHandle`.
 */
package com.mibetia.sehatech.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.SavedStateHandle
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.DoctorRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.MedicalSessionRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ProfileRepositoryImpl
import com.mibetia.sehatech.di.NetworkModule
import com.mibetia.sehatech.ui.viewmodel.MedicalSessionsViewModel
import com.mibetia.sehatech.ui.viewmodel.SessionDetailsViewModel
import com.mibetia.sehatech.testing.Account
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

/** The sessions list with its search and filter, a session's documents. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MedicalSessionsTest : AppTest() {

    /**
     * Specialties are looked up by name in `doctor_specialties`, so those names must already exist
     * there. Sessions are aged 30, 2 and 10 days. Newest first, that gives Fièvre, Contrôle,
     * Tension.
     */
    private fun sessions(account: Account) {
        stub.execute(
            """INSERT INTO doctors (first_name, last_name, specialty_id)
               SELECT d.f, d.l, (SELECT id FROM doctor_specialties WHERE specialty_name = d.s)
               FROM (VALUES ('Samir', 'Haddad', 'Cardiologie'), ('Samia', 'Kaci', 'Pédiatrie')) AS d(f, l, s)"""
        )
        // Each session's doctor is found by last name, and `created_at` is set to now minus the
        // session's age.
        stub.execute(
            """INSERT INTO medical_sessions (profile_id, doctor_id, notes, created_at)
               SELECT ?::uuid, (SELECT id FROM doctors WHERE last_name = s.doctor), s.notes, now() - s.age
               FROM (VALUES ('Haddad', 'Tension', interval '30 days'), ('Kaci', 'Fièvre', interval '2 days'),
                            ('Haddad', 'Contrôle', interval '10 days')) AS s(doctor, notes, age)""",
            account.profileId
        )
    }

    /**
     * Reads the visible notes in semantics-tree order, which the tests treat as the list's order.
     * The last Text entry of each node is used.
     */
    private fun shownNotes() = compose.onAllNodes(hasText("Tension") or hasText("Fièvre") or hasText("Contrôle"))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].last().text }

    /**
     * Waits for Contrôle because it sits in the middle of the list, so the list has loaded.
     */
    private fun openSessions() {
        launch()
        waitForText(string(R.string.home_health_wallet))
        openTab(R.string.nav_sessions)
        waitForText("Contrôle")
    }

    @Test
    fun sessionsAreListedNewestFirstAndSearchAndSpecialtyNarrowThem() {
        sessions(Accounts.create(context, signOut = false))
        openSessions()
        assertEquals(listOf("Fièvre", "Contrôle", "Tension"), shownNotes())

        // The search uses the first doctor's last name, which leaves his two sessions, Contrôle
        // (10 days) and Tension (30 days), in that order.
        compose.onNode(hasSetTextAction()).performTextInput("Haddad")
        compose.waitUntil { shownNotes().size == 2 }
        assertEquals(listOf("Contrôle", "Tension"), shownNotes())

        // Filters are cleared first, so that the specialty chip alone leaves the single pediatric
        // session.
        tap(string(R.string.sessions_clear_filters))
        tap("Pédiatrie")
        compose.waitUntil { shownNotes().size == 1 }
        assertEquals(listOf("Fièvre"), shownNotes())
    }

    /**
     * The session's page opens from the list; its documents are then driven through the page's
     * view model (the file picker's dialog does not settle under Robolectric's compose idling).
     */
    @Test
    fun aDocumentIsUploadedListedOpenedThroughItsSignedLinkAndDeleted() {
        // Tapping the session in the list checks that its page opens. Its documents are then
        // handled through the view model built below.
        val account = Accounts.create(context, signOut = false)
        sessions(account)
        launch()
        waitForText(string(R.string.home_health_wallet))
        openTab(R.string.nav_sessions)
        waitForText("Fièvre")
        tap("Fièvre")
        waitForText(string(R.string.session_my_documents))

        // The view model needs the session's id as a route argument, so it is read back from the
        // seeded row.
        val sessionId = stub.query("SELECT id::text FROM medical_sessions WHERE notes = 'Fièvre'") { it.getString(1) }.single()
        val client = NetworkModule.provideSupabaseClient(context, SupabasePreferences(context))
        // The route arguments are supplied by hand. The doctor name and notes match the seeded
        // session, and the date is left empty.
        val viewModel = SessionDetailsViewModel(
            MedicalSessionRepositoryImpl(client), AuthRepositoryImpl(client), ProfileRepositoryImpl(client),
            SavedStateHandle(mapOf("sessionId" to sessionId, "doctorName" to "د. Samia Kaci", "sessionDate" to "", "sessionNotes" to "Fièvre"))
        )
        // The patient's folder already holds a full list page (100) of older files, which sort first.
        stub.execute(
            "INSERT INTO storage.objects (bucket_id, name, data) SELECT 'medical_documents', 'patient_uploads/' || ? || '/1000000000' || n || '_old.pdf', '' FROM generate_series(100, 199) n",
            account.profileId
        )
        // A real file on disk, so the view model can read it through a file Uri.
        val file = File.createTempFile("analyse", ".pdf").apply { writeText("glycémie 0.9") }
        viewModel.uploadDocument(context, Uri.fromFile(file), "lab_test", "à jeun")
        // Despite the folder's 100 seeded files, which sort first, the new upload must be the
        // session's only listed document.
        waitFor { viewModel.uiState.value.patientDocuments.size == 1 }
        val document = viewModel.uiState.value.patientDocuments.single()
        // The view model maps category `lab_test` to its shown label and keeps the notes as
        // entered.
        assertEquals("تحليل" to "à jeun", document.categoryLabel to document.notes)
        // 100 seeded objects plus the one upload gives 101, which shows the upload was stored in
        // the bucket.
        assertEquals(101, stub.query("SELECT count(*) FROM storage.objects WHERE bucket_id = 'medical_documents'") { it.getInt(1) }.single())

        viewModel.openDocument(context, document)
        waitFor { viewModel.uiState.value.viewerUrl != null }
        // Fetching the signed viewer URL must serve the uploaded text byte for byte.
        assertEquals("glycémie 0.9", URL(viewModel.uiState.value.viewerUrl).readText())

        viewModel.deleteDocument(document.documentId)
        waitFor { !viewModel.uiState.value.isLoading && viewModel.uiState.value.patientDocuments.isEmpty() }
        // Deleting also removes the `medical_documents` row, not only the listed entry.
        assertEquals(0, stub.query("SELECT count(*) FROM medical_documents") { it.getInt(1) }.single())

        // Signed out, opening a document ends its loading instead of spinning on.
        runBlocking { AuthRepositoryImpl(client).logout() }
        // The document object is still at hand even though its row was deleted. Only the
        // signed-out path is being checked here.
        viewModel.openDocument(context, document)
        waitFor { !viewModel.uiState.value.isLoading }
    }

    /** The list for a child, whose profile id the route carries (ChildMedicalSessionsDestination). */
    @Test
    fun aChildsSessionsAreListedUnderTheChild() {
        // Builds the list straight from the view model, with the child's profile id as the route
        // argument.
        val account = Accounts.create(context, signOut = false)
        sessions(account)
        // The child is a dependent profile under the same user, and `RETURNING id::text` gives its
        // id for the route.
        val childProfile = stub.query(
            "INSERT INTO profiles (user_id, first_name, last_name, is_dependent, date_of_birth) VALUES (?::uuid, 'Yasmine', 'Bel', true, '2021-05-01') RETURNING id::text",
            account.userId
        ) { it.getString(1) }.single()
        // One session for the child with the pediatric doctor. The parent's three seeded sessions
        // must not show.
        stub.execute("INSERT INTO medical_sessions (profile_id, doctor_id, notes) SELECT ?::uuid, id, 'Vaccin' FROM doctors WHERE last_name = 'Kaci'", childProfile)

        val client = NetworkModule.provideSupabaseClient(context, SupabasePreferences(context))
        val viewModel = MedicalSessionsViewModel(
            MedicalSessionRepositoryImpl(client), DoctorRepositoryImpl(client), AuthRepositoryImpl(client), ProfileRepositoryImpl(client),
            SavedStateHandle(mapOf("profileId" to childProfile, "childName" to "Yasmine Bel"))
        )
        waitFor { viewModel.uiState.value.sessions.isNotEmpty() }
        // Only the child's session is listed, with the doctor's name formatted as the list shows
        // it.
        assertEquals(listOf("Vaccin" to "د. Samia Kaci"), viewModel.uiState.value.sessions.map { it.notes to it.doctorName })
    }
}
