package com.telvabex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telvabex.app.BackendRule
import com.telvabex.app.HostActivityRule
import com.telvabex.app.offline
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.ui.profile.CallWindowsCard
import com.telvabex.app.ui.profile.CustomerDnaLiveScreen
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.waitForText
import java.time.OffsetDateTime
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 31: a customer's weekly order patterns, and job 13's call hours, loaded from the stand-in, as called. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CustomerPatternsTest {
    /**
     * Rules with a lower order wrap the higher ones, so the backend rule's setup runs before the
     * host and compose rules and its teardown after them.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val host = HostActivityRule()
    @get:Rule(order = 2) val rule = createComposeRule()

    @Test fun aWeekdayCardExpandsToItsTypicalOrder() {
        rule.setContent { SanchoTheme { CustomerDnaLiveScreen("+34600111001", onBack = {}) } }
        rule.waitForText("Gil Butchers")
        rule.onNodeWithText("7 orders · 22 days observed").assertIsDisplayed()
        // The weekday of the order Gil placed a week ago.
        val placed = StandInBackend.inspect { s -> s.orders.first { it["id"]!!.jsonPrimitive.content == "o-91" }["created_at"]!!.jsonPrimitive.content }
        // The day name comes from the stored created_at, so the test holds whatever weekday today
        // is: a timestamp falling on a Friday clicks the card labelled "Friday".
        rule.onNodeWithText(OffsetDateTime.parse(placed).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)).performClick()
        rule.onNodeWithText("Grain-fed Iberian loin").assertIsDisplayed()
        rule.onNodeWithText("3.5 kg").assertIsDisplayed()
    }

    @Test fun tooLittleHistoryAnUnknownCustomerAndAnUnreachableBackendShowTheirStates() {
        var customer by mutableStateOf("+34600111002")
        rule.setContent { SanchoTheme { CustomerDnaLiveScreen(customer, onBack = {}) } }
        rule.waitForText("Not enough order history yet to show weekly patterns.")
        rule.runOnIdle { customer = "+34600999999" }
        rule.waitForText("COULDN'T LOAD")

        offline {
            rule.runOnIdle { customer = "+34600111001" }
            rule.waitForText("OFFLINE")
        }
        // Outside the offline block, Retry reloads the same customer and its summary comes back.
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("7 orders · 22 days observed")
    }

    @Test fun callHoursWaitForTheirLoadAndSayWhenItFails() {
        // Reads the stored auto_windows as text; a missing customer or field makes the null into
        // the string "null", so the comparison still works.
        val stored = { phone: String -> StandInBackend.inspect { s -> s.customers[phone]?.get("auto_windows").toString() } }
        val gil = stored("+34600111001")
        var customer by mutableStateOf("+34600111001")
        // Hours added while the saved ones are still loading replace nothing.
        StandInBackend.inspect {
            rule.setContent { SanchoTheme { CallWindowsCard(customer) } }
            rule.onNodeWithText("Add hours").performClick()
        }
        rule.waitForText("Rocoto only answers inside these hours.")
        // Gives any write the click might have started time to reach the backend before the stored
        // value is compared.
        Thread.sleep(500)
        assertEquals(gil, stored("+34600111001"))

        val ruiz = stored("+34600111002")
        offline {
            rule.runOnIdle { customer = "+34600111002" }
            rule.waitForText("Couldn't load the saved hours.", substring = true)
        }
        rule.onNodeWithText("Add hours").performClick()
        Thread.sleep(500)
        assertEquals(ruiz, stored("+34600111002"))
    }
}
