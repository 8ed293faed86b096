/*
 * Drives whole account journeys through the UI. The first is registration with the emailed code,
 * followed by profile setup and onboarding; the second is a password reset by code followed by a
 * login with the new password; the third is switching language to check the right-to-left layout.
 * Codes are read from the stub's mailbox, and the stored profile is checked by SQL on the server,
 * so each flow is confirmed beyond what the screen shows.
 */
package com.mibetia.sehatech.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.text.AnnotatedString
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mibetia.sehatech.R
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Sign-up with its code, profile setup, onboarding, password reset, language. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AccountFlowsTest : AppTest() {

    /**
     * A field is matched by its label together with the set-text action, so the label's own text
     * node, or a button showing the same word, is not picked.
     */
    private fun field(label: Int) = compose.onNode(hasText(string(label)) and hasSetTextAction())

    /**
     * onNodeWithText fails when the text matches zero nodes or several, so each click also checks
     * that its label is unique on screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun registerVerifyTheCodeSetUpTheProfileAndReachHome() {
        launch()
        waitForText(string(R.string.login_header))
        click(string(R.string.login_register_link))
        waitForText(string(R.string.register_title))
        field(R.string.login_email_label).performTextInput("sara@example.dz")
        field(R.string.login_password_label).performTextInput("secret1")
        field(R.string.confirm_password_hint).performTextInput("secret1")
        click(string(R.string.register_without_card))

        waitForText(string(R.string.otp_title))
        // single() asserts that exactly one mail went to the address during sign-up; its content
        // is the code the app expects.
        val code = stub.mailbox("sara@example.dz").single()
        val otp = compose.onNode(hasSetTextAction())
        // The wrong code is chosen so that it always differs from the real one: if the mailed code
        // is 000000 the test types 111111, otherwise it types 000000, so the first attempt is
        // always refused.
        otp.performTextInput(if (code == "000000") "111111" else "000000")
        click(string(R.string.verify_code_btn))
        waitForText("رمز التحقق غير صحيح أو منتهي الصلاحية.")
        // The field still holds the wrong code, so it is replaced rather than appended to before
        // the second try.
        otp.performTextReplacement(code)
        click(string(R.string.verify_code_btn))

        waitForText(string(R.string.profile_setup_title))
        // No error yet, so no error card: no text shows empty.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString("")))).assertDoesNotExist()
        field(R.string.profile_first_name).performTextInput("Sara")
        field(R.string.profile_last_name).performTextInput("Meziane")
        click(string(R.string.profile_dob))
        // Waiting on the fragment confirms the date picker is open before its day is pressed.
        waitForText(" 10, ")
        // The picker is a dialog window: its day and button are pressed through their click actions.
        compose.onAllNodesWithText(" 10, ", substring = true)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(string(R.string.save)).performSemanticsAction(SemanticsActions.OnClick)
        click(string(R.string.profile_setup_wilaya))
        // The wilaya is picked by its numbered label; 16 is the value later read back as
        // willaya_id.
        click("16 - Alger")
        click("Asthme")
        // Picking a disease adds a notes field whose label is formatted with that disease's name;
        // its text ends up in profile_chronic_diseases.notes.
        compose.onNode(hasText(string(R.string.profile_setup_disease_note, "Asthme")) and hasSetTextAction()).performTextInput("Ventoline")
        click(string(R.string.profile_setup_save))

        waitForText(string(R.string.onboarding_1_title))
        click(string(R.string.onboarding_next))
        click(string(R.string.onboarding_next))
        click(string(R.string.onboarding_start))
        // The greeting shows the first and last names joined, which proves that the profile was
        // saved and that home was reached after onboarding.
        waitForText(string(R.string.home_greeting_name, "Sara Meziane"))

        // The joins read each chronic disease linked to a profile together with the profile's name
        // and wilaya. The single expected row proves that exactly one link was written, carrying
        // the first name, wilaya 16, the disease and the note typed above.
        val saved = stub.query(
            "SELECT p.first_name, p.willaya_id, d.disease_name, c.notes FROM profiles p JOIN profile_chronic_diseases c ON c.profile_id = p.id " +
                "JOIN chronic_diseases d ON d.id = c.chronic_disease_id"
        ) { listOf(it.getString(1), it.getInt(2).toString(), it.getString(3), it.getString(4)) }
        assertEquals(listOf(listOf("Sara", "16", "Asthme", "Ventoline")), saved)
    }

    @Test
    fun forgotPasswordResetsItAndTheNewPasswordLogsIn() {
        // The account exists on the server before launch, so the reset has a registered address to
        // send its code to.
        val account = Accounts.create(context)
        launch()
        waitForText(string(R.string.login_header))
        click(string(R.string.login_forgot_password))
        waitForText(string(R.string.forgot_password_step0_desc))
        field(R.string.login_email_label).performTextInput(account.email)
        click(string(R.string.send_reset_link))

        waitForText(string(R.string.verify_code_btn))
        // last() takes the newest mail to that address, which is the code the reset request just
        // sent.
        compose.onNode(hasSetTextAction()).performTextInput(stub.mailbox(account.email).last())
        click(string(R.string.verify_code_btn))
        waitForText(string(R.string.forgot_password_step2_desc))
        field(R.string.new_password_hint).performTextInput("newSecret9")
        field(R.string.confirm_password_hint).performTextInput("newSecret9")
        click(string(R.string.update_password_btn))
        waitForText(string(R.string.forgot_password_success_title))

        // The app returns to the login screen by itself after the success screen; nothing is
        // pressed between the two waits.
        waitForText(string(R.string.login_header))
        field(R.string.login_email_label).performTextInput(account.email)
        field(R.string.login_password_label).performTextInput("newSecret9")
        click(string(R.string.login_button))
        // The greeting's name comes from the profile Accounts.create set up, so reaching it shows
        // that the new password was accepted.
        waitForText(string(R.string.home_greeting_name, "Amina Bel"))
    }

    @Test
    fun theLanguageToggleShowsArabicRightToLeft() {
        // The scenario is kept so that the activity can be recreated after each language change.
        val scenario = launch()
        waitForText(string(R.string.login_header))
        // Each tap asks for the other language; the system then applies it to the app's
        // configuration and recreates the activity, as a device does.
        compose.onNodeWithContentDescription(string(R.string.settings_language_title)).performClick()
        // From the starting language the toggle asks for French, which AppCompat records as the
        // application locale tag fr.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        RuntimeEnvironment.setQualifiers("fr")
        scenario.recreate()
        waitForText("Bon retour")
        // The button's content description is now the French one, which shows that the recreated
        // screen reads French resources.
        compose.onNodeWithContentDescription("Langue").performClick()
        assertEquals("ar", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        RuntimeEnvironment.setQualifiers("ar")
        scenario.recreate()
        waitForText("مرحباً بعودتك")
        // Right to left: the forgot-password link, at the end of its row, now sits on the left.
        val link = compose.onNodeWithText("نسيت كلمة المرور؟").fetchSemanticsNode().boundsInRoot
        // The root node's bounds give the full screen width in pixels.
        val width = compose.onAllNodes(isRoot()).fetchSemanticsNodes().first().boundsInRoot.width
        // The link must end before the midpoint: with a width of 400 its right edge has to be
        // under 200, so it lies entirely in the left half.
        assertTrue("the link spans ${link.left}..${link.right} of $width", link.right < width / 2)
    }
}
