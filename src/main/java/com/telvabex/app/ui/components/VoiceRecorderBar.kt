/*
 * Implements a hold-to-record voice note control and the composer bar shown while recording.
 * MicRecordButton's pointer loop turns a press into a take: holding past a short delay starts
 * recording, sliding left past a threshold cancels, sliding up locks, and releasing otherwise
 * sends, while a quick tap starts a take that is already locked. All of these write into one
 * VoiceRecorderState. RecordingComposerBar reads its phase, drag offsets, timer and amplitude list
 * to choose between the slide strip and the locked controls, and to drive the timer and waveform.
 * Start, lock, send and cancel each end in a haptic, with a vibrator pulse when the view plays
 * none.
 */
package com.telvabex.app.ui.components

import android.content.Context
import android.view.HapticFeedbackConstants
import android.widget.Toast
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.physTween
import com.telvabex.app.ui.theme.tokens
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

enum class RecPhase { IDLE, RECORDING, LOCKED }

private enum class HapticKind { START, LOCK, CANCEL, SEND }

/**
 * Observable recording state. The gesture code writes the phase and drag fields, the bar
 * composables read them, and the polling effect in RecordingComposerBar adds to elapsedMs and
 * amplitudes. The button and the bar see the same take only when they are given the same instance.
 */
@Stable
class VoiceRecorderState {
    /**
     * Every start, pause, resume, finish, cancel and amplitude call in this file goes through this
     * one holder.
     */
    internal val recorder = RecorderHolder()
    var phase by mutableStateOf(RecPhase.IDLE)
    var elapsedMs by mutableStateOf(0L)
    /**
     * The newest value is last, and RecordingComposerBar trims the list from the front to
     * WAVE_BAR_CAP entries.
     */
    val amplitudes = mutableStateListOf<Float>()
    var paused by mutableStateOf(false)
    /**
     * These hold the finger offset from the press point in pixels, negative to the left (dragX)
     * and upward (dragY); they are written only while a held press is recording.
     */
    var dragX by mutableFloatStateOf(0f)
    var dragY by mutableFloatStateOf(0f)
    var inCancelZone by mutableStateOf(false)

    /**
     * Clears per-take gesture and meter data but leaves phase alone, so callers set phase
     * themselves; doStart calls it after a successful start, and the finishing paths call it after
     * the recorder is finished or cancelled.
     */
    internal fun resetGesture() {
        dragX = 0f
        dragY = 0f
        inCancelZone = false
        paused = false
        elapsedMs = 0L
        amplitudes.clear()
    }

    fun togglePause() {
        // In IDLE the call returns without touching the flag or the recorder.
        if (phase != RecPhase.RECORDING && phase != RecPhase.LOCKED) return
        paused = !paused
        if (paused) recorder.pause() else recorder.resume()
    }
}

/**
 * Plain remember keeps one instance across recompositions of the caller but not across
 * configuration changes.
 */
@Composable
fun rememberVoiceRecorderState(): VoiceRecorderState = remember { VoiceRecorderState() }

/**
 * Takes shorter than this many milliseconds are deleted rather than sent, in both doSend and
 * finishAndSend.
 */
private const val MIN_RECORD_MS = 1000L
/**
 * A release left of this drag distance cancels; the same distance sets the span over which the
 * slide hint fades.
 */
private val CANCEL_THRESHOLD = 90.dp
/**
 * A release above this drag distance locks; lockProgress reaches 1 at this point.
 */
private val LOCK_THRESHOLD = 70.dp
/**
 * A press held longer than this starts a hold-to-record take; a release before it counts as a tap.
 */
private const val TAP_MAX_MS = 260L
/**
 * This is the gap between timer and amplitude samples; with a cap of 56, the list holds about 3.4
 * s of history.
 */
private const val AMPLITUDE_POLL_MS = 60L
private const val WAVE_BAR_CAP = 56
private val WAVE_BAR_WIDTH = 2.5.dp
private val WAVE_BAR_GAP = 2.dp
private val WAVE_BAR_MAX = 22.dp
/**
 * These are the LockChip heights at progress 0 and at progress 1, so the chip shrinks as the
 * finger nears the lock threshold.
 */
