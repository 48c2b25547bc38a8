package com.telvabex.app.ui

import android.Manifest
import android.app.Application
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.telvabex.app.HostActivityRule
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.TranscriptMeta
import com.telvabex.app.data.TranscriptUtterance
import com.telvabex.app.ui.call.CallEyebrow
import com.telvabex.app.ui.call.CallScreen
import com.telvabex.app.ui.call.CallUiState
import com.telvabex.app.ui.components.MicRecordButton
import com.telvabex.app.ui.components.RecPhase
import com.telvabex.app.ui.components.RecordingComposerBar
import com.telvabex.app.ui.components.VoicePlayback
import com.telvabex.app.ui.components.VoiceRecorderState
import com.telvabex.app.ui.components.cancelRecording
import com.telvabex.app.ui.components.finishAndSend
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.transcript.TranscriptCardScreen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The shared components, each composed the way its screen uses it. */
@RunWith(RobolectricTestRunner::class)
class SharedUiTest {
    @get:Rule(order = 0) val host = HostActivityRule()
    @get:Rule(order = 1) val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun grantMic() = shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /** The composer's recorder: the bar while recording, the mic button beside it. */
    private fun recorder(): Pair<VoiceRecorderState, MutableList<File>> {
        val state = VoiceRecorderState()
        val sent = mutableListOf<File>()
        rule.setContent {
            SanchoTheme {
                val ctx = LocalContext.current
                val view = LocalView.current
                val send = remember { { f: File, _: Int -> sent += f; Unit } }
                Column {
                    if (state.phase != RecPhase.IDLE) {
                        RecordingComposerBar(state, onTrash = { state.cancelRecording(ctx, view) },
                            onSend = { state.finishAndSend(ctx, view, send) })
                    }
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
        rule.onNodeWithTag("mic").performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(1f, 0f)) }
        rule.onNodeWithTag("mic").performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(dx, dy)) }
        rule.onNodeWithTag("mic").performTouchInput { up() }
        rule.waitForIdle()
    }

    @Test fun aRecordingReleasedTooSoonIsNotSent() {
        val (state, sent) = recorder()
        holdAndRelease(0f, 0f)
        assertEquals(RecPhase.IDLE, state.phase)
        assertTrue(sent.isEmpty())
        assertEquals("Hold to record, release to send", ShadowToast.getTextOfLatestToast())
    }

    @Test fun slidingLeftCancelsAndSlidingUpLocks() {
        val (state, sent) = recorder()
        holdAndRelease(-400f, 0f)
        assertEquals(RecPhase.IDLE, state.phase)
        assertNull(ShadowToast.getLatestToast())

        holdAndRelease(0f, -400f)
        assertEquals(RecPhase.LOCKED, state.phase)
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(2000, 0))
        var status by mutableStateOf("pending")
        rule.setContent { SanchoTheme { TranscriptCardScreen(voiceNote(status), "Gil Butchers", onClose = {}) } }
        rule.onNodeWithText("Transcribing…").assertIsDisplayed()
        status = "error"
        rule.onNodeWithText("Couldn't transcribe this.").assertIsDisplayed()
        status = "done"
        rule.onNodeWithText("Voice transcript").assertIsDisplayed()
        rule.onNodeWithText("For tomorrow then").assertIsDisplayed().performClick()
        rule.waitForIdle()
        assertEquals(url, VoicePlayback.url)
        assertEquals(1000L, VoicePlayback.positionMs)
        VoicePlayback.stop()
    }

    @Test fun callScreenGoesFromSpectatingToJoinedToMinimised() {
        val call = CallUiState().apply { start(spectate = true); subtitle = "Speaker 0: Six kilos of serrano" }
        var ended = false
        rule.setContent {
            SanchoTheme {
                if (call.active && call.minimized) CallEyebrow(call) { call.minimized = false }
                else if (call.active) CallScreen(call, "Ruiz Butchers", onEnd = { ended = true })
            }
        }
        rule.onNodeWithText("Join the call").assertIsDisplayed().performClick()
        assertTrue(!call.spectate)
        rule.onNodeWithContentDescription("Mute").performClick()
        assertTrue(call.muted)
        rule.onNodeWithContentDescription("End call").performClick()
        assertTrue(ended)
        rule.onNodeWithContentDescription("Minimise").performClick()
        rule.onNodeWithText("Ongoing call", substring = true).assertIsDisplayed().performClick()
        rule.onNodeWithContentDescription("Minimise").assertIsDisplayed()
    }
}
