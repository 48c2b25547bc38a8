/*
 * Runs an endless pointer loop for a hold-to-record button. Each press calls doStart, then follows
 * that pointer and writes its drag offset into the shared VoiceRecorderState until one of three
 * things happens: release, a fresh entry into the cancel zone, or an upward drag past lockPx. It
 * then calls exactly one of doCancel, doLock or doSend, or none of them. Presses that arrive while
 * the phase is LOCKED start nothing.
 */
package com.telvabex.app.ui.components

import android.content.Context
import android.view.View
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import java.io.File
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.micRecordGesture(
    state: VoiceRecorderState,
    tapSlop: Float,
    cancelPx: Float,
    lockPx: Float,
    context: Context,
    view: View,
    onSendState: State<(File, Int) -> Unit>,
) {
    while (true) {
        val down = awaitFirstDown(requireUnconsumed = false)
        if (state.phase == RecPhase.LOCKED) continue

        val started = doStart(context, state, view)
        if (!started) {
            // If start fails, the rest of this press is swallowed, so its release is never read as
            // a tap or send.
            waitForUpOrCancellation()
            continue
        }
        val tDown = System.currentTimeMillis()
        var moved = false
        while (true) {
            val event = awaitPointerEvent()
            // Falls back to any pointer if the original id is gone; no pointer at all counts as a
            // release.
            val pc = event.changes.firstOrNull { it.id == down.id }
                ?: event.changes.firstOrNull()
            val released = pc == null || !pc.pressed
            var lock = false
            var cancel = false
            if (pc != null && pc.pressed) {
                val dx = pc.position.x - down.position.x
                val dy = pc.position.y - down.position.y
                // Consuming keeps other pointer handlers from acting on the drag.
                pc.consume()
                if (abs(dx) > tapSlop || abs(dy) > tapSlop) moved = true
                if (state.phase == RecPhase.RECORDING) {
                    state.dragX = dx
                    state.dragY = dy
                    val wasCancel = state.inCancelZone
                    // Cancel fires only on entering the zone: with cancelPx 100, moving dx from
                    // -80 to -120 triggers it.
                    state.inCancelZone = dx <= -cancelPx
                    if (state.inCancelZone && !wasCancel) {
                        cancel = true
                    } else if (dy <= -lockPx) {
                        lock = true
                    }
                }
            }
            val heldMs = System.currentTimeMillis() - tDown
            if (released || cancel || lock) {
                if (cancel) {
                    // The cancel runs only once the finger lifts or the gesture is cancelled.
                    waitForUpOrCancellation()
                    doCancel(state, view, context)
                } else if (lock) {
                    doLock(state, view, context)
                } else if (heldMs < 260L && !moved) {
                    // A short tap without movement locks the recording hands-free.
                    doLock(state, view, context)
                } else if (state.phase == RecPhase.RECORDING) {
                    // This is reached only by a hold of 260 ms or more, or a press that moved past
                    // tapSlop; outside RECORDING it does nothing.
                    doSend(state, view, context, onSendState)
                }
                break
            }
        }
    }
}