private val LOCK_PILL_MAX = 88.dp
private val LOCK_PILL_MIN = 46.dp
/**
 * Normalized amplitudes below this value are drawn as silent dots.
 */
private const val WAVE_GATE = 0.17f

/**
 * Circular mic button that runs the whole press gesture and, while a held take records, floats a
 * LockChip above itself. The outer Box stacks both, with the mic at the bottom and the chip at the
 * top.
 */
@Composable
fun MicRecordButton(
    state: VoiceRecorderState,
    onSend: (file: java.io.File, durationSec: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    val context = LocalContext.current
    val view = androidx.compose.ui.platform.LocalView.current
    val density = LocalDensity.current
    // pointerInput(Unit) never restarts its block, so the send callback is read through this
    // holder to reach the latest onSend passed in.
    val onSendState = rememberUpdatedState(onSend)

    // Thresholds are converted to pixels because drag offsets come from pointer positions, which
    // are in pixels.
    val cancelPx = with(density) { CANCEL_THRESHOLD.toPx() }
    val lockPx = with(density) { LOCK_THRESHOLD.toPx() }
    val tapSlop = with(density) { t.space.md.toPx() }

    // Only an upward drag (negative dragY) raises progress. Example: dragY of -35 dp gives 0.5.
    val lockProgress = (-state.dragY / lockPx).coerceIn(0f, 1f)
    // While a held take records, the mic fades as the finger rises: lockProgress 0.5 gives 1 - 0.7
    // = 0.3, and from about 0.71 upward the mic is fully transparent; in IDLE and LOCKED it stays
    // opaque.
    val micAlpha by animateFloatAsState(
        targetValue = if (state.phase == RecPhase.RECORDING)
            (1f - lockProgress * 1.4f).coerceIn(0f, 1f) else 1f,
        animationSpec = physTween(t.motion.durMicro),
        label = "micAlpha",
    )

    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                // At the bottom, so the lock chip growing the Box above it leaves the mic in place.
                .align(Alignment.BottomCenter)
                .size(t.button.lg)
                .clip(CircleShape)
                .background(t.color.saffron)
                .alpha(micAlpha)
                .pointerInput(Unit) {
                    // Each pass of the outer loop handles one press from down to release, then
                    // waits for the next one.
                    awaitPointerEventScope {
                        while (true) {
                            // wait for the press
                            val down = awaitPointerEvent().changes.firstOrNull { it.pressed }
                                ?: continue
                            // Later events are matched to this pointer id, so other fingers are
                            // ignored.
                            val downAt = System.currentTimeMillis()
                            val id = down.id
                            var lockedByTap = false
                            var recording = false

                            while (true) {
                                val event = awaitPointerEvent()
                                // This is null when the tracked pointer is missing from the event,
                                // and that case is handled the same as a release.
                                val change = event.changes.firstOrNull { it.id == id }
                                val pressed = change?.pressed == true
                                if (change != null && pressed) {
                                    val pos = change.position
                                    if (!recording) {
                                        // The hold delay is checked only when a pointer event
                                        // arrives while the finger is still down. If doStart
                                        // fails, recording stays false and the check repeats on
                                        // later events.
                                        if (System.currentTimeMillis() - downAt > TAP_MAX_MS) {
                                            recording = doStart(context, state, view)
                                        }
                                    } else {
                                        // Offsets are measured from the first down position, not
                                        // from the position where recording began.
                                        state.dragX = pos.x - down.position.x
                                        state.dragY = pos.y - down.position.y
                                        // This is recomputed on every move, so only the position
                                        // at release counts. Example with the 90 dp threshold:
                                        // dragX of -100 dp sets the flag, and moving back to -80
                                        // dp clears it.
                                        state.inCancelZone = state.dragX < -cancelPx
                                    }
                                    // Marks the change consumed so other pointer handlers that
                                    // check consumption skip it.
                                    change.consume()
                                } else {
                                    // released
                                    if (!recording) {
                                        if (!lockedByTap) {
                                            // a quick tap: start a lock-mode recording
                                            lockedByTap = true
                                            // A release before the hold delay starts a take and
                                            // locks it at once, but only if the start succeeded.
                                            if (doStart(context, state, view)) doLock(state, view, context)
                                        }
                                        // finger lifted; keep recording until next tap
                                    } else {
                                        // Cancel is checked before lock, so a release that is both
                                        // far left and far up cancels. Example: dragX -100 dp with
                                        // dragY -80 dp cancels.
                                        when {
                                            state.inCancelZone -> doCancel(state, view, context)
                                            // A release above the lock line leaves the take
                                            // running in LOCKED phase instead of finishing it.
                                            state.dragY < -lockPx -> doLock(state, view, context)
                                            else -> doSend(state, view, context, onSendState)
                                        }
                                    }
                                    // This ends the current press, and the outer loop then waits
                                    // for the next down.
                                    break
                                }
                            }
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Mic,
                contentDescription = "Record voice note",
                tint = t.color.onSaffron,
            )
        }

        // lock chip floats above the mic while holding
        androidx.compose.animation.AnimatedVisibility(
            visible = state.phase == RecPhase.RECORDING && !state.inCancelZone,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(physTween(t.motion.durMicro)) +
                scaleIn(t.motion.expressiveOf(), initialScale = 0.7f),
            exit = fadeOut(physTween(t.motion.durMicro)) +
                scaleOut(t.motion.snappyOf(), targetScale = 1.5f),
        ) {
            // The chip shows only during a held take outside the cancel zone, so it leaves when
            // the take locks and while the finger sits in the cancel zone.
            LockChip(progress = lockProgress)
        }
    }
}

/** Starts a take when RECORD_AUDIO is granted; false when nothing started. */
internal fun doStart(context: Context, state: VoiceRecorderState, view: android.view.View): Boolean {
    // The permission is not requested here, and a refusal leaves state unchanged.
    if (!hasRecordPermission(context)) return false
    val ok = state.recorder.start(context)
    if (ok) {
        state.phase = RecPhase.RECORDING
        // Resetting after the phase change clears any timer, waveform and pause flag left over
        // from the previous take.
        state.resetGesture()
        haptic(view, context, HapticKind.START)
    }
    return ok
}

/**
 * Discards the take through the recorder and returns to IDLE; this runs when a held press is
 * released in the cancel zone.
 */
internal fun doCancel(state: VoiceRecorderState, view: android.view.View, context: Context) {
    state.recorder.cancel()
    state.phase = RecPhase.IDLE
    state.resetGesture()
    haptic(view, context, HapticKind.CANCEL)
}

internal fun doSend(
    state: VoiceRecorderState,
    view: android.view.View,
    context: Context,
    onSendState: State<(java.io.File, Int) -> Unit>,
) {
    // finish can return null; that case goes to the discard branch, just like a take shorter than
    // MIN_RECORD_MS.
    val res = state.recorder.finish()
    state.phase = RecPhase.IDLE
    // Duration is truncated to whole seconds: 1999 ms gives 1 and 2999 ms gives 2.
    val durSec = ((res?.durationMs ?: 0L) / 1000).toInt()
    if (res != null && res.durationMs >= MIN_RECORD_MS) {
        haptic(view, context, HapticKind.SEND)
        // The callback is read from the State at this moment, so it is the current one.
        onSendState.value(res.file, durSec.coerceAtLeast(1))
    } else {
        // For a short or missing take, the file (if there is one) is deleted and a toast explains
        // the hold gesture.
        res?.file?.delete()
        Toast.makeText(context, "Hold to record, release to send", Toast.LENGTH_SHORT).show()
    }
    // The reset comes last, after the callback has received the file and duration.
    state.resetGesture()
}

/**
 * Locking only changes phase, so the recorder keeps running and elapsedMs and amplitudes keep
 * growing. The guard stops a repeated lock from playing the haptic again.
 */
internal fun doLock(state: VoiceRecorderState, view: android.view.View, context: Context) {
    if (state.phase != RecPhase.LOCKED) {
        state.phase = RecPhase.LOCKED
        haptic(view, context, HapticKind.LOCK)
    }
}

/**
 * Finishes the current recording and hands the file to [onSend] (or discards it
 * if it was too short).
 */
fun VoiceRecorderState.finishAndSend(context: Context, view: android.view.View, onSend: (java.io.File, Int) -> Unit) {
    // Makes the same send-or-discard decision as doSend but takes a plain callback, and a
    // discarded take shows no toast.
    val res = recorder.finish()
    phase = RecPhase.IDLE
    val durSec = ((res?.durationMs ?: 0L) / 1000).toInt()
    if (res != null && res.durationMs >= MIN_RECORD_MS) {
        haptic(view, context, HapticKind.SEND)
        onSend(res.file, durSec.coerceAtLeast(1))
    } else res?.file?.delete()
    resetGesture()
}

/**
 * Public counterpart of doCancel, with the same steps and the same haptic.
 */
fun VoiceRecorderState.cancelRecording(context: Context, view: android.view.View) {
    recorder.cancel()
    phase = RecPhase.IDLE
    resetGesture()
    haptic(view, context, HapticKind.CANCEL)
}

/**
 * Works like cancelRecording but plays no haptic and needs no view or context.
 */
fun VoiceRecorderState.disposeVoiceRecorder() {
    recorder.cancel()
    phase = RecPhase.IDLE
    resetGesture()
}

/** The composer takeover while recording: either the slide strip or the locked bar. */
@Composable
fun RecordingComposerBar(
    state: VoiceRecorderState,
    onTrash: () -> Unit,
    onSend: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The slide strip gets no callbacks because a held take ends when the mic button is released;
    // only the locked controls use onTrash and onSend.
    val density = LocalDensity.current
    val cancelPx = with(density) { CANCEL_THRESHOLD.toPx() }

    // drive the elapsed timer + amplitude poll while recording
    LaunchedEffect(state.phase) {
        // The effect restarts on every phase change and ends at once in IDLE. Going from RECORDING
        // to LOCKED starts a new loop with a fresh last, and elapsedMs keeps its value.
        if (state.phase == RecPhase.IDLE) return@LaunchedEffect
        // Elapsed time is the sum of measured wall-clock gaps, not a count of delays, so a late
        // tick still adds its real length.
        var last = System.currentTimeMillis()
        while (state.phase != RecPhase.IDLE) {
            val now = System.currentTimeMillis()
            // While paused nothing is added, but last still moves to now, so the first tick after
            // resuming adds only the gap since the previous tick and never the paused span.
            if (!state.paused) {
                state.elapsedMs += now - last
                state.amplitudes.add(state.recorder.amplitude01())
                // The oldest samples are dropped so that at most 56 remain; LiveWaveform may draw
                // fewer on a narrow strip.
                while (state.amplitudes.size > WAVE_BAR_CAP) state.amplitudes.removeAt(0)
            }
            last = now
            delay(AMPLITUDE_POLL_MS)
        }
    }

    Box(modifier = modifier) {
        // LOCKED shows the controls, while RECORDING and IDLE both show the slide strip.
        if (state.phase == RecPhase.LOCKED) {
            LockedRecorderContent(state, onTrash = onTrash, onSend = onSend)
        } else {
            RecordingBar(
                elapsedMs = state.elapsedMs,
                amplitudes = state.amplitudes,
                dragX = state.dragX,
                inCancelZone = state.inCancelZone,
                cancelPx = cancelPx,
            )
        }
    }
}

/**
 * Locked layout: a strip with a blinking dot, the timer and a live waveform, above a row of
 * discard, pause or resume, and send buttons. Only the pause button acts on state directly;
 * discard and send go to the caller's callbacks.
 */
@Composable
private fun LockedRecorderContent(state: VoiceRecorderState, onTrash: () -> Unit, onSend: () -> Unit) {
    val t = tokens()
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = t.space.xs)) {
        // recording strip: dot, timer and waveform
        Surface(
            modifier = Modifier.fillMaxWidth().height(t.button.lg),
            shape = RoundedCornerShape(t.radius.sheet),
            color = t.color.surface,
            shadowElevation = t.elevation.hairline,
            border = androidx.compose.foundation.BorderStroke(t.stroke.hairline, t.color.border),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = t.space.lg),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BlinkingDot()
                Spacer(Modifier.width(t.space.md))
                Text(formatTimer(state.elapsedMs), color = t.color.fg, style = SanchoType.data)
                Spacer(Modifier.width(t.space.sm))
                // Takes whatever width is left in the row after the dot and the timer.
                LiveWaveform(
                    amplitudes = state.amplitudes,
                    modifier = Modifier.weight(1f).height(t.chat.waveHeight),
                )
            }
        }
        Spacer(Modifier.height(t.space.sm))
        // controls below
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = t.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(t.button.lg).clip(CircleShape).clickable(onClick = onTrash),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Delete, contentDescription = "Discard", modifier = Modifier.size(t.icon.lg), tint = t.color.muted) }
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.size(t.button.lg).clip(CircleShape).clickable { state.togglePause() },
                contentAlignment = Alignment.Center,
            ) {
                // The icon and its label follow paused and show the action a tap will take.
                Icon(
                    if (state.paused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                    contentDescription = if (state.paused) "Resume" else "Pause",
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.redText,
                )
            }
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(t.button.lg).clip(CircleShape).background(t.color.saffron).clickable(onClick = onSend),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send voice note", modifier = Modifier.size(t.icon.lg), tint = t.color.onSaffron) }
        }
    }
}

