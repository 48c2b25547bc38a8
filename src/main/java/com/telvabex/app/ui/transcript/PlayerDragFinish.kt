/*
 * Ends a drag by seeking playback to the released fraction, then clearing the shared drag state.
 */
package com.telvabex.app.ui.transcript

import androidx.compose.runtime.MutableState

import com.telvabex.app.ui.components.VoicePlayback

private class PlayerDragFinish(
    private val drag: MutableState<Float?>,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        VoicePlayback.seekFraction(fraction)
        // Cleared only after the seek, so nothing is left showing a drag once it has ended.
        drag.value = null
    }
}
