package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlin.ranges.IntRange

// Part of the agent settings screen: the wheel picker column that shows a
// wrapping integer value between two chevron buttons, and the chevron itself.

/** Two chevrons + a number readout. Wraps around both ends. */
@Composable
private fun WheelColumn(
    value: Int,
    range: IntRange,
    step: Int = 1,
    onChange: (Int) -> Unit,
) {
    val t = tokens()
    val haptics = rememberHaptics()
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base))
            .padding(horizontal = t.space.xs, vertical = t.space.xxs),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The new value is only reported through onChange. The readout changes when the caller
        // passes it back as value.
        WheelChevron(up = true, onClick = { onChange(wrap(range, value + step)); haptics.tick() })
        Text(
            text = value.toString().padStart(2, '0'),
            color = t.color.fg,
            style = SanchoType.dataLg,
            modifier = Modifier.padding(horizontal = t.space.sm),
        )
        WheelChevron(up = false, onClick = { onChange(wrap(range, value - step)); haptics.tick() })
    }
}

/**
 * Maps any v back into range by wrapping, so v = last + 1 becomes first and v = first - 1 becomes
 * last. A step larger than the range also wraps. The range must not be empty: for a range like
 * 5..4, span is zero and the modulo throws.
 */
private fun wrap(range: IntRange, v: Int): Int {
    val span = range.last - range.first + 1
    // Kotlin's % keeps the sign of v - first, so span is added before the second %. For 0..59 and
    // v = -1: (-1 % 60) = -1, +60 = 59, % 60 = 59.
    return ((v - range.first) % span + span) % span + range.first
}

@Composable
private fun WheelChevron(up: Boolean, onClick: () -> Unit) {
    val t = tokens()
    Box(
        modifier = Modifier
            .size(width = 36.dp, height = 26.dp)
            .clip(RoundedCornerShape(t.radius.sm))
            .squishClick(onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        // A single ExpandMore icon serves both buttons. It is turned 180 degrees to point up.
        Icon(
            imageVector = Icons.Rounded.ExpandMore,
            contentDescription = if (up) "Up" else "Down",
            modifier = Modifier
                .size(t.icon.md)
                .rotate(if (up) 180f else 0f),
            tint = t.color.muted,
        )
    }
}
