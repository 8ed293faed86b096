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
import com.mibetia.sehatech.R
import com.mibetia.sehatech.testing.Account
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

/** M1 and M2: the sessions list with its search and filter, a session's documents. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MedicalSessionsTest : AppTest() {

    private fun sessions(account: Account) {
        stub.execute(
            """INSERT INTO doctors (first_name, last_name, specialty_id)
               SELECT d.f, d.l, (SELECT id FROM doctor_specialties WHERE specialty_name = d.s)
               FROM (VALUES ('Samir', 'Haddad', 'Cardiologie'), ('Samia', 'Kaci', 'Pédiatrie')) AS d(f, l, s)"""
        )
        stub.execute(
            """INSERT INTO medical_sessions (profile_id, doctor_id, notes, created_at)
               SELECT ?::uuid, (SELECT id FROM doctors WHERE last_name = s.doctor), s.notes, now() - s.age
               FROM (VALUES ('Haddad', 'Tension', interval '30 days'), ('Kaci', 'Fièvre', interval '2 days'),
                            ('Haddad', 'Contrôle', interval '10 days')) AS s(doctor, notes, age)""",
            account.profileId
        )
    }

    private fun shownNotes() = compose.onAllNodes(hasText("Tension") or hasText("Fièvre") or hasText("Contrôle"))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].last().text }

    private fun openSessions() {
        launch()
        waitForText(string(R.string.home_health_wallet))
        compose.onNodeWithText(string(R.string.nav_sessions)).performClick()
        waitForText("Contrôle")
    }

    @Test
    fun sessionsAreListedNewestFirstAndSearchAndSpecialtyNarrowThem() {
        sessions(Accounts.create(context, signOut = false))
        openSessions()
        assertEquals(listOf("Fièvre", "Contrôle", "Tension"), shownNotes())

        compose.onNode(hasSetTextAction()).performTextInput("Haddad")
        compose.waitUntil { shownNotes().size == 2 }
        assertEquals(listOf("Contrôle", "Tension"), shownNotes())

        compose.onNodeWithText(string(R.string.sessions_clear_filters)).performClick()
        compose.onNodeWithText("Pédiatrie").performClick()
        compose.waitUntil { shownNotes().size == 1 }
        assertEquals(listOf("Fièvre"), shownNotes())
    }

    @Test
    fun aDocumentIsUploadedListedOpenedThroughItsSignedLinkAndDeleted() {
        val account = Accounts.create(context, signOut = false)
        sessions(account)
        val scenario = launch()
        waitForText(string(R.string.home_health_wallet))
        compose.onNodeWithText(string(R.string.nav_sessions)).performClick()
        waitForText("Fièvre")
        compose.onNodeWithText("Fièvre").performClick()
        waitForText(string(R.string.session_my_documents))

        compose.onNodeWithText(string(R.string.session_upload_document)).performClick()
        val file = File.createTempFile("analyse", ".pdf").apply { writeText("glycémie 0.9") }
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        waitForText("تحليل")
        compose.onNodeWithText("تحليل").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(string(R.string.save)).performSemanticsAction(SemanticsActions.OnClick)
        waitFor { stub.query("SELECT count(*) FROM medical_documents WHERE category = 'lab_test'") { it.getInt(1) }.single() == 1 }
        waitForText("تحليل")
        assertEquals(1, stub.query("SELECT count(*) FROM storage.objects WHERE bucket_id = 'medical_documents'") { it.getInt(1) }.single())

        compose.onNodeWithContentDescription(string(R.string.session_open_document)).performClick()
        lateinit var opened: Intent
        waitFor { scenario.onActivity { opened = shadowOf(it).nextStartedActivity ?: return@onActivity }; ::opened.isInitialized }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("glycémie 0.9", URL(opened.data.toString()).readText())

        compose.onNodeWithContentDescription(string(R.string.delete)).performClick()
        waitFor { stub.query("SELECT count(*) FROM medical_documents") { it.getInt(1) }.single() == 0 }
        compose.waitUntil { compose.onAllNodesWithText("تحليل").fetchSemanticsNodes().isEmpty() }
    }
}
