/*
 * Composes the app's shared components one at a time and exercises them through touch input,
 * Robolectric shadows and, where pixels matter, native graphics rendering. Recorder tests wrap the
 * composer bar and mic button around one VoiceRecorderState and record which files the send
 * callback gets. Playback tests register media durations with ShadowMediaPlayer, read the global
 * VoicePlayback url and position, and stop it at the end. Drawing tests capture the root view into
 * a bitmap through drawn and compare pixels with assertColour's per-channel tolerance.
 */
package com.telvabex.app.ui

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaRecorder
import android.net.Uri
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.telvabex.app.HostActivityRule
import com.telvabex.app.viewsOf
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.TranscriptMeta
import com.telvabex.app.data.TranscriptUtterance
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.ui.agents.feature.Sparkline
import com.telvabex.app.ui.call.CallEyebrow
import com.telvabex.app.ui.call.CallScreen
import com.telvabex.app.ui.call.CallUiState
import com.telvabex.app.ui.components.AddressMap
import com.telvabex.app.ui.components.FullScreenSheet
import com.telvabex.app.ui.components.MicRecordButton
import com.telvabex.app.ui.components.RecPhase
import com.telvabex.app.ui.components.RecorderHolder
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.SquishVariant
import com.telvabex.app.ui.components.RecordingComposerBar
import com.telvabex.app.ui.components.VoicePlayback
import com.telvabex.app.ui.components.VoiceRecorderState
import com.telvabex.app.ui.components.cancelRecording
import com.telvabex.app.ui.components.finishAndSend
import com.telvabex.app.ui.components.kit.OrderCard
import com.telvabex.app.ui.components.kit.SlideToApprove
import com.telvabex.app.ui.components.kit.VoiceChip
import com.telvabex.app.ui.components.swipeToReply
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.ui.transcript.TranscriptCardScreen
import java.io.File
import java.io.IOException
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.maplibre.android.maps.MapView

/** A microphone that is busy: the recorder can't be prepared. */
@Implements(MediaRecorder::class)
class BusyMicRecorder : ShadowMediaRecorder() {
    /**
     * prepare always throws, so starting the recorder fails; release counts the call and still
     * runs the shadow's own release.
     */
    @Implementation override fun prepare() = throw IOException("microphone busy")
    @Implementation override fun release() { released++; super.release() }
    /**
     * Shared by every instance and every test in the process, so a test resets it before counting.
     */
    companion object { var released = 0 }
}

/** What [root] draws now, with Robolectric's native graphics. */
private fun drawn(root: View): Bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }

/** Each channel of [actual] within 2 of [expected]'s, as colour interpolation may round. */
private fun assertColour(expected: Int, actual: Int) =
    assertTrue("expected %08x, got %08x".format(expected, actual), (0..24 step 8).all { abs((expected shr it and 255) - (actual shr it and 255)) <= 2 })

/** The shared components, each composed the way its screen uses it. */
@RunWith(RobolectricTestRunner::class)
class SharedUiTest {
    @get:Rule(order = 0) val host = HostActivityRule()
    @get:Rule(order = 1) val rule = createComposeRule()
    // The application context, used to grant permissions and to build media data sources.
    private val app: Application = ApplicationProvider.getApplicationContext()

    // Each test starts with RECORD_AUDIO granted on the shadowed application.
    @Before fun grantMic() = shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /** The composer's recorder: the bar while recording, the mic button beside it. */
    private fun recorder(): Pair<VoiceRecorderState, MutableList<File>> {
        // One state instance is shared by the bar and the button, and it is returned so tests can
        // read its phase.
        val state = VoiceRecorderState()
        val sent = mutableListOf<File>()
        rule.setContent {
            SanchoTheme {
                val ctx = LocalContext.current
                val view = LocalView.current
                // Remembered, so the same send lambda is passed on every recomposition; it
                // collects each sent file and ignores the Int.
                val send = remember { { f: File, _: Int -> sent += f; Unit } }
                Column {
                    // Outside IDLE the bar appears, its trash and send wired to the state's own
                    // cancel and finish functions.
                    if (state.phase != RecPhase.IDLE) {
                        RecordingComposerBar(state, onTrash = { state.cancelRecording(ctx, view) },
                            onSend = { state.finishAndSend(ctx, view, send) })
                    }
                    // Tagged so holdAndRelease can find it.
                    MicRecordButton(state, send, Modifier.testTag("mic"))
                }
            }
        }
        return state to sent
    }

