package com.telvabex.app.ui.components.kit

import android.content.res.Configuration
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/**
 * Slide-to-confirm control with haptic feedback. Fires [onApprove]
 * once the knob is released at ≥ 85% of the track, then stays latched
 * until [approved] goes false or [resetKey] changes.
 */
@Composable
fun SlideToApprove(
    label: String,
    onApprove: () -> Unit,
    modifier: Modifier = Modifier,
    approved: Boolean = false,
    resetKey: Any? = null,
) {
    // t holds the theme tokens that supply every size, color, radius and motion spec used below.
    val t = tokens()
    val density = LocalDensity.current
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()

    val trackH = t.button.lg
    val knobPad = t.space.xs
    // The knob fills the track height minus padding on both sides, so it sits inset evenly inside
    // the pill.
    val knobSize = trackH - knobPad * 2

    // x is the knob's horizontal offset in pixels, from 0 at the start to max at the end of its
    // travel.
    val x = remember { Animatable(0f) }
    // max stays 0 until the first layout measure, which keeps progress at 0 and holds the drag
    // clamp at 0 until then.
    var max by remember { mutableStateOf(0f) }
    // Keyed on resetKey, so a new key rebuilds the latch from the current approved value.
    var done by remember(resetKey) { mutableStateOf(approved) }
    // The drag detector is not keyed on the callback, so a release calls the latest one.
    val currentOnApprove by rememberUpdatedState(onApprove)

    // Follow the parent's `approved` flag: latch and slide to the end, or reset the knob. Keyed on
    // the first measure too, since before it max is still 0 and the knob can't move yet.
    LaunchedEffect(approved, resetKey, max > 0f) {
        if (approved) {
            done = true
            if (max > 0f) x.animateTo(max, t.motion.standard)
        } else {
            done = false
            x.snapTo(0f)
        }
    }

    // Progress is the knob offset as a fraction of travel: with max = 236 and x = 118, progress =
    // 0.5.
    val progress = if (max > 0f) (x.value / max).coerceIn(0f, 1f) else 0f
    // The track blends from surface2 toward green as the knob advances, reaching full green at the
    // end.
    val trackFill = lerp(t.color.surface2, t.color.green, progress)

    val knobPx = with(density) { knobSize.toPx() }
    val padPx = with(density) { knobPad.toPx() }

    // The size listener sets the travel: a 300 px wide track with a 48 px knob and 8 px padding
    // gives max = 300 − 48 − 16 = 236, floored at 0 for very narrow tracks.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(trackH)
            .clip(RoundedCornerShape(t.radius.pill))
            .background(trackFill)
            .onSizeChanged { max = (it.width - knobPx - padPx * 2).coerceAtLeast(0f) },
        contentAlignment = Alignment.CenterStart,
    ) {
        // The label switches to the on-green color past halfway, where the fill is mostly green.
        Text(
            text = if (done) "Approved" else label,
            style = SanchoType.label,
            color = if (progress > 0.5f) t.color.onGreen else t.color.muted,
            modifier = Modifier
                .align(Alignment.Center)
                .graphicsLayer { alpha = if (done) 1f else 1f - progress * 0.9f },
        )

        Box(
            modifier = Modifier
                .padding(knobPad)
                .size(knobSize)
                .graphicsLayer { translationX = x.value }
                .clip(CircleShape)
                .background(if (done) t.color.green else t.color.saffron)
                .pointerInput(resetKey, done) {
                    // While latched the block returns without listening, so the knob ignores
                    // drags; it is keyed on done, so it restarts and listens again after an
                    // unlatch.
                    if (done) return@pointerInput
                    detectHorizontalDragGestures(
                        onHorizontalDrag = { _, dragAmount ->
                            scope.launch {
                                // Each drag delta is added to the current offset and clamped to
                                // [0, max], so the knob never leaves the track.
                                val next = (x.value + dragAmount).coerceIn(0f, max)
                                x.snapTo(next)
                            }
                        },
                        onDragEnd = {
                            scope.launch {
                                // With max = 236 the threshold is 200.6 px. done is set and the
                                // haptic fires first. animateTo suspends until the knob reaches
                                // the end, so onApprove runs only after that. If a snap or another
                                // animation interrupts it, the coroutine is cancelled and the
                                // callback is not reached.
                                if (x.value >= max * 0.85f) {
                                    done = true
                                    haptics.commit()
                                    x.animateTo(max, t.motion.standard)
                                    currentOnApprove()
                                } else {
                                    // A release short of the threshold springs the knob back to
                                    // the start from rest.
                                    x.animateTo(0f, t.motion.standard, initialVelocity = 0f)
                                }
                            }
                        },
                        onDragCancel = { scope.launch { x.animateTo(0f, t.motion.standard) } },
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative (no content description), since the label text carries the
            // meaning.
            Icon(
                imageVector = if (done) Icons.Rounded.Check else Icons.AutoMirrored.Rounded.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (done) t.color.onGreen else t.color.onSaffron,
            )
        }
    }
}

/**
 * Renders the control in light and dark modes at 360 dp wide.
 */
@Preview(name = "Light", showBackground = true, widthDp = 360, heightDp = 120)
@Preview(
    name = "Dark", showBackground = true, widthDp = 360, heightDp = 120,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
@Composable
private fun SlideToApprovePreview() {
    com.telvabex.app.ui.theme.SanchoTheme {
        Box(Modifier.padding(24.dp)) { SlideToApprove("Slide to Pay", {}) }
    }
}