/**
 * Slide strip for a held take: a timer plus a "slide to cancel" hint that follows the finger and
 * fades. It is replaced by a cancel prompt once the drag passes the cancel threshold.
 */
@Composable
private fun RecordingBar(
    elapsedMs: Long,
    amplitudes: List<Float>,
    dragX: Float,
    inCancelZone: Boolean,
    cancelPx: Float,
) {
    val t = tokens()
    // Only leftward drag counts. Example: dragX -45 dp against the 90 dp threshold gives 0.5, so
    // the hint is drawn at alpha 0.7.
    val cancelProgress = (abs(dragX.coerceAtMost(0f)) / cancelPx).coerceIn(0f, 1f)
    Surface(
        modifier = Modifier.fillMaxWidth().height(t.button.lg + t.space.xs),
        shape = RoundedCornerShape(t.radius.sheet),
        color = t.color.surface,
        shadowElevation = t.elevation.card,
        border = androidx.compose.foundation.BorderStroke(t.stroke.hairline, t.color.border),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (inCancelZone) {
                Icon(Icons.Filled.Delete, contentDescription = "Cancel", modifier = Modifier.size(t.icon.lg), tint = t.color.redText)
                Spacer(Modifier.width(t.space.md))
                Text("Release to cancel", color = t.color.redText, style = SanchoType.label)
            } else {
                BlinkingDot()
                Spacer(Modifier.width(t.space.md))
                Text(formatTimer(elapsedMs), color = t.color.fg, style = SanchoType.data)
                Spacer(Modifier.weight(1f))
                // The hint moves by the full dragX in pixels, rightward too, because only
                // cancelProgress is clamped.
                Row(
                    modifier = Modifier.offset { IntOffset(dragX.roundToInt(), 0) }.alpha(1f - cancelProgress * 0.6f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = t.color.muted)
                    Text("slide to cancel", color = t.color.muted, style = SanchoType.bodySm)
                }
                Spacer(Modifier.width(t.space.sm))
            }
        }
    }
}

