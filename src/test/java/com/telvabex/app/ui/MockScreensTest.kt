/*
 * Runs the screens built on MockData inside the theme and checks their effects on MockData or on
 * callbacks handed to them. The two order flow tests open the order, enter edit mode and save,
 * which commits through a SageGateway. The second passes its own gateway that fails once, so the
 * Retry path can be seen. The customer DNA and entity graph tests only click and check what is
 * shown or what the callback received.
 */
package com.telvabex.app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.telvabex.app.HostActivityRule
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.SageGateway
import com.telvabex.app.data.mock.SageResult
import com.telvabex.app.ui.order.OrderFlowScreen
import com.telvabex.app.ui.profile.CustomerDnaScreen
import com.telvabex.app.ui.profile.EntityGraphScreen
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 19: the screens that run on MockData, as called. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MockScreensTest {
    @get:Rule(order = 0) val host = HostActivityRule()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test fun orderFlowResolvesTheNoteThenCommitsTheDocumentToSage() {
        rule.setContent { SanchoTheme { OrderFlowScreen(orderId = "ord-1003") } }
        // The order's items take a while to appear, so this allows up to 15 seconds.
        rule.waitForText("View all 2 items", ms = 15_000)
        rule.onNodeWithText("View all 2 items").performClick()
        rule.onNodeWithText("Edit order").performClick()
        // The list is scrolled to each control first, so the click lands on a node that is on
        // screen.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Add a line"))
        rule.onNodeWithText("Add a line").performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("New item"))
        rule.onNodeWithText("Save changes").performClick()
        rule.waitForText("Sent to Sage", ms = 15_000)
        // The save changes the shared MockData order itself, not just what the screen shows.
        assertEquals(OrderStatus.SentToSage, MockData.order("ord-1003")!!.status)
    }

    @Test fun aFailedCommitIsRetriedThroughTheGateway() {
        val commits = mutableListOf<String>()
        // A gateway that records every committed order id and fails only the first commit.
        val gateway = object : SageGateway {
            override suspend fun commit(order: Order): SageResult {
                commits += order.id
                // First call: the list holds one id, so it returns the error; the retry makes it
                // two and returns the delivery note number.
                return if (commits.size == 1) SageResult.Error("Sage is down") else SageResult.Ok("ALB-2024-0600")
            }
        }
        rule.setContent { SanchoTheme { OrderFlowScreen(gateway, orderId = "ord-1003") } }
        rule.waitForText("View all 2 items", ms = 15_000)
        rule.onNodeWithText("View all 2 items").performClick()
        rule.onNodeWithText("Edit order").performClick()
        rule.onNodeWithText("Save changes").performClick()
        rule.waitForText("Sage is down")
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("Delivery note ALB-2024-0600")
        // Exactly two commits, both of the same order: the retry sends it again and nothing else
        // is committed.
        assertEquals(listOf("ord-1003", "ord-1003"), commits)
    }

    @Test fun customerDnaForgetsAFact() {
        var forgotten = ""
        rule.setContent { SanchoTheme { CustomerDnaScreen("cust-gil", onForget = { forgotten = it }) } }
        rule.onNodeWithText("Gil Butchers").assertIsDisplayed()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Forget"))
        rule.onAllNodesWithText("Forget")[0].performClick()
        // The callback receives the forgotten fact's id, which here starts with "mem-".
        assertTrue(forgotten.startsWith("mem-"))
    }

    @Test fun entityGraphDrillsIntoAnEdgeAndJumpsBack() {
        rule.setContent { SanchoTheme { EntityGraphScreen("cust-ruiz") } }
        // Tapping an order opens its lines; tapping the customer's name then shows that customer's
        // other order.
        rule.onNodeWithText("Order 1000").performClick()
        rule.onNodeWithText("Premium cular chorizo").assertIsDisplayed()
        rule.onNodeWithText("Ruiz Butchers").performClick()
        rule.onNodeWithText("Order 1004").assertIsDisplayed()
    }
}
