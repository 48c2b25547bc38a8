package com.telvabex.app.ui.components.kit

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.VoicePlayback
import com.telvabex.app.ui.components.formatMs
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.waveformFor
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Voice-note kit primitive: play/pause button, scrubbable waveform and
 * time label, driven by the shared [VoicePlayback] player.
 *
 * @param amplitudes Optional amplitude buckets (0..1). When empty, a
 *   waveform derived from [audioUrl] is shown instead.
 */
@Composable
fun VoiceChip(
    audioUrl: String?,
    durationLabel: String,
    timestamp: String,
    modifier: Modifier = Modifier,
    amplitudes: List<Float> = emptyList(),
    large: Boolean = false,
    shape: Shape? = null,
    containerColor: Color? = null,
    borderColor: Color? = null,
    playedColor: Color? = null,
    unplayedColor: Color? = null,
    timeColor: Color? = null,
    playTint: Color? = null,
) {
    val t = tokens()
    val context = LocalContext.current
    // [large] enlarges the play button, waveform height and time text.
    val playSize = t.button.lg + if (large) t.space.xl else t.space.sm
    // The icon fills 96% of the button box.
    val playIcon = playSize * 0.96f
    val waveHeight = if (large) 34.dp else WaveformSpec.waveHeight
    val timeStyle = if (large) SanchoType.data else SanchoType.captionTabular
    val rowPad = if (large) t.space.md else t.space.sm
    val resolvedShape = shape ?: RoundedCornerShape(t.radius.card)
    val cContainer = containerColor ?: t.color.surface2
    val cBorder = borderColor ?: t.color.border
    // Each colour slot can be overridden by the caller; otherwise it
    // falls back to the theme tokens.
    val cPlayed = playedColor ?: t.color.saffron
    val cUnplayed = unplayedColor ?: t.color.faint
    val cTime = timeColor ?: t.color.muted
    val cPlay = playTint ?: t.color.saffronText

    // The waveform is rebuilt only when the URL or the amplitudes change.
    val fractions = remember(audioUrl, amplitudes) {
        amplitudes.ifEmpty { waveformFor(audioUrl) }
    }

    // Observed shared player state. Only THIS chip's values leak in.
    val isThis = VoicePlayback.url == audioUrl && audioUrl != null
    val isPlaying = VoicePlayback.playing && isThis
    val positionMs = if (isThis) VoicePlayback.positionMs else 0L
    val durationMs = if (isThis) VoicePlayback.durationMs else 0L

    // Live drag position, null = not scrubbing. While scrubbing the bar +
    // time follow the finger; on release we seek. A tap seeks the same way.
    var dragFraction by remember { mutableStateOf<Float?>(null) }
    val enabled = audioUrl != null

    // Animation driver — only runs while this chip owns a *playing* note.
    LaunchedEffect(isThis, isPlaying) {
        // The loop reads VoicePlayback.playing on each pass instead of the captured isPlaying, so
        // it stops within one 50 ms step of playback ending. The effect restarts whenever isThis
        // or isPlaying changes.
        while (isThis && VoicePlayback.playing) {
            // Polling pauses while a drag is active so a position update does not pull the bar
            // away from the finger.
            if (dragFraction == null) VoicePlayback.tick()
            delay(50)
        }
    }

    // Progress fraction 0..1 — drag position wins over playback position.
    // The displayed value is animated between polled positions; during a
    // drag the bar must track the finger, so it snaps immediately.
    val rawProgress = when {
        dragFraction != null -> dragFraction!!
        // Guarded by durationMs > 0, so an unloaded note never divides by zero.
        durationMs > 0 -> (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
        else -> 0f
    }
    // Uses an 80 ms linear tween between polled positions, but a 0 ms duration while dragging so
    // the bar snaps to the finger.
    val progress by animateFloatAsState(
        targetValue = rawProgress,
        animationSpec = tween(
            durationMillis = if (dragFraction != null) 0 else 80,
            easing = LinearEasing,
        ),
        label = "voiceChipProgress",
    )
    // Time text shows position only once the note has actually started.
    val played = isThis && (isPlaying || positionMs > 0L || dragFraction != null)
    val timeLabel = when {
        // Playing or scrubbing → show the time at the current progress.
        played && durationMs > 0L -> formatMs((progress * durationMs).toLong())
        // A blank label falls back to the player's duration, then to "0:00".
        durationLabel.isBlank() && durationMs > 0L -> formatMs(durationMs)
        durationLabel.isBlank() -> "0:00"
        else -> durationLabel
    }

    Row(
        modifier = modifier
            .clip(resolvedShape)
            .background(cContainer)
            .border(1.dp, cBorder, resolvedShape)
            .padding(horizontal = rowPad, vertical = rowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(playSize)
                .squishClick(enabled) {
                    // enabled is true only when audioUrl is non-null.
                    if (enabled) VoicePlayback.toggle(context, audioUrl!!)
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                contentDescription = if (isPlaying) "Pause" else "Play",
                modifier = Modifier.size(playIcon),
                tint = if (enabled) cPlay else t.color.faint,
            )
        }

        Spacer(Modifier.width(if (large) t.space.sm else t.space.xs))

        KitWaveform(
            fractions = fractions,
            progress = progress,
            playedColor = cPlayed,
            unplayedColor = cUnplayed,
            onScrubStart = { dragFraction = it },
            onScrub = { dragFraction = it },
            onScrubEnd = {
                if (enabled) {
                    if (isThis) VoicePlayback.seekFraction(it)
                    // Tapping a chip that ISN'T the current note starts
                    // playing it (same as tapping its play button).
                    else VoicePlayback.toggle(context, audioUrl!!)
                }
                dragFraction = null
            },
            modifier = Modifier
                .weight(1f)
                .height(waveHeight),
        )

        Spacer(Modifier.width(t.space.sm))
        Column(horizontalAlignment = Alignment.End) {
            Text(timeLabel, style = timeStyle, color = cTime)
            if (timestamp.isNotBlank()) {
                Text(timestamp, style = SanchoType.captionTabular, color = cTime.copy(alpha = 0.7f))
            }
        }
    }
}

/**
 * Average-bar waveform with a played/unplayed split and pointer scrubbing.
 *
 * Tap and drag both resolve to a fraction via
 * [onScrubStart]/[onScrub]/[onScrubEnd]. [showPlayhead] draws a dot at
 * the current progress position.
 */
@Composable
fun KitWaveform(
    fractions: List<Float>,
    progress: Float,
    playedColor: Color,
    unplayedColor: Color,
    onScrubStart: (Float) -> Unit,
    onScrub: (Float) -> Unit,
    onScrubEnd: (Float) -> Unit,
    modifier: Modifier = Modifier,
    showPlayhead: Boolean = false,
    playheadColor: Color = playedColor,
) {
    val density = LocalDensity.current
    val barWPx = with(density) { WaveformSpec.barW.toPx() }
    val gapPx = with(density) { WaveformSpec.barGap.toPx() }
    val minPx = with(density) { WaveformSpec.barMin.toPx() }
    val maxPx = with(density) { WaveformSpec.barMax.toPx() }
    // The gesture detectors start once, so they call the latest callbacks through these states.
    val currentOnScrubStart by rememberUpdatedState(onScrubStart)
    val currentOnScrub by rememberUpdatedState(onScrub)
    val currentOnScrubEnd by rememberUpdatedState(onScrubEnd)

    Box(
        modifier = modifier
            .pointerInput(Unit) {
                // A tap reports only onScrubEnd, so it seeks without ever setting a drag position.
                detectTapGestures { offset ->
                    currentOnScrubEnd((offset.x / size.width.toFloat()).coerceIn(0f, 1f))
                }
            }
            .pointerInput(Unit) {
                // last carries the most recent fraction across the callbacks, so a cancelled drag
                // still ends with a seek to where the finger was.
                var last = 0f
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        last = (offset.x / size.width.toFloat()).coerceIn(0f, 1f)
                        currentOnScrubStart(last)
                    },
                    onDragEnd = { currentOnScrubEnd(last) },
                    onDragCancel = { currentOnScrubEnd(last) },
                    onHorizontalDrag = { change, _ ->
                        last = (change.position.x / size.width.toFloat()).coerceIn(0f, 1f)
                        currentOnScrub(last)
                    },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val span = barWPx + gapPx
            // Draws at least one bar even when the width is narrower than one bar-plus-gap slot.
            val n = (size.width / span).toInt().coerceAtLeast(1)
            val centerY = size.height / 2f
            val playedX = progress * size.width
            for (i in 0 until n) {
                // Each bar sits at the centre of its slot. It counts as played once that centre is
                // at or left of the progress x.
                val x = i * span + span / 2f
                // Map each bar to the nearest source bucket.
                val srcIdx = if (fractions.size > 1) {
                    // Spreads n bars evenly over the buckets, so the first and last bars hit the
                    // first and last bucket. With n = 10 and 4 buckets, bar 4 maps to 4/9*3 =
                    // 1.33, which rounds to 1, and bar 9 maps to 3. The coerce keeps the divisor
                    // at least 1 when n = 1.
                    val srcF = (i.toFloat() / (n - 1).coerceAtLeast(1)) * (fractions.size - 1)
                    srcF.roundToInt().coerceIn(0, fractions.size - 1)
                } else 0
                // fractions must hold at least one value, since index 0 is read even for a single
                // bucket. Values below 0.2 draw as a bar-width stub. Otherwise 0.5 gives a height
                // halfway between barMin and barMax.
                val h = fractions[srcIdx].let { f ->
                    if (f < 0.2f) barWPx else minPx + (maxPx - minPx) * f
                }
                drawLine(
                    color = if (x <= playedX) playedColor else unplayedColor,
                    start = Offset(x, centerY - h / 2f),
                    end = Offset(x, centerY + h / 2f),
                    strokeWidth = barWPx,
                    cap = StrokeCap.Round,
                )
            }
            if (showPlayhead) {
                // The dot radius is 1.6 bar widths, so it stands wider than the bars at the
                // playhead.
                drawCircle(
                    color = playheadColor,
                    radius = 1.6f * barWPx,
                    center = Offset(playedX, centerY),
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun VoiceChipPreview() {
    SanchoTheme {
        VoiceChip(audioUrl = "preview://sample", durationLabel = "0:12", timestamp = "11:28 am")
    }
}
