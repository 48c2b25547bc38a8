package com.telvabex.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Observable state for one voice recording and its drag gesture. Writes trigger recomposition.
 */
class VoiceRecorderState {
    var phase by mutableStateOf(RecPhase.IDLE)
    var elapsedMs by mutableLongStateOf(0L)
    var paused by mutableStateOf(false)
    val amplitudes = mutableStateListOf<Float>()
    var dragX by mutableFloatStateOf(0f)
    var dragY by mutableFloatStateOf(0f)
    var inCancelZone by mutableStateOf(false)
    internal val recorder = RecorderHolder()

    /**
     * The flag flips first, then the recorder is paused or resumed to match it.
     */
    fun togglePause() {
        paused = !paused
        if (paused) recorder.pause() else recorder.resume()
    }

    /**
     * Phase is left as is. Callers set it themselves.
     */
    internal fun resetGesture() {
        dragX = 0f
        dragY = 0f
        inCancelZone = false
        elapsedMs = 0L
        paused = false
        amplitudes.clear()
    }

    /**
     * Cancels the recorder before returning to IDLE with gesture state cleared.
     */
    fun release() {
        recorder.cancel()
        phase = RecPhase.IDLE
        resetGesture()
    }
}
