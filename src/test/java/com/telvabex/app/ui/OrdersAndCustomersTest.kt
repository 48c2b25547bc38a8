package com.telvabex.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import com.telvabex.app.BackendRule
import com.telvabex.app.MainActivity
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.waitForText
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 15–18 from MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OrdersAndCustomersTest {
    /**
     * BackendRule is ordered outside the activity rule, so its setup runs before MainActivity
     * launches and its teardown after it closes.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun order(id: String) = StandInBackend.inspect { s -> s.orders.first { it["id"]!!.jsonPrimitive.content == id } }

    @Test fun theDeliveryPlanTabShowsTodaysAgreedOrderAndItsDocument() {
        rule.onNodeWithText("Orders").performClick()
        rule.waitForText("Ruiz Butchers")
        rule.onNodeWithText("1 order going out").assertIsDisplayed()
        rule.onNodeWithText("Ruiz Butchers").performClick()
        rule.waitForText("Serrano ham grand reserve")
        rule.onNodeWithText("Approved · ready to send").assertIsDisplayed()
    }

    @Test fun theBriefConfirmsAnOrderAndAcceptsABasket() {
        rule.onNodeWithText("Daily brief").performClick()
        rule.waitForText("WhatsApp")
        rule.onNodeWithText("WhatsApp").performClick()
        rule.waitForText("Slide to approve")
        // The knob sits at the start of the track: the card's edge plus its padding and the knob's.
        val label = rule.onNodeWithText("Slide to approve").performScrollTo().fetchSemanticsNode().boundsInRoot
        val card = rule.onNodeWithText("Slide to approve").onParent().fetchSemanticsNode().boundsInRoot
        // The 40 dp offset is turned into pixels with the rule's density, so the start point
        // follows the screen's density.
        val knobX = card.left + with(rule.density) { 40.dp.toPx() }
        // The swipe runs along the label's vertical centre from the knob to the card's right edge
        // over 600 ms, carrying the knob across the whole track.
        rule.onRoot().performTouchInput { swipe(Offset(knobX, label.center.y), Offset(card.right, label.center.y), 600) }
        rule.waitUntil(8_000) { order("o-101")["status"]!!.jsonPrimitive.content == "approved" }

        rule.onNodeWithText("Shop").performClick()
        // Scrolls the shop list until the Accept button is composed and on screen.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Accept"))
        rule.onNodeWithText("Accept").performClick()
        rule.waitUntil(8_000) {
            StandInBackend.inspect { s -> s.baskets.first { it["id"]!!.jsonPrimitive.content == "b-1" }["status"]!!.jsonPrimitive.content } == "accepted"
        }
    }

    @Test fun theBriefsProfileAndDocumentOpenTheCustomersChat() {
        rule.onNodeWithText("Daily brief").performClick()
        rule.waitForText("WhatsApp")
        rule.onNodeWithText("WhatsApp").performClick()
        rule.waitForText("Slide to approve")
        rule.onAllNodesWithText("Gil Butchers")[0].performClick()
        // The chat screen is waited for by polling for its settings icon's content description.
        rule.waitUntil(8_000) { rule.onAllNodesWithContentDescription("Chat settings").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Chat settings").performClick()
        rule.waitForText("Morning! Same as last Friday please, and add some chorizo.")
        // Back is sent through the activity's dispatcher on the UI thread, returning to the brief.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("Slide to approve")
        // The first View document is scrolled into view before the click.
        rule.onAllNodesWithText("View document")[0].performScrollTo().performClick()
        rule.onNodeWithContentDescription("Open the chat").performClick()
        rule.waitForText("Message") // the conversation's composer
    }

    @Test fun customersOpenTheirCardWhereTheErpCodeIsSaved() {
        rule.onNodeWithText("Customers").performScrollTo().performClick()
        rule.waitForText("Ruiz Butchers")
        rule.onNodeWithText("Gil Butchers").performClick()
        rule.waitForText("CLI-0042")
        rule.onNodeWithContentDescription("Edit code").performClick()
        // Replaces the field's whole text, so none of the old code remains beside the new one.
        rule.onNodeWithText("CLI-0042").performTextReplacement("CLI-0099")
        rule.onNodeWithContentDescription("Save code").performClick()
        // The dossier is keyed by phone number; the wait ends once the new code is stored there.
        rule.waitUntil(8_000) {
            StandInBackend.inspect { s -> s.dossiers["+34600111001"]!!["erp_client_code"]!!.jsonPrimitive.content } == "CLI-0099"
        }
        // The card is still open after saving, with its chat button further down.
        rule.onNodeWithText("Open chat").performScrollTo().assertIsDisplayed()
    }
}
