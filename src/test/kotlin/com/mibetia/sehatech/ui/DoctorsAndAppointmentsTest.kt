/*
 * Tests the doctor search, the doctor's page and the appointments list against data inserted by
 * SQL: two centres, in wilayas 16 and 31, and three doctors, two of whom are in cardiology. The UI
 * tests find doctors by the last names shown on screen. One test drives DoctorsSearchViewModel
 * directly, with a repository that holds back one reply, to check that an older search cannot
 * overwrite newer results. The appointment tests check rows on the server and the alarms recorded
 * by Robolectric's AlarmManager, given that the app books at 10:00 UTC of the chosen day and
 * reminds 24 hours before.
 */
package com.mibetia.sehatech.ui

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.DoctorRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ProfileRepositoryImpl
import com.mibetia.sehatech.di.NetworkModule
import com.mibetia.sehatech.domain.repository.DoctorRepository
import com.mibetia.sehatech.testing.Account
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import com.mibetia.sehatech.ui.viewmodel.DoctorsSearchViewModel
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset

/** The doctor search and page, the appointments and their reminders. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class DoctorsAndAppointmentsTest : AppTest() {
    /**
     * This is a getter, so each read asks the context again for the alarm manager's shadow.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun doctors() {
        // Wilaya 16 holds CHU Mustapha and wilaya 31 holds CHU Oran, so a filter on 31 leaves Kaci
        // and Amrani.
        stub.execute("INSERT INTO medical_centers (name, willaya_id) VALUES ('CHU Mustapha', 16), ('CHU Oran', 31)")
        // Each doctor's specialty and centre ids are looked up by name from the VALUES list.
        // Haddad and Amrani share Cardiologie and Kaci is in Pédiatrie. The specialty names must
        // already exist in doctor_specialties, since none are inserted here.
        stub.execute(
            """INSERT INTO doctors (first_name, last_name, specialty_id, medical_center_id, phone, license_number)
               SELECT d.f, d.l, (SELECT id FROM doctor_specialties WHERE specialty_name = d.s), (SELECT id FROM medical_centers WHERE name = d.c), d.p, 'L-1'
               FROM (VALUES ('Samir', 'Haddad', 'Cardiologie', 'CHU Mustapha', '0550123456'), ('Samia', 'Kaci', 'Pédiatrie', 'CHU Oran', '0661'),
                            ('Yacine', 'Amrani', 'Cardiologie', 'CHU Oran', '0770')) AS d(f, l, s, c, p)"""
        )
    }

    /**
     * This returns, in this fixed order, the last names found on screen, so comparisons do not
     * depend on the list's own order.
     */
    private fun shownDoctors() = listOf("Haddad", "Kaci", "Amrani").filter {
        compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun doctorsAreFoundByNameSpecialtyAndWilayaAndTheirPageDialsThem() {
        val account = Accounts.create(context, signOut = false)
        doctors()
        // The search starts from the wilaya of the user's profile.
        stub.execute("UPDATE profiles SET willaya_id = 31 WHERE id = ?::uuid", account.profileId)
        launch()
        waitForText(string(R.string.doctors_search_title))
        tap(string(R.string.doctors_search_title))
        waitForText("31 - Oran")
        // With wilaya 31, Kaci and Amrani show. Sam then matches only Samia Kaci, because Samir
        // Haddad is in 16. Clearing the text restores both, and Cardiologie then leaves only
        // Amrani.
        compose.waitUntil(10_000) { shownDoctors() == listOf("Kaci", "Amrani") }
        compose.onNode(hasSetTextAction()).performTextInput("Sam")
        compose.waitUntil(10_000) { shownDoctors() == listOf("Kaci") }
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.waitUntil(10_000) { shownDoctors() == listOf("Kaci", "Amrani") }
        tap("Cardiologie")
        compose.waitUntil(10_000) { shownDoctors() == listOf("Amrani") }

        // The card's title is the doctor prefix formatted with the first and last names.
        tap(string(R.string.doctors_dr_prefix, "Yacine", "Amrani"))
        waitForText("CHU Oran")
        compose.onNodeWithContentDescription(string(R.string.doctor_details_call)).performSemanticsAction(SemanticsActions.OnClick)
        // Robolectric records activities started from the app, and nextStartedActivity takes the
        // call button's intent off that queue.
        val dial = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // 0770 is Amrani's phone, so the dial intent must carry tel:0770.
        assertEquals("tel:0770", dial.data.toString())
    }

    @Test
    fun aSlowerEarlierSearchDoesNotReplaceTheListOfTheNewerFilters() {
        Accounts.create(context, signOut = false)
        doctors()
        val client = NetworkModule.provideSupabaseClient(context, SupabasePreferences(context))
        val real = DoctorRepositoryImpl(client)
        val replied = CompletableDeferred<Unit>()
        val held = CompletableDeferred<Unit>()
        // The server's reply to "Sam" comes late: it is held until the test lets it go.
        val repository = object : DoctorRepository by real {
            override suspend fun searchDoctors(query: String, specialtyId: String?, willayaId: Int?) =
                real.searchDoctors(query, specialtyId, willayaId).also {
                    if (query == "Sam") {
                        replied.complete(Unit)
                        held.await()
                    }
                }
        }
        val viewModel = DoctorsSearchViewModel(repository, ProfileRepositoryImpl(client), AuthRepositoryImpl(client))
        // All three doctors load, so no wilaya filter applies to this account's search.
        waitFor { viewModel.uiState.value.doctors.size == 3 }
        val cardiology = stub.query("SELECT id::text FROM doctor_specialties WHERE specialty_name = 'Cardiologie'") { it.getString(1) }.single()
        // Three filter changes are made in quick succession, and only the last, cardiology with
        // empty text, decides the list that must remain.
        viewModel.updateSearchQuery("Sam")
        viewModel.updateSearchQuery("")
        viewModel.updateSelectedSpecialty(cardiology)
        // The wait ends once the Sam request has fetched its reply and the newer search has
        // finished, so the late reply is released after the current list is already in place.
        waitFor { replied.isCompleted && !viewModel.uiState.value.isLoading }
        held.complete(Unit)
        // Idling runs the released coroutine's continuation on the main thread, so if its result
        // were applied it would show now.
        shadowOf(Looper.getMainLooper()).idle()
        // Cardiology in any wilaya gives Amrani and Haddad. The late Sam reply would have brought
        // in Kaci, who is not a cardiologist.
        assertEquals(listOf("Amrani", "Haddad"), viewModel.uiState.value.doctors.map { it.lastName }.sorted())
        assertNull(viewModel.uiState.value.errorMessage)
    }

    /**
     * This books with Haddad at the current instant plus the given number of days; the notes
     * identify the row later.
     */
    private fun appointmentOnServer(account: Account, days: Long, notes: String) = stub.execute(
        "INSERT INTO appointments (profile_id, doctor_id, appointment_datetime, notes) SELECT ?::uuid, id, ?::timestamptz, ? FROM doctors WHERE last_name = 'Haddad'",
        account.profileId, Instant.now().plus(Duration.ofDays(days)).toString(), notes
    )

    @Test
    fun anAddedAppointmentIsSavedOnTheServer() {
        Accounts.create(context, signOut = false)
        doctors()
        launch()
        waitForText(string(R.string.nav_appointments))
        openTab(R.string.nav_appointments)
        waitForText(string(R.string.appointments_empty))
        compose.onNodeWithContentDescription(string(R.string.appointments_add)).performSemanticsAction(SemanticsActions.OnClick)
        waitForText(string(R.string.appointments_search_doctor))
        compose.onNode(hasText(string(R.string.appointments_search_doctor)) and hasSetTextAction()).performTextInput("Sam")
        waitForText("Haddad")
        tap("Haddad", substring = true)
        compose.onNode(hasText(string(R.string.appointments_location)) and hasSetTextAction()).performTextInput("Cabinet 3")
        tap(string(R.string.appointments_save))

        // Booked for 10:00 UTC today: its reminder time has passed, so none is armed.
        val at = Instant.now().atZone(ZoneOffset.UTC).toLocalDate().atTime(10, 0).toInstant(ZoneOffset.UTC)
        // The query matches the exact 10:00 UTC instant together with the typed location, which
        // proves both were saved as the app sends them.
        waitFor { stub.query("SELECT count(*) FROM appointments WHERE appointment_datetime = ?::timestamptz AND location = 'Cabinet 3'", at.toString()) { it.getInt(1) }.single() == 1 }
        waitForText("Cabinet 3")
        assertEquals(emptyList<Any>(), alarms.scheduledAlarms)
    }

    @Test
    fun searchNarrowsTheListEditingMovesTheReminderAndDeletingRemovesTheRow() {
        val account = Accounts.create(context, signOut = false)
        doctors()
        appointmentOnServer(account, 3, "Contrôle tension")
        appointmentOnServer(account, 9, "Échographie")
        // getObject reads the timestamptz as an OffsetDateTime, and it is converted to an Instant
        // for the reminder and for the 10:00 UTC day below.
        val (id, datetime) = stub.query("SELECT id::text, appointment_datetime FROM appointments WHERE notes = 'Échographie'") {
            it.getString(1) to it.getObject(2, java.time.OffsetDateTime::class.java).toInstant()
        }.single()
        // Its reminder, as booking it in the app set it.
        com.mibetia.sehatech.core.notifications.AlarmScheduler(context).schedule24HourReminder(id, "Dr Haddad", datetime.toString(), null)
        launch()
        waitForText(string(R.string.nav_appointments))
        openTab(R.string.nav_appointments)
        waitForText("Échographie")
        compose.onNode(hasSetTextAction()).performTextInput("Écho")
        // The Écho filter hides the 3-day appointment and leaves one card, so the edit and delete
        // buttons found next are unique.
        compose.waitUntil { compose.onAllNodesWithText("Contrôle tension").fetchSemanticsNodes().isEmpty() }

        // The edit button's content description reuses the edit_child string.
        compose.onNodeWithContentDescription(string(R.string.edit_child)).performSemanticsAction(SemanticsActions.OnClick)
        waitForText(string(R.string.appointments_edit))
        compose.onNode(hasText(string(R.string.session_document_notes)) and hasSetTextAction()).performTextReplacement("Échographie cardiaque")
        tap(string(R.string.appointments_update))
        // The app books 10:00 UTC of the day: the reminder moves to a day before that.
        val at = datetime.atZone(ZoneOffset.UTC).toLocalDate().atTime(10, 0).toInstant(ZoneOffset.UTC)
        waitFor { stub.query("SELECT notes FROM appointments WHERE id = ?::uuid", id) { it.getString(1) } == listOf("Échographie cardiaque") }
        // For an appointment 9 days ahead, the update books 10:00 UTC of that day, and the single
        // remaining alarm triggers 24 hours earlier, at 10:00 UTC eight days from now, replacing
        // the one set before launch.
        waitFor { alarms.scheduledAlarms.map { it.triggerAtMs } == listOf(at.minus(Duration.ofHours(24)).toEpochMilli()) }

        waitForText("Échographie cardiaque")
        compose.onNodeWithContentDescription(string(R.string.delete)).performSemanticsAction(SemanticsActions.OnClick)
        // Only the 3-day appointment remains on the server. The alarms then empty, because the
        // deleted appointment's reminder goes and the other appointment never had one set.
        waitFor { stub.query("SELECT notes FROM appointments") { it.getString(1) } == listOf("Contrôle tension") }
        waitFor { alarms.scheduledAlarms.isEmpty() }
    }
}