/**
 * Pill above the mic that shrinks as progress rises and tints its lock icon toward green, while
 * the up arrow fades out.
 */
@Composable
private fun LockChip(progress: Float) {
    val t = tokens()
    // Example: progress 0.5 gives 88 - 42 × 0.5 = 67 dp, and the animated h then moves toward that
    // target.
    val height = LOCK_PILL_MAX - (LOCK_PILL_MAX - LOCK_PILL_MIN) * progress
    val h by animateDpAsState(height, t.motion.snappyOf(), label = "lockPillH")
    Surface(
        modifier = Modifier
            .padding(bottom = t.space.giant)
            .width(t.button.md)
            .height(h),
        shape = RoundedCornerShape(t.radius.sheet),
        color = t.color.surface,
        shadowElevation = t.elevation.sticky,
        border = androidx.compose.foundation.BorderStroke(t.stroke.hairline, t.color.border),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(vertical = t.space.sm),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // At progress 0 the tint is fully muted, at progress 1 fully green, and in between a
            // channel-wise mix.
            Icon(
                Icons.Filled.Lock,
                contentDescription = "Slide up to lock",
                modifier = Modifier.size(t.icon.md),
                tint = lerpColor(t.color.muted, t.color.greenText, progress),
            )
            Icon(
                Icons.Filled.KeyboardArrowUp,
                contentDescription = null,
                modifier = Modifier.size(t.icon.sm).alpha((1f - progress).coerceIn(0f, 1f)),
                tint = t.color.muted,
            )
        }
    }
}

