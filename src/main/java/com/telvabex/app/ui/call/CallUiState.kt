/*
 * Keeps the call screen's state in Compose snapshot fields, so any composable that reads a field
 * recomposes when it changes. The intended order is start, then optionally join, then end; end
 * resets every field except startMs, which the next start overwrites. Only these methods can
 * change active, startMs, speaker and muted, while callers set the other fields directly.
 */
package com.telvabex.app.ui.call

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.CallOrderLineDto

/**
 * The live call as the screen shows it. [start] opens it (spectating while the agent talks),
 * [join] hands it to the operator, [end] closes it. Every field is observable.
 */
@Stable
class CallUiState {
    var active by mutableStateOf(false)
        private set
    var minimized by mutableStateOf(false)
    var id by mutableStateOf("")
    var spectate by mutableStateOf(false)
    val transcript = mutableStateListOf<String>()
    var subtitle by mutableStateOf("")
    var draftLines by mutableStateOf<List<CallOrderLineDto>>(emptyList())
    var location by mutableStateOf<CallLocationDto?>(null)
    var startMs by mutableLongStateOf(0L)
        private set
    var speaker by mutableStateOf(false)
        private set
    var muted by mutableStateOf(false)
        private set

    fun start(spectate: Boolean) {
        active = true
        this.spectate = spectate
        minimized = false
        // Wall-clock milliseconds from System.currentTimeMillis, not a monotonic clock, so a
        // change to the device clock shifts any duration worked out from it.
        startMs = System.currentTimeMillis()
    }

    fun join() {
        spectate = false
    }

    fun end() {
        active = false
        minimized = false
        spectate = false
        id = ""
        // transcript is a val, so it is cleared in place and observers keep the same list
        // instance.
        transcript.clear()
        subtitle = ""
        draftLines = emptyList()
        location = null
        speaker = false
        muted = false
    }

    fun toggleSpeaker() {
        speaker = !speaker
    }

    fun toggleMute() {
        muted = !muted
    }
}
