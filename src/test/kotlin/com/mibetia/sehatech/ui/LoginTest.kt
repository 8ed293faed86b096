/*
 * These tests cover the login screen, from the first launch with no stored session through
 * validation errors to a server refusal. Accounts are created signed out unless `signOut = false`
 * is passed, which decides whether the app opens on Login or on Home. Each test drives the form
 * through `logIn` and waits for a string resource or a server message to appear.
 */
package com.mibetia.sehatech.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.mibetia.sehatech.R
import com.mibetia.sehatech.testing.AppTest
import com.mibetia.sehatech.testing.Accounts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start on Login, logging in, and a stored session. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * The fields are replaced, not appended to, so repeated calls in one test each start from
     * empty fields.
     */
    private fun logIn(email: String, password: String) {
        compose.onNodeWithText(string(R.string.login_email_label)).performTextReplacement(email)
        compose.onNodeWithText(string(R.string.login_password_label)).performTextReplacement(password)
        compose.onNodeWithText(string(R.string.login_button)).performClick()
    }

    @Test
    fun aUserLogsInFromLoginAndReachesHome() {
        // The default `Accounts.create` leaves no stored session, so the launch shows Login.
        val account = Accounts.create(context)
        launch()
        waitForText(string(R.string.login_header))
        logIn(account.email, account.password)
        waitForText(string(R.string.home_greeting_name, "Amina Bel"))
        compose.onNodeWithText(string(R.string.home_health_wallet)).assertExists()
    }

    @Test
    fun aStoredSessionOpensHomeWithoutLogin() {
        // The session is kept, so the same launch goes straight to Home and Login's header never
        // shows.
        Accounts.create(context, signOut = false)
        launch()
        waitForText(string(R.string.home_greeting_name, "Amina Bel"))
        compose.onNodeWithText(string(R.string.login_header)).assertDoesNotExist()
    }

    @Test
    fun eachRefusedInputShowsItsMessage() {
        Accounts.create(context)
        launch()
        waitForText(string(R.string.login_header))
        logIn("", "secret1")
        waitForText(string(R.string.login_error_empty_email))
        logIn("not-an-email", "secret1")
        waitForText(string(R.string.login_error_invalid_email))
        logIn("amina@example.dz", "")
        waitForText(string(R.string.login_error_empty_password))
        logIn("amina@example.dz", "abc12")
        waitForText(string(R.string.login_error_short_password))
    }

    @Test
    fun wrongCredentialsAreRefusedWithTheServersMessage() {
        val account = Accounts.create(context)
        launch()
        waitForText(string(R.string.login_header))
        logIn(account.email, "wrong-password")
        // The exact text the screen shows for refused credentials. Home's wallet must then be
        // absent.
        waitForText("بيانات الدخول غير صحيحة.")
        compose.onNodeWithText(string(R.string.home_health_wallet)).assertDoesNotExist()
    }
}
