/*
 * Renders a blocking result overlay driven by a SageOutcome, where one Animatable running from 0
 * to 1 drives both the drawn mark and the delayed dismiss control. SageConfirmation picks its
 * texts, colours and actions from the outcome and passes the current progress to CommitMark.
 * CommitMark builds each stroke by interpolating between fixed points with lerp. SyncedChip and
 * RetryButton are fixed pills that carry no state. The overlay only forwards taps to onDone and
 * onRetry; what they do is up to the caller.
 */
package com.telvabex.app.ui.order

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens

// Full-screen overlay confirming a post to Sage: the commit mark draws itself on, then the
// delivery note and a synced chip show on success, or the reason and a Retry on failure.
// Success and failure each trigger their own haptic.

@Composable
fun SageConfirmation(
    outcome: SageOutcome,
    onDone: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    val haptics = rememberHaptics()
    // Deriving this once keeps the title, mark colour, mark shape and button label on the same
    // branch as the outcome.
    val success = outcome is SageOutcome.Success

    // Having no key, the Animatable outlives outcome changes, so the effect below has to reset it
    // itself.
    val draw = remember { Animatable(0f) }
    // Keyed on outcome: an equal outcome passed again neither replays the mark nor repeats the
    // haptic. A different one does both, and the haptic fires before drawing begins.
    LaunchedEffect(outcome) {
        if (success) haptics.success() else haptics.error()
        // Starts from nothing, so a new outcome on the same overlay draws its mark on again.
        draw.snapTo(0f)
        draw.animateTo(1f, tween(t.motion.durOverlay))
    }

    // The scrim swallows taps so nothing behind it can be touched.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(t.color.scrimStrong)
            .squishClick(false, onClick = {}),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(t.space.xxl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Reading draw.value here makes the overlay recompose on every animation frame, and
            // that also feeds the visibility check further down.
            CommitMark(progress = draw.value, success = success)

            Spacer(Modifier.height(t.space.xl))

            Text(
                text = if (success) "Sent to Sage" else "Couldn't send",
                color = t.color.fg,
                style = SanchoType.title,
            )

            Spacer(Modifier.height(t.space.sm))

            when (outcome) {
                is SageOutcome.Success -> {
                    Text(
                        text = "Delivery note ${outcome.deliveryNote}",
                        color = t.color.greenText,
                        style = SanchoType.dataLg,
                    )
                    Spacer(Modifier.height(t.space.lg))
                    SyncedChip()
                }
                is SageOutcome.Failure -> {
                    Text(
                        text = outcome.reason,
                        color = t.color.muted,
                        style = SanchoType.body,
                    )
                    Spacer(Modifier.height(t.space.xl))
                    RetryButton(onRetry)
                }
            }

            Spacer(Modifier.height(t.space.xl))

            // The dismiss control is gated on animation progress, not elapsed time, and the
            // tween's default easing makes these differ. A new outcome snaps progress to 0, which
            // hides the control again through fadeOut.
            AnimatedVisibility(
                visible = draw.value > 0.6f,
                enter = fadeIn(tween(t.motion.durStandard)),
                exit = fadeOut(),
            ) {
                Text(
                    text = if (success) "Done" else "Close",
                    modifier = Modifier
                        .clip(RoundedCornerShape(t.radius.pill))
                        .squishClick(onClick = { onDone() })
                        .padding(horizontal = t.space.xl, vertical = t.space.sm),
                    color = if (success) t.color.greenText else t.color.muted,
                    style = SanchoType.label,
                )
            }
        }
    }
}

