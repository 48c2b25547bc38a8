package com.telvabex.app.ui.order

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.kit.ResolvePhase
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Steps shown while a note is being resolved: each step is drawn with a marker
// and a label, and the active step's marker pulses.
private val RESOLVE_STEPS = listOf(
    ResolveStep("Listening to the note", ResolvePhase.Waveform),
    ResolveStep("Pulling out the items", ResolvePhase.Words),
    ResolveStep("Matching against your products", ResolvePhase.Lines),
)

@Composable
private fun StepsList(activeIndex: Int) {
    val t = tokens()
    val infinite = rememberInfiniteTransition(label = "steps")
    // Alpha swings from 0.4 to 1 over 700 ms and back, forever; only the active marker reads it,
    // so other markers stay fully opaque.
    val pulse by infinite.animateFloat(
        initialValue = 0.4f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "steps.pulse",
    )
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        // Steps before activeIndex count as done, the one at it as active and the rest as pending.
        // An index past the last step marks every step done with none pulsing, and a negative one
        // leaves all pending.
        RESOLVE_STEPS.forEachIndexed { index, step ->
            val done = index < activeIndex
            val active = index == activeIndex
            AnimatedVisibility(
                visible = true,
                enter = expandVertically() +
                    fadeIn(),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The alpha is applied through graphicsLayer after clip and background, so the
                    // whole filled circle pulses.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(
                                when {
                                    done -> t.color.greenDim
                                    active -> t.color.saffronDim
                                    else -> t.color.surface2
                                },
                            )
                            .graphicsLayer { alpha = if (active) pulse else 1f },
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only done steps get a check; active and pending markers stay plain
                        // filled circles.
                        if (done) {
                            Icon(
                                Icons.Rounded.Check,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = t.color.greenText,
                            )
                        }
                    }
                    Spacer(Modifier.width(t.space.sm))
                    // The active label gets a trailing ellipsis; done labels are muted and pending
                    // ones faint.
                    Text(
                        step.label + if (active) "…" else "",
                        color = if (done) t.color.muted else if (active) t.color.fg else t.color.faint,
                        style = SanchoType.bodySm,
                    )
                }
            }
        }
    }
}
