package com.mibetia.sehatech.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.mibetia.sehatech.R
import com.mibetia.sehatech.testing.AppTest
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDate

/** Home's counts, the access code and the doctors holding access. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class HomeAndAccessCodeTest : AppTest() {

    /**
     * Inserts a doctor with only a name. Later seeds use `SELECT … FROM doctors` without a filter,
     * so a second doctor would double every such insert.
     */
    private fun doctor(first: String, last: String) =
        stub.execute("INSERT INTO doctors (first_name, last_name) VALUES (?, ?)", first, last)

    /** The code as its digit boxes show it: the screen's first six one-digit texts. */
    private fun shownCode(): String = compose.onAllNodes(SemanticsMatcher("a digit") {
        // A node counts as a digit box only if its Text property has exactly one entry and that
        // entry is a single decimal digit. The six boxes are taken in semantics-tree order and
        // joined, so they must be the screen's first one-digit texts.
        it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.matches(Regex("\\d")) == true
    }).fetchSemanticsNodes().take(6).joinToString("") { it.config[SemanticsProperties.Text].single().text }

    /**
     * Needs a stored signed-in session so that launch lands on Home, whose access tile opens this
     * screen. Waiting for the generate button confirms the screen has opened before the caller
     * acts on it.
     */
    private fun openAccessCode() {
        launch()
        waitForText(string(R.string.access_code_active_title))
        compose.onNodeWithText(string(R.string.access_code_active_title)).performClick()
        waitForText(string(R.string.access_code_generate))
    }

    @Test
    fun homeGreetsTheUserAndCountsTheRowsOnTheServer() {
        // `signOut = false` keeps the session stored, so the launch skips Login. The account's
        // `userId` and `profileId` key the rows seeded below.
        val account = Accounts.create(context, signOut = false)
        doctor("Samir", "Haddad")
        // Each pass creates a dependent profile and links it to the account in `children` through
        // the CTE's returned id. Two passes give Home's child count of 2.
        repeat(2) { i ->
            stub.execute(
                "WITH p AS (INSERT INTO profiles (user_id, first_name, last_name, is_dependent, date_of_birth) VALUES (?::uuid, ?, 'Bel', true, '2020-01-01') RETURNING id) " +
                    "INSERT INTO children (guardian_id, profile_id) SELECT ?::uuid, id FROM p", account.userId, "Child$i", account.profileId
            )
        }
        // With the single doctor, each insert adds one row, so three passes give three sessions.
        repeat(3) { stub.execute("INSERT INTO medical_sessions (profile_id, doctor_id) SELECT ?::uuid, id FROM doctors", account.profileId) }
        // One appointment two days ahead and one approved, unexpired grant each count 1. This is
        // why the text "1" must appear exactly twice.
        stub.execute("INSERT INTO appointments (profile_id, doctor_id, appointment_datetime) SELECT ?::uuid, id, now() + interval '2 days' FROM doctors", account.profileId)
        stub.execute(
            "INSERT INTO temporary_access_grants (profile_id, granted_to_doctor_id, access_code, expires_at, redeemed_at, status) " +
                "SELECT ?::uuid, id, '123456', now() + interval '1 hour', now(), 'approved' FROM doctors", account.profileId
        )
        // The campaign date is ten days from today, so Home lists it as upcoming. The test then
        // waits for its name below.
        stub.execute("INSERT INTO vaccinations (vaccine_name, age_in_days, campaign_date) VALUES ('Rougeole (campagne)', -1, ?::date)", LocalDate.now().plusDays(10).toString())

        launch()
        waitForText(string(R.string.home_greeting_name, "Amina Bel"))
        waitForText("Rougeole (campagne)")
        compose.onNodeWithText("2").assertExists()   // children
        compose.onNodeWithText("3").assertExists()   // sessions
        assertEquals(2, compose.onAllNodesWithText("1").fetchSemanticsNodes().size) // appointments, doctors with access
    }

    /**
     * Records any uncaught exception from any thread while the session is refreshed under an open
     * realtime subscription. The previous handler is put back in `finally`, so later tests keep
     * normal crash handling.
     */
    @Test
    fun refreshingTheSessionWhileHomeListensToItsGrantsThrowsNothing() {
        Accounts.create(context, signOut = false)
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught += e } }
        try {
            lateinit var client: SupabaseClient
            // Reads the private `authRepository` and `supabaseClient` fields by reflection. The
            // refresh must hit the same client whose realtime connection Home is using, not a
            // second client.
            launch().onActivity { activity ->
                // The app's own client, as its activity-wide view model holds it.
                val repository = NfcAuthViewModel::class.java.getDeclaredField("authRepository").apply { isAccessible = true }
                    .get(ViewModelProvider(activity)[NfcAuthViewModel::class.java])
                client = repository.javaClass.getDeclaredField("supabaseClient").apply { isAccessible = true }.get(repository) as SupabaseClient
            }
            waitForText(string(R.string.home_greeting_name, "Amina Bel"))
            // Refreshing before the socket connects would not exercise the live subscription.
            waitFor { client.realtime.status.value == Realtime.Status.CONNECTED }
            runBlocking { client.auth.refreshCurrentSession() }
            // Background threads get two real seconds to react to the refresh. Idling the main
            // looper then runs anything they posted, so a failure on either side is recorded
            // before the check.
            Thread.sleep(2_000)
            shadowOf(Looper.getMainLooper()).idle()
            // Comparing against an empty list makes a failure print the recorded throwables
            // themselves.
            assertEquals(emptyList<Throwable>(), synchronized(uncaught) { uncaught.toList() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun aCodeIsGeneratedCountsDownAndIsReplacedWhenRegenerated() {
        Accounts.create(context, signOut = false)
        openAccessCode()
        compose.onNodeWithText(string(R.string.access_code_generate)).performClick()
        waitForText(string(R.string.access_code_read_aloud))
        val first = shownCode()
        // `single()` also asserts that generating produced exactly one grant row, and that the
        // boxes show the stored code.
        assertEquals(stub.query("SELECT access_code FROM temporary_access_grants") { it.getString(1) }.single(), first)
        // The countdown starts just below fifteen minutes. The partial time "14:5" covers the
        // readings from 14:59 down to 14:50.
        waitForText(string(R.string.access_code_valid_for, "14:5"))

        // At least two real seconds, plus three seconds of idled main-looper time, mean the label
        // can no longer read 14:59 if the countdown ticks.
        Thread.sleep(2_100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.onNodeWithText(string(R.string.access_code_valid_for, "14:59")).assertDoesNotExist()

        compose.onNodeWithText(string(R.string.access_code_regenerate)).performScrollTo().performClick()
        // Regenerating adds a second grant row rather than rewriting the first. The newest row is
        // picked by its later `expires_at`.
        compose.waitUntil(15_000) { stub.query("SELECT count(*) FROM temporary_access_grants") { it.getInt(1) }.single() == 2 }
        val newest = stub.query("SELECT access_code FROM temporary_access_grants ORDER BY expires_at DESC LIMIT 1") { it.getString(1) }.single()
        compose.waitUntil(15_000) { shownCode() == newest }
        assertNotEquals(first, newest)
    }

    /**
     * Checks that a grant redeemed on the server appears on the screen without a reload, then that
     * revoking it through the confirm dialog clears it.
     */
    @Test
    fun aGrantApprovedOnTheServerAppearsLiveAndRevokingRemovesIt() {
        Accounts.create(context, signOut = false)
        doctor("Samir", "Haddad")
        openAccessCode()
        // Confirms the screen starts with no active grant before a code exists.
        waitForText(string(R.string.access_code_no_active))
        compose.onNodeWithText(string(R.string.access_code_generate)).performClick()
        waitForText(string(R.string.access_code_read_aloud))
        val code = shownCode()
        // Real time passes before the server-side update, so the screen has had time to start
        // listening. The update is not pushed through any UI action.
        Thread.sleep(3_000)
        compose.waitForIdle()
        // The doctor's app redeems the code.
        stub.execute(
            "UPDATE temporary_access_grants SET status = 'approved', redeemed_at = now(), granted_to_doctor_id = (SELECT id FROM doctors) WHERE access_code = ?", code
        )
        // The doctor's full name appears only through the live change, since nothing on screen was
        // reloaded.
        waitForText("Samir Haddad")

        compose.onNodeWithText(string(R.string.access_code_revoke)).performScrollTo().performClick()
        waitForText(string(R.string.access_code_revoke_confirm_desc, "Samir Haddad"))
        // Two nodes now carry the revoke text. Index 1 is the dialog's confirm button, and index 0
        // is the row's button tapped above.
        compose.onAllNodesWithText(string(R.string.access_code_revoke))[1].performClick()
        waitForText(string(R.string.access_code_no_active))
        // Revoking keeps the grant row and sets its status, so exactly one row with the status
        // `revoked` remains.
        assertEquals(listOf("revoked"), stub.query("SELECT status FROM temporary_access_grants") { it.getString(1) })
    }
}