// Filled circle with a check (success) or an X (failure) drawn on by `progress`,
// scaling up from 85% as it completes.
@Composable
private fun CommitMark(progress: Float, success: Boolean) {
    val t = tokens()
    val ring = if (success) t.color.green else t.color.red
    val on = if (success) t.color.onGreen else t.color.onRed
    Canvas(
        Modifier
            .size(96.dp)
            .graphicsLayer {
                // Scale tracks progress linearly: 0 gives 0.85, 0.5 gives 0.925 and 1 gives full
                // size.
                val s = 0.85f + 0.15f * progress
                scaleX = s
                scaleY = s
            },
    ) {
        drawCircle(color = ring)
        val w = size.width
        // Only the width and cap of this Stroke are used, passed separately to each drawLine. On
        // the 96dp canvas the width is about 8.2dp.
        val stroke = Stroke(width = w * 0.085f, cap = StrokeCap.Round)

        if (success) {
            // Check: left tick first, then the long arm — stroked on by `progress`.
            val a = Offset(w * 0.30f, w * 0.52f)
            val b = Offset(w * 0.44f, w * 0.66f)
            val c = Offset(w * 0.72f, w * 0.36f)
            // The tick uses the first 45% of progress and the arm the remaining 55%. At 0.45 the
            // tick is complete and the arm has not started; at 0.725 the arm is (0.725 − 0.45) /
            // 0.55 = half drawn.
            val tickPortion = (progress / 0.45f).coerceIn(0f, 1f)
            val armPortion = ((progress - 0.45f) / 0.55f).coerceIn(0f, 1f)
            drawLine(on, a, lerp(a, b, tickPortion), stroke.width, StrokeCap.Round)
            // This guard keeps the arm from being drawn at all until the tick has finished.
            if (armPortion > 0f) {
                drawLine(on, b, lerp(b, c, armPortion), stroke.width, StrokeCap.Round)
            }
        } else {
            // Both diagonals of the X span the same 34%–66% square and are drawn together by the
            // full progress value, so they finish at the same moment.
            val a0 = Offset(w * 0.34f, w * 0.34f)
            val a1 = Offset(w * 0.66f, w * 0.66f)
            val b0 = Offset(w * 0.66f, w * 0.34f)
            val b1 = Offset(w * 0.34f, w * 0.66f)
            drawLine(on, a0, lerp(a0, a1, progress), stroke.width, StrokeCap.Round)
            drawLine(on, b0, lerp(b0, b1, progress), stroke.width, StrokeCap.Round)
        }
    }
}

/**
 * Moves linearly from a to b: f = 0 gives a, 1 gives b and 0.5 the midpoint. The points passed in
 * scale y by the width too, which only fits because the canvas is square.
 */
private fun lerp(a: Offset, b: Offset, f: Float) =
    Offset(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f)

/**
 * A fixed success badge. Its icon has no content description, so the "Synced" text is what carries
 * the meaning.
 */
@Composable
private fun SyncedChip() {
    val t = tokens()
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.greenDim)
            .padding(horizontal = t.space.md, vertical = t.space.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Rounded.CloudDone,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = t.color.greenText,
        )
        Spacer(Modifier.width(t.space.xs))
        Text("Synced", color = t.color.greenText, style = SanchoType.labelSm)
    }
}

/**
 * Clipping comes before the background so the fill takes the pill shape. Padding comes after
 * squishClick so the whole padded pill responds to taps.
 */
@Composable
private fun RetryButton(onRetry: () -> Unit) {
    val t = tokens()
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.redDim)
            .squishClick(onClick = { onRetry() })
            .padding(horizontal = t.space.xl, vertical = t.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Rounded.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = t.color.redText,
        )
        Spacer(Modifier.width(t.space.sm))
        Text("Retry", color = t.color.redText, style = SanchoType.label)
    }
}

/**
 * Previews the success state on a dark background with a sample delivery note.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0F1815)
@Composable
private fun SageConfirmationSuccessPreview() {
    SanchoTheme {
        SageConfirmation(
            outcome = SageOutcome.Success(deliveryNote = "SAN-00482"),
            onDone = {},
            onRetry = {},
        )
    }
}

/**
 * Previews the failure state with a long reason, which shows how the body text wraps under the
 * mark.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0F1815)
@Composable
private fun SageConfirmationFailurePreview() {
    SanchoTheme {
        SageConfirmation(
            outcome = SageOutcome.Failure(reason = "Sage didn't answer — the order is saved and will send when it's back"),
            onDone = {},
            onRetry = {},
        )
    }
}
