/*
 * Renders each design surface alone inside SanchoTheme under Robolectric, then drives it through
 * the compose test rule by its visible text and content descriptions. Most tests only check the
 * labels a surface is expected to show. The calendar pane test instead passes in its own state
 * holders and reads them back to see what clicks and swipes wrote. Exact-text lookups such as "1"
 * or "12" throw if more than one node matches, so they rely on each number appearing only once on
 * screen.
 */
package com.telvabex.app.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.telvabex.app.HostActivityRule
import com.telvabex.app.ui.surfaces.AddAgentSurface
import com.telvabex.app.ui.surfaces.CalendarPane
import com.telvabex.app.ui.surfaces.NotificationsSurface
import com.telvabex.app.ui.surfaces.OffAppSurface
import com.telvabex.app.ui.surfaces.ScheduleMock
import com.telvabex.app.ui.surfaces.SchedulingCalendar
import com.telvabex.app.ui.surfaces.StatesSurface
import com.telvabex.app.ui.surfaces.TeammatesSurface
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 30: the design surfaces, which nothing routes to, as called. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SurfacesTest {
    /**
     * Order 0 makes this the outer rule, so it is set up before the compose rule at order 1 and
     * torn down after it.
     */
    @get:Rule(order = 0) val host = HostActivityRule()
    @get:Rule(order = 1) val rule = createComposeRule()

    /**
     * Each "Simulate arrival" click adds to a banner whose count is spelled out ("1 new order", "2
     * new orders"). Tapping the banner should remove it and bring the arrived order into view. A
     * later banner closed with "Dismiss" must be gone as well.
     */
    @Test fun notificationsSimulateArrivalsAndJumpToThem() {
        rule.setContent { SanchoTheme { NotificationsSurface() } }
        rule.onNodeWithText("Simulate arrival").performClick()
        rule.onNodeWithText("1 new order").assertIsDisplayed()
        rule.onNodeWithText("Simulate arrival").performClick()
        rule.onNodeWithText("2 new orders").performClick()
        rule.onNodeWithText("2 new orders").assertDoesNotExist()
        rule.onAllNodesWithText("Moreno Cured Meats")[0].assertIsDisplayed()
        rule.onNodeWithText("Simulate arrival").performClick()
        rule.onNodeWithContentDescription("Dismiss").performClick()
        rule.onNodeWithText("3 new orders").assertDoesNotExist()
    }

    /**
     * The header starts at June 2024. Tapping a day shows a lowercase agenda heading ("jun 1")
     * with that day's entries. "Next month" moves forward one month, and a left swipe moves
     * forward one more.
     */
    @Test fun theSchedulePagesMonthsAndShowsADaysAgenda() {
        rule.setContent { SanchoTheme { SchedulingCalendar() } }
        rule.onNodeWithText("June 2024").assertIsDisplayed()
        rule.onNodeWithText("1").performClick()
        rule.onNodeWithText("jun 1").assertIsDisplayed()
        rule.onAllNodesWithText("Moreno Cured Meats")[0].assertIsDisplayed()
        rule.onNodeWithContentDescription("Next month").performClick()
        rule.onNodeWithText("July 2024").assertIsDisplayed()
        rule.onNodeWithText("7").performClick()
        rule.onNodeWithText("jul 7").assertIsDisplayed()
        rule.onAllNodesWithText("Moreno Cured Meats")[0].assertIsDisplayed()
        // The swipe runs from 100 px right of the day cell's centre to 100 px left of it, a 200 px
        // drag.
        rule.onNodeWithText("12").performTouchInput { swipeLeft(startX = centerX + 100f, endX = centerX - 100f) }
        rule.onNodeWithText("August 2024").assertIsDisplayed()
    }

    /**
     * offset is read inside setContent, so writing to it recomposes the pane with
     * ScheduleMock.month for the new offset. The button should add 1 to offset. Tapping day 12
     * twice should set and then clear the selection. A swipe should add 1 more.
     */
    @Test fun theCalendarPaneStepsMonthsAndTogglesADay() {
        val offset = mutableIntStateOf(0)
        val last = mutableIntStateOf(0)
        val day = mutableStateOf<Int?>(null)
        rule.setContent {
            SanchoTheme { CalendarPane(tokens(), ScheduleMock.month(offset.intValue), rememberHaptics(), offset, last, day)() }
        }
        rule.onNodeWithContentDescription("Next month").performClick()
        assertEquals(1, offset.intValue)
        rule.onNodeWithText("July 2024").assertIsDisplayed()
        rule.onNodeWithText("12").performClick()
        assertEquals(12, day.value)
        rule.onNodeWithText("12").performClick()
        assertNull(day.value)
        rule.onNodeWithText("16").performTouchInput { swipeLeft(startX = centerX + 100f, endX = centerX - 100f) }
        // Lets the swipe's handling and recomposition finish before offset is read outside
        // composition.
        rule.waitForIdle()
        assertEquals(2, offset.intValue)
    }

    /**
     * At first only the loading card has to be on screen. The empty state is only checked to
     * exist, since it may sit below the fold. The error card is reached by scrolling the single
     * scrollable node until "Couldn't connect" is composed.
     */
    @Test fun theStatesShowSkeletonEmptyAndError() {
        rule.setContent { SanchoTheme { StatesSurface() } }
        rule.onNodeWithText("LOADING — ORDER CARD").assertIsDisplayed()
        rule.onNodeWithText("No cards here yet").assertExists()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Couldn't connect"))
        rule.onNodeWithText("Couldn't connect").assertIsDisplayed()
    }

    /**
     * "Turn on" matches several template buttons, so the first one is clicked. "On" is an exact
     * match and must be unique.
     */
    @Test fun addAgentListsTheTemplates() {
        rule.setContent { SanchoTheme { AddAgentSurface() } }
        rule.onNodeWithText("On").assertIsDisplayed()
        rule.onAllNodesWithText("Turn on")[0].performClick()
        rule.onNodeWithText("Collections").assertIsDisplayed()
    }

    @Test fun teammatesListTheSeats() {
        rule.setContent { SanchoTheme { TeammatesSurface() } }
        rule.onNodeWithText("Tomás Ferrer").assertIsDisplayed()
        rule.onNodeWithText("Invited").assertIsDisplayed()
    }

    @Test fun offAppListsTheChannels() {
        rule.setContent { SanchoTheme { OffAppSurface() } }
        // Several channels can read "Connected", so only the first match has to be displayed.
        rule.onAllNodesWithText("Connected")[0].assertIsDisplayed()
        rule.onNodeWithText("Export PDF").assertIsDisplayed()
    }
}
