package com.telvabex.app.ui

import android.content.Intent
import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telvabex.app.BackendRule
import com.telvabex.app.MainActivity
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.ui.settings.REFERRAL_CODE
import com.telvabex.app.waitForText
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Jobs 20–25: reports, settings and its pages, and the catalogue import, from the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [AnyThreadToast::class])
class ReportsSettingsImportTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Opens settings from home and waits for the founder row as the sign that the page has drawn.
     */
    private fun openSettings() {
        rule.onNodeWithText("Settings").performScrollTo().performClick()
        rule.waitForText("Founder · demo")
    }

    @Test fun aReportIsResolvedAndOpensItsCustomer() {
        rule.onNodeWithText("Reports").performScrollTo().performClick()
        rule.waitForText("Gil asked for loin but the quantity is unclear: 3.5 kg or 3 pieces?")
        rule.onAllNodesWithText("Done")[0].performClick()
        // The store's removal of report 1 and the screen's removal of its text are waited for
        // separately, as the screen may update later than the store.
        rule.waitUntil(8_000) { StandInBackend.inspect { s -> s.reports.none { it["id"]!!.jsonPrimitive.content == "1" } } }
        rule.waitUntil(8_000) { rule.onAllNodesWithText("Gil asked", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onAllNodesWithText("Open customer")[0].performClick()
        rule.waitForText("Ruiz Butchers")
    }

    @Test fun settingsShowBillingAndShareTheReferral() {
        openSettings()
        rule.waitForText("€20.00", substring = true)
        // Matched as a substring, so the amount may sit inside a longer label.
        rule.onNodeWithText("€1,417.20", substring = true).assertExists() // the sent orders' lines, to the cent
        rule.onNodeWithText(REFERRAL_CODE).performScrollTo()
        rule.onNodeWithText("Share your link").performScrollTo().performClick()
        // The share button starts a chooser; the share intent itself travels as the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        // The class-typed getParcelableExtra needs API 33 or later on the emulated device.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(REFERRAL_CODE))
    }

    @Test fun theTeamSwitchReachesTheBackend() {
        openSettings()
        rule.onNodeWithText("Morgan").performScrollTo().performClick()
        rule.waitForText("Embutidos Gil · Valencia")
        rule.onNodeWithText("Embutidos Gil · Valencia").performClick()
        rule.waitUntil(8_000) { StandInBackend.inspect { s -> s.teams["active"]!!.jsonPrimitive.content } == "valencia" }
        rule.waitUntil(8_000) {
            // single() fails unless exactly one Activo icon is shown; the condition holds once
            // that icon's centre lies within 40 px above or below the Valencia row.
            rule.onAllNodes(hasContentDescription("Activo")).fetchSemanticsNodes().single().let { icon ->
                rule.onNodeWithText("Embutidos Gil · Valencia").fetchSemanticsNode().boundsInRoot.let { row ->
                    icon.boundsInRoot.center.y in row.top - 40f..row.bottom + 40f
                }
            }
        }
    }

    @Test fun theNotificationTogglesSwitch() {
        openSettings()
        rule.onNodeWithText("Notifications").performScrollTo().performClick()
        rule.waitForText("Price drops (6h)")
        // The test takes the third toggle on the page as the price-drop switch.
        val priceDrops = rule.onAllNodes(isToggleable())[2]
        priceDrops.assertIsOff()
        priceDrops.performClick()
        priceDrops.assertIsOn()
        // Leaving the page and opening it again checks that the switch kept its on state.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Notifications").performScrollTo().performClick()
        rule.waitForText("Price drops (6h)")
        rule.onAllNodes(isToggleable())[2].assertIsOn()
    }

    @Test fun founderToolsReachTheBackend() {
        openSettings()
        rule.onNodeWithText("Founder · demo").performScrollTo().performClick()
        rule.waitForText("Reverse-location seed")
        val toggles = rule.onAllNodes(isToggleable())
        toggles[0].performClick()
        rule.waitUntil(8_000) { StandInBackend.inspect { it.flags["demo_seed"] } == false }
        toggles[1].performClick()
        rule.waitUntil(8_000) { StandInBackend.inspect { it.flags["location_seed"] } == true }

        // The seeded order count is taken before clearing, so each restore can be checked by size
        // alone.
        val seeded = StandInBackend.inspect { it.orders.size }
        StandInBackend.inspect { it.orders.clear() }
        rule.onNodeWithText("Reset to seeded state").performClick()
        rule.waitUntil(8_000) { StandInBackend.inspect { it.orders.size } == seeded }
        // Cleared again, so the reload's restore is measured from empty and not from the reset's
        // orders.
        StandInBackend.inspect { it.orders.clear() }
        rule.onNodeWithText("Reload seed").performClick()
        rule.waitUntil(8_000) { StandInBackend.inspect { it.orders.size } == seeded }
        // The reset's own toast may come after it: its reply can land once the reload is under way.
        rule.waitUntil(8_000) { ShadowToast.showedToast("Seed reloaded") }
    }

    @Test fun theImportPicksASourceAndShowsTheSentLink() {
        rule.onNodeWithText("Import catalogue").performScrollTo().performClick()
        rule.waitForText("Holded")
        rule.onNode(hasText("Holded")).performClick()
        rule.onNodeWithText("Continue").performClick()
        rule.waitForText("We've emailed you a link")
        rule.onNodeWithText("Got it").performClick()
        // Got it closes the sheet; the wait ends once its text is gone from the tree.
        rule.waitUntil(8_000) { rule.onAllNodesWithText("We've emailed you a link").fetchSemanticsNodes().isEmpty() }
    }
}

/**
 * Lets a toast be made on any thread. Under the test rule a screen's coroutines resume on the IO
 * thread that ran their request, where the app's resume on the main thread, which has a Looper.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    /**
     * Shadows the Toast(Context, Looper) constructor with an empty body, so constructing a toast
     * runs none of the real constructor's code.
     */
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) = Unit
}
