package com.telvabex.app.ui.agents

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.tokens

/**
 * Pill-shaped toggle: a track whose colour animates with [on] and a round knob
 * that slides between its two ends.
 */
@Composable
private fun PillToggle(
    on: Boolean,
    onToggle: () -> Unit,
) {
    val t = tokens()
    val color = t.color

    val trackColor by animateColorAsState(
        targetValue = if (on) color.saffron else color.surface2,
        animationSpec = t.motion.standardOf(),
        label = "track",
    )
    // Track is 44dp and the knob 22dp, so a 2dp offset leaves a 2dp gap at the left, and a 20dp
    // offset puts the knob at 20..42dp, leaving the same 2dp gap at the right.
    val knobOffset by animateDpAsState(
        targetValue = if (on) 20.dp else 2.dp,
        animationSpec = t.motion.snappyOf(),
        label = "knob",
    )

    // The border is drawn only when off, where the track colour alone may not stand out from its
    // surroundings.
    Box(
        modifier =
            Modifier
                .width(44.dp)
                .height(26.dp)
                .clip(RoundedCornerShape(t.radius.pill))
                .background(trackColor)
                .border(
                    t.stroke.hairline,
                    if (on) Color.Transparent else t.color.border,
                    RoundedCornerShape(t.radius.pill),
                )
                .squishClick(onClick = { onToggle() }),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The 22dp knob in the 26dp track is centred vertically by CenterStart, leaving 2dp above
        // and below.
        Box(
            modifier =
                Modifier
                    .padding(start = knobOffset)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(if (on) t.color.onSaffron else t.color.surface),
        )
    }
}
