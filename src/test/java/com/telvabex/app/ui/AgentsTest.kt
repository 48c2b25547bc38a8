/*
 * Drives MainActivity's orders-agent screens through Compose tests under Robolectric and checks
 * each action against StandInBackend's settings, tasks, recommendations and orders. Screens are
 * reached by tapping from home or by writing a route into requestedRoute. UI results are awaited
 * with waitForText, and backend results by polling through inspect. The voice call is a WebView
 * found in the activity's view tree; the tests drive its AndroidVoice interface by calling the
 * bridge's methods directly, and they invoke the page client's callbacks themselves.
 */
package com.telvabex.app.ui

import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telvabex.app.BackendRule
import com.telvabex.app.MainActivity
import com.telvabex.app.offline
import com.telvabex.app.viewsOf
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.waitForText
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A missing key yields an empty string, and numbers and booleans yield their text, such as true. A
 * JSON null yields the text null, and an object or array throws, because jsonPrimitive accepts
 * only primitives.
 */
private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content.orEmpty()

/** Jobs 26–28: the orders agent's settings, its chat and the voice call, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AgentsTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    // The route is written on the main thread, then the call blocks until text unique to the
    // target screen appears.
    private fun open(route: String, text: String) {
        rule.runOnUiThread { rule.activity.requestedRoute.value = route }
        rule.waitForText(text)
    }

    private fun settings() = StandInBackend.inspect { it.settings }
    // first throws NoSuchElementException if no entry matches, so a wrong key fails the test at
    // once rather than timing out.
    private fun task(key: String) = StandInBackend.inspect { s -> s.tasks.first { it.str("task_key") == key } }
    private fun rec(id: String) = StandInBackend.inspect { s -> s.recommendations.first { it.str("id") == id } }

    private fun webViews() = viewsOf(rule.activity.window.decorView, WebView::class.java)

    /** Opens the agent chat's voice call and returns its page, once the page has its JS bridge. */
    private fun callTheAgent(): WebView {
        open("agent_chat/orders", "Update my product list")
        rule.onNodeWithContentDescription("Call your agent").performClick()
        // Polls until some WebView in the tree carries the AndroidVoice interface; a page without
        // it is not the call's page.
        rule.waitUntil(8_000) { webViews().any { shadowOf(it).getJavascriptInterface("AndroidVoice") != null } }
        return webViews().first { shadowOf(it).getJavascriptInterface("AndroidVoice") != null }
    }

    @Test fun agentSettingsLoadSaveAndMailTheQueue() {
        rule.onNodeWithText("Rocoto").performClick()
        rule.waitForText("AWAITING YOUR REVIEW")
        rule.waitForText("orders@gil.example")
        rule.onNodeWithText("Formal").performScrollTo().performClick()
        rule.waitUntil(8_000) { settings().str("vibe") == "formal" }
        rule.onNodeWithText("Mail me the queue").performScrollTo().performClick()
        rule.waitForText("Queued — check your inbox shortly.")
        // Mailing the queue stamps the approved orders, so the second tap below finds nothing left
        // to send.
        assertTrue(StandInBackend.inspect { s -> s.orders.filter { it.str("status") == "approved" }.all { it.str("dispatched_at").isNotBlank() } })
        rule.onNodeWithText("Mail me the queue").performClick()
        rule.waitForText("Nothing waiting in the queue")
    }

    @Test fun recommendationsAndTasksReachTheBackend() {
        open("agentes/settings/orders", "Auto-accept ≤10 JAM-SERR-GR")
        // The first Auto-accept button acts on rec-2 and the first Dismiss on rec-1, as the waits
        // below check; reordered recommendations would shift these indexes.
        rule.onAllNodesWithText("Auto-accept")[0].performClick()
        rule.waitUntil(8_000) { rec("rec-2").str("status") == "accepted" }
        rule.onAllNodesWithText("Dismiss")[0].performClick()
        rule.waitUntil(8_000) { rec("rec-1").str("status") == "dismissed" }
        rule.onNodeWithText("Find consolidation savings").performScrollTo()
        // The snapshot is taken before toggling, so the run below is detected by last_run_at
        // changing rather than by its value.
        val before = task("delivery.consolidation")
        // Index 1 is the consolidation task's toggle, as the wait below confirms; the same index
        // later picks that task's Run now button.
        rule.onAllNodes(androidx.compose.ui.test.isToggleable())[1].performClick()
        rule.waitUntil(8_000) { task("delivery.consolidation").str("enabled") == "true" }
        // Lets the screen settle after the toggle's save before the Run now button is located and
        // clicked.
        rule.waitForIdle()
        rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Run now"))[1].performScrollTo().performClick()
        rule.waitUntil(8_000) { task("delivery.consolidation").str("last_run_at") != before.str("last_run_at") }
    }

    @Test fun productsMailTheirLinkAndCustomisingOpensTheChat() {
        open("agentes/settings/orders", "Rocoto")
        rule.onNodeWithText("See your products").performScrollTo().performClick()
        rule.waitForText("Iberian chorizo (string)")
        rule.onNodeWithContentDescription("Email me a link").performClick()
        rule.onNodeWithText("Send link").performClick()
        rule.waitForText("Sent to orders@gil.example.")
        rule.onNodeWithText("Done").performClick()
        // onLast takes the last matching Back node, since more than one screen's Back can be
        // present.
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()
        rule.onNodeWithText("Customize your agent").performScrollTo().performClick()
        rule.waitForText("Customize · Opus 4.8")
    }

    @Test fun theAgentChatRepliesAndItsChipApplies() {
        open("agent_chat/orders", "Email me the Excel weekly")
        rule.onNode(hasSetTextAction()).performTextInput("Mail it to ana@shop.example")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitForText("I'll mail your approved orders as an Excel to ana@shop.example.")
        rule.onNodeWithText("Send the Excel to ana@shop.example").performClick()
        rule.waitForText("Excel recipient")
        assertEquals("ana@shop.example", settings().str("recipient_email"))
    }

    @Test fun aBuildChipBuildsTheScreen() {
        open("agent_chat/orders", "Update my product list")
        rule.onNode(hasSetTextAction()).performTextInput("Build a screen of orders to review")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitForText("Build it")
        rule.onNodeWithText("Build it").performClick()
        rule.waitForText("Here's what I built for you", substring = true)
        // The built screen reaches a WebView through loadDataWithBaseURL, and the shadow keeps the
        // last HTML loaded that way for this check.
        assertTrue(webViews().any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Gil Butchers") == true })
    }

    @Test fun theVoiceCallTalksThroughItsBridgeAndHandsBack() {
        val page = callTheAgent()
        assertEquals("https://appassets.androidplatform.net/voicechat.html", shadowOf(page).lastLoadedUrl)
        // The shadow WebView records loads without running them, so the test calls onPageFinished
        // itself; the client must then have evaluated startVoice with a voice session URL on
        // StandInBackend.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        assertTrue(shadowOf(page).lastEvaluatedJavascript.startsWith("startVoice('${StandInBackend.url}/voice/session-"))

        val bridge = shadowOf(page).getJavascriptInterface("AndroidVoice") as com.telvabex.app.ui.agents.VoiceJsBridge
        // Bridge methods are called directly, as page JavaScript would call them; speaking(true)
        // is what brings up the Speaking… indicator.
        bridge.status("connected")
        bridge.speaking(true)
        rule.waitForText("Speaking…")
        bridge.buildWidget("orders to review")
        rule.waitUntil(8_000) { webViews().any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("orders to review") == true } }
        // A back press during the call makes the page evaluate endVoice, guarded by the && so it
        // does nothing if the page never defined it.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals("window.endVoice && endVoice()", shadowOf(page).lastEvaluatedJavascript)
        // finish hands back the call's transcript as a JSON array of role and text turns. The chat
        // must then show the same reply the typed request gets, and the speaking indicator must be
        // gone.
        bridge.finish("""[{"role":"user","text":"Mail the Excel to ana@shop.example"}]""")
        rule.waitForText("I'll mail your approved orders as an Excel to ana@shop.example.")
        rule.onNodeWithText("Speaking…").assertDoesNotExist()
    }

    @Test fun aHandOffThatCannotBeSavedSaysSo() {
        val page = callTheAgent()
        val bridge = shadowOf(page).getJavascriptInterface("AndroidVoice") as com.telvabex.app.ui.agents.VoiceJsBridge
        // The hand-off runs inside offline, and the chat must show the save-failure message while
        // still inside it.
        offline {
            bridge.finish("""[{"role":"user","text":"Mail the Excel to ana@shop.example"}]""")
            rule.waitForText("Sorry — I couldn't save the setup just now. Try again in a moment.")
        }
    }
}
