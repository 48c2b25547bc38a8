package com.telvabex.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telvabex.app.data.ApiClient
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.ui.conversationRoute
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Also confirms that the address start() set on ApiClient equals StandInBackend.url.
     */
    @Test fun startsOnHomeAgainstTheStandIn() {
        rule.onNodeWithText("Daily brief").assertExists()
        rule.onNodeWithText("Settings").assertExists()
        assertEquals(StandInBackend.url, ApiClient.base)
    }

    /**
     * Waits for the Orders content before checking that the home text is gone, so the check runs
     * after the switch has rendered.
     */
    @Test fun tabsSwitchTheTopLevelDestination() {
        rule.onNodeWithText("Orders").performClick()
        rule.waitForText("going out", substring = true)
        rule.onNodeWithText("Daily brief").assertDoesNotExist()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Daily brief").assertExists()
    }

    /**
     * After the route is set to a conversation, no selectable Inbox node is found, which shows
     * that the tab bar is hidden on that route.
     */
    @Test fun theTabBarMarksTheOpenTabAndShowsOnTabRoutesOnly() {
        rule.onNodeWithText("Rocoto").performClick()
        rule.waitForText("AWAITING YOUR REVIEW")
        rule.onNode(isSelectable() and hasText("Rocoto")).assertIsSelected()
        rule.runOnUiThread { rule.activity.requestedRoute.value = conversationRoute("+34600111001", "Gil Butchers") }
        rule.waitForText("Gil Butchers")
        rule.onAllNodes(isSelectable() and hasText("Inbox")).assertCountEquals(0)
    }
}