    /** Presses the mic past the tap threshold, then moves by (dx, dy) and releases. */
    private fun holdAndRelease(dx: Float, dy: Float) {
        rule.onNodeWithTag("mic").performTouchInput { down(center) }
        Thread.sleep(320)
        // A 1 px move comes first, then the full offset, each sent as its own touch event.
        rule.onNodeWithTag("mic").performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(1f, 0f)) }
        rule.onNodeWithTag("mic").performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(dx, dy)) }
        rule.onNodeWithTag("mic").performTouchInput { up() }
        // Lets the release's effects on the state settle before the caller asserts.
        rule.waitForIdle()
    }

    @Test fun aRecordingReleasedTooSoonIsNotSent() {
        val (state, sent) = recorder()
        // With no movement, the held press ends with the phase back at IDLE, nothing sent and a
        // hint toast.
        holdAndRelease(0f, 0f)
        assertEquals(RecPhase.IDLE, state.phase)
        assertTrue(sent.isEmpty())
        assertEquals("Hold to record, release to send", ShadowToast.getTextOfLatestToast())
    }

    @Test fun slidingLeftCancelsAndSlidingUpLocks() {
        val (state, sent) = recorder()
        // Moving 400 px left ends the recording without sending and without any toast.
        holdAndRelease(-400f, 0f)
        assertEquals(RecPhase.IDLE, state.phase)
        assertNull(ShadowToast.getLatestToast())

        // Moving 400 px up leaves it LOCKED instead, with the bar's Pause and Discard controls on
        // screen.
        holdAndRelease(0f, -400f)
        assertEquals(RecPhase.LOCKED, state.phase)
        // Pausing sets the state's paused flag; Discard then ends in IDLE with nothing sent.
        rule.onNodeWithContentDescription("Pause").assertIsDisplayed().performClick()
        assertTrue(state.paused)
        rule.onNodeWithContentDescription("Discard").performClick()
        assertEquals(RecPhase.IDLE, state.phase)
        assertTrue(sent.isEmpty())
    }

    private fun voiceNote(status: String) = MessageDto(
        id = "m-3", phone_number = "+34600111001", role = "user", message_type = "audio",
        media_urls = listOf("http://127.0.0.1:9/media/voice-1"), transcript = "Twelve kilos of chorizo",
        transcript_status = status,
        transcript_meta = TranscriptMeta(duration_sec = 2.0, num_speakers = 2, utterances = listOf(
            TranscriptUtterance(0.0, 1.0, 0, "Twelve kilos of chorizo"),
            TranscriptUtterance(1.0, 2.0, 1, "For tomorrow then"),
        )),
    )

    @Test fun transcriptCardShowsItsStatesAndSeeksToAnUtterance() {
        val url = "http://127.0.0.1:9/media/voice-1"
        // Registers a 2000 ms media file for the note's url, so the shadow media player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(2000, 0))
        // A state variable, so each assignment below recomposes the card into its next state.
        var status by mutableStateOf("pending")
        rule.setContent { SanchoTheme { TranscriptCardScreen(voiceNote(status), "Gil Butchers", onClose = {}) } }
        rule.onNodeWithText("Transcribing…").assertIsDisplayed()
        // A plain assignment outside runOnIdle; the next node lookup waits for the UI to go idle,
        // which includes the recomposition.
        status = "error"
        rule.onNodeWithText("Couldn't transcribe this.").assertIsDisplayed()
        status = "done"
        rule.onNodeWithText("Voice transcript").assertIsDisplayed()
        // The second utterance starts at 1.0 s, so tapping it seeks to 1000 ms.
        rule.onNodeWithText("For tomorrow then").assertIsDisplayed().performClick()
        rule.waitForIdle()
        assertEquals(url, VoicePlayback.url)
        assertEquals(1000L, VoicePlayback.positionMs)
        // VoicePlayback is global, so each playback test stops it to leave it idle for the next.
        VoicePlayback.stop()
    }

    // The busy microphone shadow applies to this test only.
    @Config(shadows = [BusyMicRecorder::class])
    @Test fun aRecorderThatCannotStartIsReleased() {
        BusyMicRecorder.released = 0
        // start reports the failure with false, and the recorder it made is released exactly once.
        assertFalse(RecorderHolder().start(app))
        assertEquals(1, BusyMicRecorder.released)
    }

    // Native graphics mode lets drawn render through a real Canvas.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aSparklineDrawsAnOvershootingProgress() {
        lateinit var root: View
        // Progress 1.5 asks for more than the full line; the test passes as long as drawing it
        // doesn't throw.
        rule.setContent { root = LocalView.current; Sparkline(listOf(1f, 3f, 2f), Color.Red, Modifier.size(100.dp), progress = 1.5f) }
        rule.runOnIdle { drawn(root) }
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi")
    @Test fun aPressedPrimaryButtonShrinksWithItsFill() {
        lateinit var root: View
        rule.setContent {
            root = LocalView.current
            SanchoTheme { Box(Modifier.background(Color.White).padding(20.dp)) { SquishButton("Send", {}, Modifier.testTag("send"), variant = SquishVariant.Primary) } }
        }
        // Only down is sent, so the button is still pressed when the frame is drawn.
        rule.onNodeWithTag("send").performTouchInput { down(center) }
        Thread.sleep(300) // the press shows after the tap indication delay
        val image = rule.runOnIdle { drawn(root) }
        // The button's bounds shrink with its scale: just outside them lies the background.
        val button = rule.onNodeWithTag("send").fetchSemanticsNode().boundsInRoot
        // Sampled 2 px left of the scaled bounds at mid-height; if the fill didn't shrink with
        // them, this pixel would be the button's colour, not white.
        assertColour(Color.White.toArgb(), image.getPixel(button.left.toInt() - 2, button.center.y.toInt()))
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun slideToApproveShowsApprovedAndResetsWithItsKey() {
        // Changing this key is what the first slider, given it as resetKey, reacts to.
        var key by mutableStateOf("o-1")
        var approvals = 0
        var green = 0
        lateinit var root: View
        rule.setContent {
            root = LocalView.current
            SanchoTheme {
                // The theme's green is read during composition, to compare pixels against later.
                green = tokens().color.green.toArgb()
                Column {
                    SlideToApprove("Slide to approve", { approvals++ }, Modifier.testTag("slide"), resetKey = key)
                    // A second slider shown already approved, with no action.
                    SlideToApprove("Slide to pay", {}, Modifier.testTag("approved"), approved = true)
                }
            }
        }
        // Starts half the height in from the left edge, along the vertical centre, and ends one
        // pixel inside the right edge, over 400 ms.
        val slide = { rule.onNodeWithTag("slide").performTouchInput { swipe(Offset(height / 2f, centerY), Offset(width - 1f, centerY), 400) } }
        slide()
        rule.waitForIdle()
        // One completed slide gives one call of the approve callback.
        assertEquals(1, approvals)
        // A new key puts the knob back at the start, where the next slide takes it.
        rule.runOnIdle { key = "o-2" }
        slide()
        rule.waitForIdle()
        // After the reset the same swipe approves again, bringing the count to two.
        assertEquals(2, approvals)

        // Shown already approved: the knob at the end of a green track.
        val track = rule.onNodeWithTag("approved").fetchSemanticsNode().boundsInRoot
        val image = rule.runOnIdle { drawn(root) }
        // Probes a quarter of the way along and 3 px below the top: for a track from 0 to 400 px
        // that is x = 100.
        assertColour(green, image.getPixel((track.left + track.width / 4).toInt(), track.top.toInt() + 3))
    }

    @Test fun aSwipeRepliesThroughTheLatestCallback() {
        var target by mutableStateOf("m-1")
        var replied = ""
        rule.setContent {
            SanchoTheme {
                // Each composition captures the current target in a new lambda.
                val quoted = target
                Text("Bubble", Modifier.fillMaxWidth().testTag("bubble").swipeToReply { replied = quoted })
            }
        }
        // A first click, so the pointer input is running before the target changes.
        rule.onNodeWithTag("bubble").performTouchInput { click() } // the gesture detector starts
        rule.runOnIdle { target = "m-2" }
        rule.onNodeWithTag("bubble").performTouchInput { swipeRight() }
        rule.waitForIdle()
        // The reply carries m-2, so the modifier used the lambda from the latest composition, not
        // the one it started with.
        assertEquals("m-2", replied)
    }

    @Test fun aFastFlingDownInScrolledContentScrollsIt() {
        var closed = false
        rule.setContent {
            // 60 lines of 40 dp each make 2400 dp of content, far taller than the sheet, so it
            // scrolls.
            SanchoTheme { FullScreenSheet(onClose = { closed = true }) { repeat(60) { Text("Line $it", Modifier.height(40.dp)) } } }
        }
        rule.onNodeWithText("Line 50").performScrollTo()
        // A 300 px drag down in 50 ms, starting in content that is scrolled away from its top.
        rule.onNodeWithText("Line 50").performTouchInput { swipeDown(startY = top, endY = top + 300f, durationMillis = 50) }
        rule.waitForIdle()
        // onClose was never called, so the fling went to the scroll.
        assertFalse(closed)
    }

    @Test fun anOrderCardsSourceStripSpansTheCardInAScrollingList() {
        rule.setContent {
            SanchoTheme {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The first order of the mock snapshot, inside a vertically scrolling column,
                    // whose height constraint is unbounded.
                    OrderCard(MockData.orderSnapshot().first(), Modifier.testTag("card"), onSource = {})
                }
            }
        }
        val card = rule.onNodeWithTag("card").fetchSemanticsNode().boundsInRoot
        val strip = rule.onNodeWithText("Source").fetchSemanticsNode().boundsInRoot
        // The strip centres its label, so the label sits mid-card.
        assertTrue("label at ${strip.center.y}, card $card", abs(strip.center.y - card.center.y) < 24f)
    }

    @Test fun aPlayingVoiceChipSeeksWhereItsWaveformIsTapped() {
        val url = "http://127.0.0.1:9/media/voice-2"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(2000, 0))
        rule.setContent { SanchoTheme { VoiceChip(url, "0:02", "", Modifier.width(300.dp)) } }
        val button = rule.onNodeWithContentDescription("Play").fetchSemanticsNode().boundsInRoot
        // 60 px to the right of the play button, at the button's height, on the chip's waveform.
        val waveform = Offset(button.right + 60f, button.center.y)
        // A tap on the waveform of a note that isn't playing starts it; the next one seeks.
        rule.onRoot().performTouchInput { click(waveform) }
        Thread.sleep(300); rule.waitForIdle()
        // Polls for up to 5 seconds until the first tap's playback is running.
        rule.waitUntil(5_000) { VoicePlayback.playing }
        rule.onRoot().performTouchInput { click(waveform) }
        rule.waitForIdle()
        assertTrue(VoicePlayback.playing)
        // Still playing and past zero: the second tap seeked rather than paused.
        assertTrue(VoicePlayback.positionMs > 0)
        VoicePlayback.stop()
    }

    @Test fun aTranscriptsWaveformLeavesAnotherPlayingNoteAlone() {
        val other = "http://127.0.0.1:9/media/voice-3"
        // Every data source gets a 2000 ms duration, covering both notes' urls.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        rule.setContent { SanchoTheme { TranscriptCardScreen(voiceNote("done"), "Gil Butchers", onClose = {}) } }
        // Another note is started directly, so it is the one playing when the transcript's
        // waveform is tapped.
        rule.runOnIdle { VoicePlayback.toggle(app, other) }
        Thread.sleep(300); rule.waitForIdle()
        rule.waitUntil(5_000) { VoicePlayback.playing }
        val button = rule.onNodeWithContentDescription("Play").fetchSemanticsNode().boundsInRoot
        rule.onRoot().performTouchInput { click(Offset(button.right + 60f, button.center.y)) }
        rule.waitForIdle()
        // The player now holds the transcript's own note: the tap switched to it instead of
        // seeking the other one.
        assertEquals("http://127.0.0.1:9/media/voice-1", VoicePlayback.url)
        VoicePlayback.stop()
    }

    @Test fun anAddressMapFollowsItsPoint() {
        var lat by mutableStateOf(40.4168)
        lateinit var root: View
        rule.setContent { root = LocalView.current; AddressMap(lat, -3.7038, Modifier.size(200.dp)) }
        // t is read straight after getMapAsync returns, so the check holds only if the callback
        // has run by then; single() requires exactly one MapView under the root.
        fun target(): Double { var t = 0.0; viewsOf(root, MapView::class.java).single().getMapAsync { t = it.cameraPosition.target!!.latitude }; return t }
        assertEquals(40.4168, target(), 1e-9)
        // A new latitude must move the camera target to match, within 1e-9.
        rule.runOnIdle { lat = 41.3874 }
        rule.waitForIdle()
        assertEquals(41.3874, target(), 1e-9)
    }

    @Test fun callScreenGoesFromSpectatingToJoinedToMinimised() {
        // Starts in spectate mode with a subtitle line already set.
        val call = CallUiState().apply { start(spectate = true); subtitle = "Speaker 0: Six kilos of serrano" }
        var ended = false
        rule.setContent {
            SanchoTheme {
                // The eyebrow is shown when minimised, the full screen otherwise, and nothing once
                // the call is inactive.
                if (call.active && call.minimized) CallEyebrow(call) { call.minimized = false }
                else if (call.active) CallScreen(call, "Ruiz Butchers", onEnd = { ended = true })
            }
        }
        rule.onNodeWithText("Join the call").assertIsDisplayed().performClick()
        assertTrue(!call.spectate)
        rule.onNodeWithContentDescription("Mute").performClick()
        assertTrue(call.muted)
        // onEnd here only records the press, so the screen stays and Minimise can be tapped next.
        rule.onNodeWithContentDescription("End call").performClick()
        assertTrue(ended)
        rule.onNodeWithContentDescription("Minimise").performClick()
        // The eyebrow's label is matched as a substring; tapping it clears minimized and the full
        // screen returns.
        rule.onNodeWithText("Ongoing call", substring = true).assertIsDisplayed().performClick()
        rule.onNodeWithContentDescription("Minimise").assertIsDisplayed()
    }
}
