package com.mibetia.sehatech.testing

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mibetia.sehatech.MainActivity
import org.junit.Before
import org.junit.Rule
import supabase.stub.SupabaseStub

/** A test of the app as it runs: MainActivity against the replacement in stubs/. */
abstract class AppTest {
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected lateinit var stub: SupabaseStub

    @Before
    fun prepareBackend() {
        stub = Backend.prepare(context)
    }

    protected fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    protected fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

    /** Waits for [text] to show, as the app's calls to the server take real time. */
    protected fun waitForText(text: String, timeoutMillis: Long = 15_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
