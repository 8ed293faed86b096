/*
 * Covers children management. Listing and search are driven through the UI, while the free-tier
 * cap, edits, deletes and vaccination marking go through view models built on a Supabase client
 * read from the app's preferences. Children are inserted directly into the database along with
 * their dependent profiles, and results are checked by SQL, so each step is confirmed on the
 * server and not only in UI state. The last test also arms reminders and counts the alarms that
 * Robolectric's AlarmManager records.
 */
package com.mibetia.sehatech.ui

import android.app.AlarmManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ChildRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ProfileRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.VaccinationRepositoryImpl
import com.mibetia.sehatech.di.NetworkModule
import com.mibetia.sehatech.domain.model.VaccineStatus
import com.mibetia.sehatech.testing.Account
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import com.mibetia.sehatech.ui.screens.scheduleAllFutureReminders
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsViewModel
import com.mibetia.sehatech.ui.viewmodel.ChildrenViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/** The children list, adding under the premium rule, editing, deleting, the vaccinations. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChildrenTest : AppTest() {
    private val client by lazy { NetworkModule.provideSupabaseClient(context, SupabasePreferences(context)) }

    /**
     * Each call builds a new view model with state of its own, which is how the premium test sees
     * the flag read afresh.
     */
    private fun childrenViewModel() = ChildrenViewModel(ChildRepositoryImpl(client), AuthRepositoryImpl(client), ProfileRepositoryImpl(client))

    private fun addChild(viewModel: ChildrenViewModel, first: String) {
        var added = false
        viewModel.addChild(first, "Bel", "2021-05-01", "female") { added = true }
        // The callback runs only on success, so the wait also ends when the premium prompt appears
        // instead. The second wait lets loading finish before the next add begins.
        waitFor { added || viewModel.uiState.value.showPremiumPrompt }
        waitFor { !viewModel.uiState.value.isLoading }
    }

    /**
     * A single statement inserts the dependent profile and, through the CTE's RETURNING id, the
     * children row that links it to the guardian's own profile. It returns the new children id as
     * text for the vaccination view model.
     */
    private fun childOnServer(account: Account, first: String, dob: String = "2021-05-01") = stub.query(
        "WITH p AS (INSERT INTO profiles (user_id, first_name, last_name, is_dependent, date_of_birth) VALUES (?::uuid, ?, 'Bel', true, ?::date) RETURNING id) " +
            "INSERT INTO children (guardian_id, profile_id) SELECT ?::uuid, id FROM p RETURNING id::text",
        account.userId, first, dob, account.profileId
    ) { it.getString(1) }.single()

    @Test
    fun theChildrenAreListedAndSearchedByName() {
        val account = Accounts.create(context, signOut = false)
        childOnServer(account, "Yasmine")
        childOnServer(account, "Karim")
        launch()
        waitForText(string(R.string.nav_children))
        openTab(R.string.nav_children)
        waitForText("Karim Bel", timeoutMillis = 15_000)
        compose.onNode(hasSetTextAction()).performTextInput("yas")
        // Typing yas must hide Karim, and the single() that follows then requires exactly one
        // Yasmine card.
        compose.waitUntil { compose.onAllNodesWithText("Karim Bel").fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText("Yasmine Bel").fetchSemanticsNodes().single()
    }

    @Test
    fun aFreeAccountStopsAtTwoChildrenAndPremiumLiftsTheCap() {
        Accounts.create(context, signOut = false)
        val viewModel = childrenViewModel()
        // The adds start only once the view model has loaded and reports remainingChildSlots.
        waitFor { !viewModel.uiState.value.isLoading && viewModel.uiState.value.remainingChildSlots != null }
        addChild(viewModel, "Yasmine")
        addChild(viewModel, "Karim")
        // The third add on a free account is refused: the premium prompt shows, and the server
        // still holds 2 children.
        addChild(viewModel, "Nour")
        assertTrue(viewModel.uiState.value.showPremiumPrompt)
        assertEquals(2, stub.query("SELECT count(*) FROM children") { it.getInt(1) }.single())

        // Premium belongs to the server; the test sets it there.
        stub.execute("UPDATE profiles SET is_premium = true WHERE NOT is_dependent")
        // A new view model reads the premium flag afresh, since the first one still holds the
        // free-account state.
        val premium = childrenViewModel()
        waitFor { premium.uiState.value.hasPremium }
        // The same Nour add that was refused before now succeeds, bringing the count to 3.
        addChild(premium, "Nour")
        assertEquals(3, stub.query("SELECT count(*) FROM children") { it.getInt(1) }.single())
    }

    @Test
    fun editAndDeleteAreReadBackFromTheServer() {
        val account = Accounts.create(context, signOut = false)
        childOnServer(account, "Yasmine")
        val viewModel = childrenViewModel()
        // This waits until the one child inserted above has loaded, which gives the ids the edit
        // and delete need.
        waitFor { viewModel.uiState.value.children.size == 1 }
        val child = viewModel.uiState.value.children.single()
        var updated = false
        viewModel.updateChild(child.profileId, "Yasmina", "Bel", "2021-06-01", "female") { updated = true }
        waitFor { updated }
        // The date is cast to text to compare with the typed 2021-06-01, and is_dependent limits
        // the check to the child's profile.
        assertEquals(listOf("Yasmina" to "2021-06-01"), stub.query("SELECT first_name, date_of_birth::text FROM profiles WHERE is_dependent") { it.getString(1) to it.getString(2) })
        viewModel.deleteChild(child.childId, child.profileId)
        // Deleting is asynchronous, so the test polls until the dependent profile is gone and then
        // checks that the children row went with it.
        waitFor { stub.query("SELECT count(*) FROM profiles WHERE is_dependent") { it.getInt(1) }.single() == 0 }
        assertEquals(0, stub.query("SELECT count(*) FROM children") { it.getInt(1) }.single())
    }

    @Test
    fun aNewChildsSetupMarkingAndUndoingAndItsReminders() {
        val account = Accounts.create(context, signOut = false)
        // Born 100 days ago, the child is expected to have a vaccine in CURRENT status and at
        // least one in FUTURE status, as the steps below require.
        val dob = LocalDate.now().minusDays(100).toString()
        val childId = childOnServer(account, "Yasmine", dob)
        // The SavedStateHandle carries the navigation arguments the screen would receive; isNew
        // true starts the initial-setup mode.
        val viewModel = ChildVaccinationsViewModel(
            VaccinationRepositoryImpl(client), ChildRepositoryImpl(client),
            SavedStateHandle(mapOf("childId" to childId, "childName" to "Yasmine Bel", "childDob" to dob, "isNew" to true))
        )
        waitFor { viewModel.uiState.value.vaccines.isNotEmpty() }
        assertTrue(viewModel.uiState.value.isInitialSetup)
        val bcg = viewModel.uiState.value.vaccines.first { it.vaccination.vaccineName == "BCG" }
        var saved = false
        // Batch-marking BCG ends the initial setup. The test waits for both the callback and the
        // mode change, then for BCG's status to read COMPLETED.
        viewModel.batchMarkCompleted(listOf(bcg.vaccination.id)) { saved = true }
        waitFor { saved && !viewModel.uiState.value.isInitialSetup }
        waitFor { viewModel.uiState.value.vaccines.first { it.vaccination.id == bcg.vaccination.id }.status == VaccineStatus.COMPLETED }

        val current = viewModel.uiState.value.vaccines.first { it.status == VaccineStatus.CURRENT }
        var marked: Boolean? = null
        viewModel.markCompleted(current.vaccination.id) { ok, _ -> marked = ok }
        waitFor { marked == true }
        // Marking writes one child_vaccinations row with status completed, and undoing deletes it,
        // so the count returns to 0.
        assertEquals(listOf("completed"), stub.query("SELECT status FROM child_vaccinations WHERE vaccination_id = ?::uuid", current.vaccination.id) { it.getString(1) })
        var undone: Boolean? = null
        viewModel.undoCompleted(current.vaccination.id) { ok, _ -> undone = ok }
        waitFor { undone == true }
        assertEquals(0, stub.query("SELECT count(*) FROM child_vaccinations WHERE vaccination_id = ?::uuid", current.vaccination.id) { it.getInt(1) }.single())

        // Reminders go to the coming vaccines, a day before each is due.
        scheduleAllFutureReminders(viewModel.uiState.value.vaccines, "Yasmine Bel", dob, AlarmScheduler(context))
        // Robolectric's shadow lists every alarm set. One is expected per FUTURE vaccine, so the
        // counts must match and be above zero.
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        val future = viewModel.uiState.value.vaccines.count { it.status == VaccineStatus.FUTURE }
        assertEquals(future, alarms.size)
        assertTrue(future > 0)
    }
}
