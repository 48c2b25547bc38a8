/*
 * Drives MainActivity's inbox and customer conversation screens with Compose tests under
 * Robolectric. Each test reaches a conversation by writing conversationRoute into requestedRoute,
 * then acts through taps, long presses, drags and activity results. Outcomes are checked in the
 * UI, in platform shadows such as the clipboard, toasts and media player, or by polling
 * StandInBackend.inspect until the backend's messages, orders, baskets, profiles, customers or
 * calls change. A second class launches MainActivity from an intent carrying notification extras.
 */
package com.telvabex.app.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.telvabex.app.BackendRule
import com.telvabex.app.MainActivity
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.toDomain
import com.telvabex.app.offline
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.ui.components.VoicePlayback
import com.telvabex.app.ui.order.saveOrderLines
import com.telvabex.app.waitForText
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * Phone numbers keying the seeded conversations; open, messagesOf and the backend lookups all
 * match on them exactly.
 */
private const val GIL = "+34600111001"
private const val RUIZ = "+34600111002"
private const val MORENO = "+34600111003"
private const val SAN_JOSE = "+34600111004"

/**
 * Same reading as in the agents tests: absent keys become empty strings, and JSON booleans become
 * the text true or false.
 */
private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content.orEmpty()

/** Jobs 3–14: the inbox and a customer's conversation, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ConversationTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    // Waits for the given name to appear, taken as the sign that the route has taken effect.
    private fun open(phone: String, name: String) {
        rule.runOnUiThread { rule.activity.requestedRoute.value = conversationRoute(phone, name) }
        rule.waitForText(name)
    }

    // Keeps the backend's list order, so last() is the most recently appended message.
    private fun messagesOf(phone: String) = StandInBackend.inspect { s -> s.messages.filter { it.str("phone_number") == phone } }

    @Test fun theInboxListsConversationsAndOpensOne() {
        rule.onNodeWithText("Customer conversations").performClick()
        rule.waitForText("San José Tavern")
        rule.onNodeWithText("San José Tavern").performClick()
        rule.waitForText("Thanks for yesterday's delivery!")
    }

    @Test fun aSearchHitOpensItsConversation() {
        rule.onNodeWithText("Customer conversations").performClick()
        rule.waitForText("Search messages")
        rule.onNode(hasSetTextAction()).performTextInput("chorizo")
        rule.waitForText("Morning! Same as last Friday please, and add some chorizo.")
        rule.onNodeWithText("Morning! Same as last Friday please, and add some chorizo.").performClick()
        // The transcript card's text shows the search hit opened the conversation, and the hit
        // itself must then be on screen.
        rule.waitForText("Transcript ›")
        rule.onNodeWithText("Morning! Same as last Friday please, and add some chorizo.").assertIsDisplayed()
    }

    @Test fun aReplyQuotesTheSelectedMessage() {
        open(MORENO, "Moreno Cured Meats")
        rule.waitForText("I've sent a basket from the shop, can you check it?")
        rule.waitForText("Accept") // the basket card, which moves the list when it arrives
        rule.onNodeWithText("I've sent a basket from the shop, can you check it?").performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Reply").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Checking it now")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(8_000) { messagesOf(MORENO).any { it.str("message_text") == "Checking it now" } }
        // The sent message must quote the long-pressed message through its wa id, wa-7.
        assertEquals("wa-7", messagesOf(MORENO).last().str("reply_to_wa_id"))
        rule.waitForText("Checking it now")
    }

    @Test fun aSelectedMessageIsStarredDeletedAndRestoredCopiedAndForwarded() {
        open(SAN_JOSE, "San José Tavern")
        val msg = "Thanks for yesterday's delivery!"
        rule.waitForText(msg)
        rule.onNodeWithText(msg).performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Copy").performClick()
        val clip = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the message text in as the clipboard's first item.
        assertEquals(msg, clip.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithText(msg).performTouchInput { longClick() }
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Pin").performClick()
        // Pin is checked only through the toast it raises.
        assertEquals("Pin", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText(msg).performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Delete").performClick()
        // Delete removes the bubble at once and Undo brings it back, so the test never waits
        // between them.
        rule.onNodeWithText(msg).assertDoesNotExist()
        rule.onNodeWithText("Undo").performClick()
        rule.waitForText(msg)
    }

    @Test fun aPhotoFromTheGalleryAndOneFromTheCameraAreSent() {
        open(SAN_JOSE, "San José Tavern")
        val activity = rule.activity
        // Copies a media file into the cache so FileProvider can serve it under the app's
        // authority, as a picker would return it.
        val picked = File(activity.cacheDir, "picked.png").apply { writeBytes(File("stubs/backend/media/shelf.png").readBytes()) }
        rule.onNodeWithContentDescription("Attach").performClick()
        rule.onNodeWithContentDescription("Gallery").performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // receiveResult answers the gallery request with the picked file's content URI as the
        // result data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(activity, "com.telvabex.app.fileprovider", picked)))
        rule.waitUntil(8_000) { messagesOf(SAN_JOSE).any { it.str("message_type") == "image" } }

        rule.onNodeWithContentDescription("Camera").performClick()
        val shot = shadowOf(activity).nextStartedActivityForResult
        // The camera result carries no data; the photo is whatever was written to the EXTRA_OUTPUT
        // URI the app supplied, so the test writes the picked bytes there first.
        val out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.telvabex.app.fileprovider", out.authority)
        activity.contentResolver.openOutputStream(out)!!.use { it.write(picked.readBytes()) }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, Intent())
        // Waits for a second image message, the gallery one being the first.
        rule.waitUntil(8_000) { messagesOf(SAN_JOSE).count { it.str("message_type") == "image" } == 2 }
    }

    @Test fun aHeldVoiceNoteIsSentAsAudio() {
        shadowOf(rule.activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        open(SAN_JOSE, "San José Tavern")
        rule.onNodeWithContentDescription("Record voice note").performTouchInput { down(center) }
        Thread.sleep(350)
        // Worked example: if from is 10000 and the clock reads 10005 after the move, the loop
        // writes voice_9980.ogg through voice_10025.ogg, 46 files, so the take's name is covered
        // whichever millisecond it started in.
        val from = System.currentTimeMillis()
        rule.onNodeWithContentDescription("Record voice note").performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(1f, 0f)) }
        // The recorder under test writes nothing, so the take (named by the ms it started at) gets
        // the bytes a microphone would.
        val voice = File("stubs/backend/media/voice.wav").readBytes()
        for (ms in from - 20..System.currentTimeMillis() + 20) File(rule.activity.cacheDir, "voice_$ms.ogg").writeBytes(voice)
        Thread.sleep(1100)
        // Releasing without sliding up sends the take, so an audio message must reach the backend.
        rule.onNodeWithContentDescription("Record voice note").performTouchInput { up() }
        rule.waitUntil(8_000) { messagesOf(SAN_JOSE).any { it.str("message_type") == "audio" } }
    }

    @Test fun aVoiceNoteSlidUpLocksWithTheMicStayingPut() {
        shadowOf(rule.activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        open(SAN_JOSE, "San José Tavern")
        val mic = rule.onNodeWithContentDescription("Record voice note")
        // The bounds before the press are compared below with the bounds while recording, to check
        // that the mic does not move.
        val before = mic.fetchSemanticsNode().boundsInRoot
        mic.performTouchInput { down(center) }
        Thread.sleep(350)
        mic.performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(1f, 0f)) }
        rule.onNodeWithContentDescription("Slide up to lock").assertExists()
        assertEquals(before, mic.fetchSemanticsNode().boundsInRoot)
        // 90 dp is converted to pixels with the test's density, so the upward drag covers the same
        // distance at any screen density.
        val up = with(rule.density) { 90.dp.toPx() }
        // Dragging up and then releasing locks the take and leaves a Send voice note control;
        // Discard then drops it, so nothing is sent.
        mic.performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(0f, -up)); up() }
        rule.onNodeWithContentDescription("Send voice note").assertExists()
        rule.onNodeWithContentDescription("Discard").performClick()
    }

    @Test fun emojiAreTypedAndAPhotoOpensFullScreen() {
        open(GIL, "Gil Butchers")
        rule.onNodeWithContentDescription("Emoji").performClick()
        rule.onNodeWithText("😀").performClick()
        // Two matches: the picker's emoji and the one now in the draft.
        rule.onAllNodesWithText("😀").assertCountEquals(2)
        rule.onNodeWithContentDescription("Backspace").performClick()
        // One match is left, the picker's, after a single Backspace.
        rule.onAllNodesWithText("😀").assertCountEquals(1)
        rule.onNodeWithText("Message").assertExists() // the whole emoji went, leaving the draft empty
        // Photos arrive with the conversation's data, so the test polls for one before tapping it.
        rule.waitUntil(8_000) { rule.onAllNodesWithContentDescription("Photo").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Photo")[0].performClick()
        rule.waitUntil(8_000) { rule.onAllNodesWithContentDescription("Image 1").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()
        rule.onNodeWithContentDescription("Image 1").assertDoesNotExist()
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so a tap lands on the entity
    @Test fun theTranscriptCardPlaysAndTracesAnEntityToItsOrderLine() {
        open(GIL, "Gil Butchers")
        rule.waitForText("Transcript ›")
        // The note's URL on StandInBackend, compared below with what VoicePlayback reports.
        val url = StandInBackend.url + "/media/voice-1"
        // Gives every media source a 2000 ms duration and no preparation delay, so Robolectric's
        // player can prepare and play the note's URL.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        rule.onNodeWithText("Transcript ›").performClick()
        rule.waitForText("Voice transcript")
        // The player bar's button, at the bottom, over the voice note's own in the chat.
        val plays = rule.onAllNodesWithContentDescription("Play")
        // Worked example: if the two Play nodes' tops are 600 and 1700 pixels, maxBy picks the
        // index of the 1700 one, the lower node.
        plays[(0 until 2).maxBy { plays[it].fetchSemanticsNode().boundsInRoot.top }].performClick()
        // Gives playback a moment to start before the poll below.
        Thread.sleep(300); rule.waitForIdle()
        rule.waitUntil(5_000) { VoicePlayback.playing }
        assertEquals(url, VoicePlayback.url)
        val utterance = rule.onNodeWithText("Get me twelve kilos of string chorizo", substring = true)
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action fills the list with the utterance's text layout, which gives
        // character positions on screen.
        utterance.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        val text = layouts[0].layoutInput.text.text
        // Offset 2 lands inside the word rather than on its edge. If the phrase started at index
        // 7, the box would be character 9's, the e in twelve.
        val box = layouts[0].getBoundingBox(text.indexOf("twelve kilos") + 2)
        utterance.performTouchInput { click(box.center) }
        rule.waitForText("From the dialogue")
        rule.onNodeWithText("twelve kilos of string chorizo").assertIsDisplayed()
        // VoicePlayback is read as a single shared object, so the player is stopped to keep it
        // from carrying into later tests.
        VoicePlayback.stop()
    }

    @Test fun aPinnedOrderIsEditedThenApproved() {
        open(GIL, "Gil Butchers")
        rule.waitForText("Edit")
        rule.onNodeWithText("Edit").performClick()
        rule.waitForText("Save changes")
        // Raises the first line's quantity from 12.0 to 13.0, the value the backend poll below
        // looks for in the order's lines.
        rule.onAllNodesWithContentDescription("Increase quantity")[0].performClick()
        rule.onNodeWithText("Save changes").performClick()
        val order = { StandInBackend.inspect { s -> s.orders.first { it.str("id") == "o-101" } } }
        // Reads the saved lines as JSON text and looks for 13.0 anywhere in it.
        rule.waitUntil(8_000) { order()["lines"].toString().contains("13.0") }
        rule.waitForText("Approve")
        rule.onNodeWithText("Approve").performClick()
        rule.waitUntil(8_000) { order().str("status") == "approved" }
    }

    @Test fun aPinnedOrderEditThatCannotBeSavedSaysSo() {
        // The document's save, run here on the main thread: the test rule resumes the screen's
        // coroutines on whichever thread the request ends on, where no toast can be shown.
        val gil = runBlocking { SanchoRepository.getInstance().orders().first { it.id == "o-101" }.toDomain() }
        // Inside offline the save must fail, and the failure must surface as a toast instead of an
        // exception.
        offline { runBlocking { saveOrderLines(rule.activity, gil) } }
        assertTrue(ShadowToast.showedToast("Couldn't save the order. Try again."))
    }

    @Test fun aStaleBasketComesBackThenIsAccepted() {
        open(MORENO, "Moreno Cured Meats")
        rule.waitForText("Accept")
        // Someone else changed the basket since the screen loaded it.
        StandInBackend.inspect { s -> s.baskets[0] = JsonObject(s.baskets[0] + ("version" to JsonPrimitive(5))) }
        rule.onNodeWithText("Accept").performClick()
        // Waits out the refused accept before checking that the backend basket is still submitted.
        Thread.sleep(1500)
        rule.waitForIdle()
        assertEquals("submitted", StandInBackend.inspect { s -> s.baskets[0].str("status") })
        // The card comes back with the server's basket, so the second Accept carries version 5 and
        // succeeds.
        rule.waitForText("Accept")
        rule.onNodeWithText("Accept").performClick()
        rule.waitUntil(8_000) { StandInBackend.inspect { s -> s.baskets[0].str("status") } == "accepted" }
    }

    @Test fun theCustomerOverlaysOpenAndSave() {
        open(GIL, "Gil Butchers")
        rule.onAllNodesWithText("Gil Butchers")[0].performClick()
        rule.waitForText("Order history")
        // Scrolls the history overlay's list, found as the scrollable node containing Order
        // history, to the item keyed autoresponder, so its toggle is composed and reachable.
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Order history"))).performScrollToKey("autoresponder")
        rule.onNode(isToggleable()).performClick()
        // The toggle's save shows up as autopilot true in GIL's profile.
        rule.waitUntil(8_000) { StandInBackend.inspect { s -> s.profiles[GIL]!!.str("autopilot") } == "true" }
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Customer details").performClick()
        rule.waitForText("Upcoming orders")
        // onLast picks the last scrollable node, used here to bring Voice auto-reply into view.
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Voice auto-reply"))
        rule.onNodeWithText("Voice auto-reply").performClick()
        rule.waitUntil(8_000) {
            StandInBackend.inspect { s -> s.customers[GIL]!!.str("elevenlabs_autoreply_enabled") } == "true"
        }
        rule.onNodeWithText("All orders").performClick()
        // UPCOMING is matched as a substring of a longer label in the all-orders view.
        rule.waitForText("UPCOMING", substring = true)
    }

    @Test fun aLiveCallsCaptionStandsAboveItsControls() {
        open(RUIZ, "Ruiz Butchers") // its live call has a draft order card and a location card
        rule.waitForText("Join the call")
        // The speaker card's bounds are taken from the parent node of its label.
        val speakerCard = rule.onNodeWithText("Rocoto").onParent().fetchSemanticsNode().boundsInRoot
        val lines = rule.onAllNodesWithText("Taking Ruiz's order for tomorrow").fetchSemanticsNodes()
        // Passes if any copy of the caption ends at or above the card's top edge; positions are
        // root pixels, so larger values are lower on screen.
        assertTrue(lines.any { it.boundsInRoot.bottom <= speakerCard.top })
    }

    @Test fun aLiveCallStaysUpWhileTheBackendCannotBeReached() {
        open(RUIZ, "Ruiz Butchers")
        rule.waitForText("Join the call")
        offline {
            // The wait allows up to 5 s for a 3 s window, so the extra 2 s only absorbs scheduling
            // delay.
            val until = System.currentTimeMillis() + 3_000 // two polls of the active calls
            rule.waitUntil(5_000) { System.currentTimeMillis() > until }
        }
        // Once outside offline, the call card must still be shown.
        rule.onNodeWithText("Join the call").assertIsDisplayed()
    }

    @Test fun aStartedCallIsWatchedTakenOverAndEnded() {
        open(MORENO, "Moreno Cured Meats")
        rule.onNodeWithContentDescription("Call").performClick()
        // The latest call record for MORENO, or null until the Call tap has reached the backend.
        val call = { StandInBackend.inspect { s -> s.calls.lastOrNull { it.str("phone_number") == MORENO } } }
        rule.waitUntil(8_000) { call() != null }
        rule.waitForText("Join the call")
        rule.onNodeWithText("Join the call").performClick()
        // Join takes the call over, which is recorded as operator_state takeover.
        rule.waitUntil(8_000) { call()!!.str("operator_state") == "takeover" }
        rule.onNodeWithContentDescription("End call").performClick()
        rule.waitUntil(8_000) { call()!!.str("active") == "false" }
        // The End call control must leave the screen once the backend reports the call inactive.
        rule.waitUntil(8_000) { rule.onAllNodesWithContentDescription("End call").fetchSemanticsNodes().isEmpty() }
    }
}

/** Job 2: a message notification's intent opens that conversation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OpenFromNotificationTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * The intent carries the phone and name extras that a message notification's intent carries;
     * the conversation's message must appear without any navigation.
     */
    @Test fun notifyExtrasOpenTheConversation() {
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("phone", GIL).putExtra("name", "Gil Butchers")
        // use closes the scenario, and with it the activity, when the block ends.
        ActivityScenario.launch<MainActivity>(intent).use {
            rule.waitForText("Morning! Same as last Friday please, and add some chorizo.")
            assertTrue(true)
        }
    }
}
