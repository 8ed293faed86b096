/*
 * Checks that the adult-vaccine screen gives each campaign vaccine a status from its date and that
 * the list filters by name. The test puts two campaigns on the server, one dated twenty days back
 * and one twenty days ahead, opens the screen from home, and finds each card's status by comparing
 * the on-screen positions of labels with the row of the vaccine's name.
 */
package com.mibetia.sehatech.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.mibetia.sehatech.R
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** The adult and campaign vaccines with their statuses. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AdultVaccinationsTest : AppTest() {

    @Test
    fun eachAdultVaccineShowsItsStatus() {
        Accounts.create(context, signOut = false)
        // Deleting every row with a negative age_in_days leaves the two inserted below as the only
        // such rows, so the statuses checked are theirs alone.
        stub.execute("DELETE FROM vaccinations WHERE age_in_days < 0")
        // The two dates are bound as ISO strings and cast to date: Grippe is 20 days ago and
        // Rougeole is 20 days from now.
        stub.execute(
            "INSERT INTO vaccinations (vaccine_name, age_in_days, campaign_date) VALUES ('Grippe', -1, ?::date), ('Rougeole', -1, ?::date)",
            LocalDate.now().minusDays(20).toString(), LocalDate.now().plusDays(20).toString()
        )
        launch()
        waitForText(string(R.string.adult_vac_title))
        tap(string(R.string.adult_vac_title))
        waitForText("Rougeole")

        // A card's status sits on its row, beside the vaccine's name.
        fun statusOf(name: String): String {
            // single() fails if the name appears more than once, so each vaccine must have exactly
            // one card.
            val row = compose.onAllNodesWithText(name).fetchSemanticsNodes().single().boundsInRoot
            // A status label belongs to the row when its vertical centre lies between 10 px above
            // the name's top and 30 px below its bottom. single fails if both labels fall in that
            // band or neither does.
            return listOf(string(R.string.vac_pending), string(R.string.vac_upcoming_label)).single { label ->
                compose.onAllNodesWithText(label).fetchSemanticsNodes().any { it.boundsInRoot.center.y in row.top - 10f..row.bottom + 30f }
            }
        }
        // The campaign 20 days past reads as pending, and the one 20 days ahead reads as upcoming.
        assertEquals(string(R.string.vac_pending), statusOf("Grippe"))
        assertEquals(string(R.string.vac_upcoming_label), statusOf("Rougeole"))

        // The filter is typed in lower case, and the wait ends only once Grippe's card has gone
        // from the list.
        compose.onNode(hasSetTextAction()).performTextInput("roug")
        compose.waitUntil { compose.onAllNodesWithText("Grippe").fetchSemanticsNodes().isEmpty() }
    }
}
