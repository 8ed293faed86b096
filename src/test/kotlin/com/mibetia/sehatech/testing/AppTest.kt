/*
 * Base class for the app's Robolectric tests. Each test gets a Compose rule without an activity of
 * its own, a SupabaseStub that is emptied and wired into the app's settings before the test, and
 * helpers to launch MainActivity, wait for results and press nodes. The @Before step must run
 * before launch(), because the app reads the server address from its preferences. After each test
 * the activity is closed and the process-wide AppCompat locale and night mode are reset, so no
 * choice made in one test carries into the next. There are two ways to wait: waitForText polls the
 * Compose tree, and waitFor polls any condition while draining the main looper between checks.
 */
package com.mibetia.sehatech.testing

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mibetia.sehatech.MainActivity
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import supabase.stub.SupabaseStub

/** A test of the app as it runs: MainActivity against the replacement in stubs/. */
abstract class AppTest {
    /**
     * createEmptyComposeRule attaches to whatever activity launch() starts rather than creating
     * one, so each test decides when MainActivity starts, after the backend is prepared.
     */
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected lateinit var stub: SupabaseStub

    @Before
    fun prepareBackend() {
        // This runs before every test, so each one starts with an empty server and with the app
        // pointed at it before launch() is called.
        stub = Backend.prepare(context)
    }

    /** The language and theme choices are process-wide: each test starts from the system's. */
    @After
    fun resetAppCompatChoices() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The scenario is kept so that closeActivity can close it; if a test never launches, it stays
     * null and the close is skipped.
     */
    protected fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** The activity goes before the test ends, so nothing on its screen is left animating. */
    @After
    fun closeActivity() {
        scenario?.close()
    }

    protected fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

    /** Waits for [text] to show, as the app's calls to the server take real time. */
    protected fun waitForText(text: String, timeoutMillis: Long = 15_000) {
        // waitUntil throws once timeoutMillis passes without a match. Substring matching lets a
        // caller wait on a fragment of a longer text.
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Waits for [condition] on the server's side, letting the app's main thread run meanwhile. */
    protected fun waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            // Once the deadline passes, check throws IllegalStateException with the timeout in its
            // message, so a stalled condition fails the test instead of hanging it.
            check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMillis ms" }
            // Idling the main looper runs work posted to the main thread, such as view-model
            // updates, which would otherwise stay queued while the test thread loops here.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background network threads time to answer between checks.
            Thread.sleep(50)
        }
    }

    /** Opens a bottom-bar tab by its label. */
    protected fun openTab(label: Int) {
        // Matching on the Selected property as well as the label picks the bottom-bar item and not
        // some other node that shows the same text.
        compose.onNode(hasText(string(label)) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))
            .performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Presses the node showing [text] through its click action (popups and dialogs included). */
    protected fun tap(text: String, substring: Boolean = false) {
        // When several nodes show the text, the first in tree order is pressed instead of the
        // lookup failing on the duplicates.
        compose.onAllNodesWithText(text, substring = substring).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }
}