/**
 * Red dot whose alpha swings from 1 to 0.25 and back, repeating for as long as it stays in
 * composition.
 */
@Composable
private fun BlinkingDot() {
    val t = tokens()
    val inf = rememberInfiniteTransition(label = "blink")
    val a by inf.animateFloat(
        initialValue = 1f, targetValue = 0.25f,
        animationSpec = infiniteRepeatable(physTween(t.motion.durOverlay), RepeatMode.Reverse),
        label = "dotAlpha",
    )
    Box(
        modifier = Modifier
            .size(t.space.sm + t.space.xxs)
            .alpha(a)
            .clip(CircleShape)
            .background(t.color.red),
    )
}

/**
 * Draws the most recent amplitudes as rounded vertical bars centered on the midline, with the
 * newest at the right edge.
 */
@Composable
private fun LiveWaveform(amplitudes: List<Float>, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    val barColor = tokens().color.greenText
    val barWPx = with(density) { WAVE_BAR_WIDTH.toPx() }
    val gapPx = with(density) { WAVE_BAR_GAP.toPx() }
    val maxPx = with(density) { WAVE_BAR_MAX.toPx() }
    Canvas(modifier = modifier) {
        val step = barWPx + gapPx
        // This is how many bars fit, with a minimum of 1. Example: a 90 dp strip with a 4.5 dp
        // step fits 20 bars.
        val maxBars = (size.width / step).toInt().coerceAtLeast(1)
        val midY = size.height / 2f
        val minH = barWPx // a silent bar is a round dot as wide as the stroke

        // Only the last maxBars samples are drawn, so older ones drop off the left.
        val recent = if (amplitudes.size > maxBars) amplitudes.takeLast(maxBars) else amplitudes
        val n = recent.size
        // bars occupy right-aligned positions across the strip
        val endX = size.width - barWPx / 2f
        for (i in 0 until n) {
            // This is 0 for the newest sample, and bar i sits that many steps left of the right
            // edge.
            val positionFromRight = (n - 1 - i)
            val x = endX - positionFromRight * step
            // Skips any bar whose half-width would cross the left edge of the canvas.
            if (x < barWPx / 2f) continue
            // taper both ends so the newest and the oldest bars stay small dots
            val delayRamp = (positionFromRight / 2f).coerceIn(0f, 1f)
            // The newest bar has delayRamp 0, the one before it 0.5, and every bar from the third
            // on 1. The oldest bar has growRamp 0, the next one 0.67, and the rest 1. The smaller
            // value wins, so both ends stay dots.
            val growRamp = (i / 1.5f).coerceIn(0f, 1f)
            val ramp = kotlin.math.min(delayRamp, growRamp)
            // amplitude->height with a voice gate so room noise stays a dot
            val v = recent[i]
            // Example: v 0.585 gives (0.585 - 0.17) / 0.83 = 0.5, and with ramp 1 the bar is 2.5 +
            // 19.5 × 0.5 = 12.25 dp tall.
            val boosted = if (v < WAVE_GATE) 0f else ((v - WAVE_GATE) / (1f - WAVE_GATE))
            val h = minH + (maxPx - minH) * boosted * ramp
            // The round cap reaches half a stroke width past each end, so a bar of height minH
            // still reads as a dot.
            drawLine(
                color = barColor,
                start = Offset(x, midY - h / 2f),
                end = Offset(x, midY + h / 2f),
                strokeWidth = barWPx,
                cap = StrokeCap.Round,
            )
        }
    }
}

