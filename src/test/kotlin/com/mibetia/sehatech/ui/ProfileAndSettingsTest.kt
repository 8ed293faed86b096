/*
 * These tests cover profile editing, avatar upload, logout, and the Settings screen. Each test
 * opens the app with a stored session, reaches Profile from Home's navigation, and then checks the
 * database rows or app-wide state that the UI changed. The photo picker is answered through
 * Robolectric's activity shadow rather than its own UI. Settings are exercised at a narrower width
 * set on that test alone.
 */
package com.mibetia.sehatech.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.mibetia.sehatech.R
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

/** The profile, its photo, Settings and logging out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ProfileAndSettingsTest : AppTest() {

    /**
     * Waits for the identity section, so the profile has loaded before the caller edits or
     * scrolls.
     */
    private fun openProfile() {
        launch()
        waitForText(string(R.string.home_health_wallet))
        compose.onNodeWithText(string(R.string.nav_profile)).performClick()
        waitForText(string(R.string.profile_identity_section))
    }

    @Test
    fun editedFieldsAreSavedOnTheUsersOwnProfileOnly() {
        val account = Accounts.create(context, signOut = false)
        // A dependent profile under the same user. Saving the edit must leave it unchanged.
        stub.execute(
            "INSERT INTO profiles (user_id, first_name, last_name, is_dependent, date_of_birth) VALUES (?::uuid, 'Yasmine', 'Bel', true, '2021-05-01')",
            account.userId
        )
        openProfile()
        waitForText("Amina Bel")
        compose.onNodeWithText(string(R.string.profile_edit)).performClick()
        // Fields are found by their label together with being editable, so the label text alone
        // does not match other nodes.
        compose.onNode(hasText(string(R.string.profile_first_name)) and hasSetTextAction()).performTextReplacement("Amira")
        compose.onNode(hasText(string(R.string.profile_weight)) and hasSetTextAction()).performScrollTo().performTextReplacement("61.5")
        compose.onNodeWithText(string(R.string.save)).performClick()
        waitForText("Amira Bel")

        // Ordering by `is_dependent` puts the account's own profile (false) first and the child
        // second.
        val profiles = stub.query("SELECT first_name, weight_kg FROM profiles ORDER BY is_dependent") { it.getString(1) to it.getObject(2) }
        // The edited name and weight land on the own profile only, and the child's weight stays
        // null.
        assertEquals(listOf("Amira" to 61.5, "Yasmine" to null), profiles)
    }

    @Test
    fun aPickedPhotoIsUploadedAndTheProfileServesIt() {
        Accounts.create(context, signOut = false)
        val scenario = launch()
        waitForText(string(R.string.home_health_wallet))
        compose.onNodeWithText(string(R.string.nav_profile)).performClick()
        waitForText("Amina Bel")
        // The change-photo button starts an activity for a result. Robolectric records that
        // request instead of showing a picker.
        compose.onNodeWithContentDescription(string(R.string.profile_change_photo)).performClick()
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(7, 7, 7, 1)) }
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            // Answers the recorded request with `RESULT_OK` and the temp file's Uri, just as a
            // picker would return it.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        // The upload runs asynchronously, so the test polls until the profile row holds a URL.
        waitFor { stub.query("SELECT avatar_url FROM profiles") { it.getString(1) }.single() != null }
        val url = stub.query("SELECT avatar_url FROM profiles") { it.getString(1) }.single()
        // The served bytes must equal the four bytes that were written.
        assertArrayEquals(byteArrayOf(7, 7, 7, 1), URL(url).readBytes())
    }

    @Test
    fun logOutFromTheProfileReturnsToLogin() {
        Accounts.create(context, signOut = false)
        openProfile()
        // The logout row sits below the fold at this height, hence the scroll.
        compose.onNodeWithText(string(R.string.settings_logout)).performScrollTo().performClick()
        waitForText(string(R.string.login_header))
        compose.onNodeWithText(string(R.string.home_health_wallet)).assertDoesNotExist()
    }

    /** At Robolectric's default width: wider, a dialog with a text field never settles there. */
    @Test
    @Config(qualifiers = "w320dp-h1600dp")
    fun settingsOpenTheCardLinkSwitchThemeAndLanguageAndLogOut() {
        Accounts.create(context, signOut = false)
        openProfile()
        compose.onNodeWithText(string(R.string.settings_title)).performScrollTo().performClick()
        waitForText(string(R.string.settings_language_title))
        // A tap on the link row's own text opens the link dialog; its button goes on to the card screen.
        tap(string(R.string.settings_link_card_title))
        compose.onNode(hasText(string(R.string.settings_link_card_password_label)) and hasSetTextAction()).performTextInput("secret1")
        tap(string(R.string.settings_link_card_tap_button))
        waitForText(string(R.string.card_auth_scan_mrz_title))
        // Back returns to Settings, where the theme and language rows are then used.
        Espresso.pressBack()
        waitForText(string(R.string.settings_language_title))
        // The click action is invoked directly on the node, and the app-wide night mode must
        // switch to `MODE_NIGHT_YES`.
        compose.onNodeWithText(string(R.string.settings_theme_title)).performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The language row's subtitle names French too; the French choice is the last of them.
        compose.onAllNodesWithText(string(R.string.settings_lang_fr)).onLast().performSemanticsAction(SemanticsActions.OnClick)
        // The French choice sets the application locales to exactly the tag `fr`.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The subtitle's own node is clicked, and logout must return to Login.
        compose.onNodeWithText(string(R.string.settings_logout_subtitle)).performSemanticsAction(SemanticsActions.OnClick)
        waitForText(string(R.string.login_header))
    }
}
