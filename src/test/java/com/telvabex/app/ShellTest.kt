package com.telvabex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telvabex.app.data.ApiClient
import com.telvabex.app.stub.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnHomeAgainstTheStandIn() {
        rule.onNodeWithText("Daily brief").assertExists()
        rule.onNodeWithText("Settings").assertExists()
        assertEquals(StandInBackend.url, ApiClient.base)
    }

    @Test fun tabsSwitchTheTopLevelDestination() {
        rule.onNodeWithText("Orders").performClick()
        rule.waitForText("going out", substring = true)
        rule.onNodeWithText("Daily brief").assertDoesNotExist()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Daily brief").assertExists()
    }
}