// --- helpers ---------------------------------------------------------------

private fun hasRecordPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") ==
        android.content.pm.PackageManager.PERMISSION_GRANTED

/** Plays a haptic for the event; falls back to the vibrator when the view reports none. */
private fun haptic(view: android.view.View, context: Context, kind: HapticKind) {
    // performHapticFeedback returns false when no feedback was performed, and that result triggers
    // the vibrator fallback.
    val supported = when (kind) {
        HapticKind.START -> view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        // CONFIRM and REJECT exist only from API 30 on, so older devices get LONG_PRESS for both
        // lock and cancel.
        HapticKind.LOCK -> view.performHapticFeedback(
            if (android.os.Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM
            else HapticFeedbackConstants.LONG_PRESS,
        )
        HapticKind.CANCEL -> view.performHapticFeedback(
            if (android.os.Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.REJECT
            else HapticFeedbackConstants.LONG_PRESS,
        )
        HapticKind.SEND -> view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }
    if (!supported) vibrateFallback(context, kind)
}

/** Fire a distinct, timed pulse when the view gives no haptic feedback; the vibrate call is
 *  wrapped in runCatching so a vibrator failure can never crash. */
private fun vibrateFallback(context: Context, kind: HapticKind) {
    // API 31 and up get the default vibrator through VibratorManager, and older devices use the
    // deprecated vibrator service. If neither is available, the fallback returns without
    // vibrating.
    val vibrator = if (android.os.Build.VERSION.SDK_INT >= 31) {
        val vm = context.getSystemService("vibrator_manager") as? android.os.VibratorManager
        vm?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? android.os.Vibrator
    } ?: return
    // Each event has its own pulse length in milliseconds so the events feel different.
    val ms = when (kind) {
        HapticKind.START -> 30L
        HapticKind.LOCK -> 40L
        HapticKind.CANCEL -> 60L
        HapticKind.SEND -> 20L
    }
    runCatching {
        vibrator.vibrate(android.os.VibrationEffect.createOneShot(ms, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
    }
}

/**
 * Minutes are unpadded and keep growing past 59, while seconds are padded to two digits. Example:
 * 125000 ms is 125 s, shown as 2:05. The format call uses the default locale.
 */
private fun formatTimer(ms: Long): String {
    val totalSec = (ms / 1000).toInt()
    val m = totalSec / 60
    val s = totalSec % 60
    return "%d:%02d".format(m, s)
}

/**
 * Interpolates each channel, alpha included, in a straight line, after clamping t to 0..1.
 * Example: t 0.5 gives the midpoint of every channel.
 */
private fun lerpColor(a: androidx.compose.ui.graphics.Color, b: androidx.compose.ui.graphics.Color, t: Float): androidx.compose.ui.graphics.Color {
    val f = t.coerceIn(0f, 1f)
    return androidx.compose.ui.graphics.Color(
        red = a.red + (b.red - a.red) * f,
        green = a.green + (b.green - a.green) * f,
        blue = a.blue + (b.blue - a.blue) * f,
        alpha = a.alpha + (b.alpha - a.alpha) * f,
    )
}
