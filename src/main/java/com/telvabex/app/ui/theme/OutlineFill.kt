/*
 * Turns a selected flag, an emphasis role and an accent flag into fill, border and content colors
 * from the tokens, then paints a control surface with them. rememberOutlineFillStyle only picks
 * the colors. outlineFill calls it, animates the fill and border colors with the standard motion
 * spec, and applies clip, background and border in the given shape.
 */
package com.telvabex.app.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

private val OutlineWidth = 1.dp
/**
 * Selected styles use this width, so no stroke shows. Width changes take effect at once while the
 * colors animate.
 */
private val FilledWidth = 0.dp

/**
 * The shared outline/fill rule for control surfaces: transparent fill plus
 * visible border while unselected, and a solid fill without border when
 * selected.
 */
@Composable
fun rememberOutlineFillStyle(
    selected: Boolean,
    emphasis: OutlineFillRole = OutlineFillRole.Unselected,
    accent: Boolean = false,
): OutlineFillStyle {
    val t = tokens()
    // The accent flag only matters here: saffron fill with onSaffron content, otherwise an
    // inverted fg fill with surface content.
    return if (selected) {
        OutlineFillStyle(
            fill = if (accent) t.color.saffron else t.color.fg,
            border = Color.Transparent,
            borderWidth = FilledWidth,
            content = if (accent) t.color.onSaffron else t.color.surface,
        )
    } else {
        // Secondary and Primary give the same strong border and fg content. Emphasis has no effect
        // once selected.
        val strong = emphasis != OutlineFillRole.Unselected
        OutlineFillStyle(
            fill = Color.Transparent,
            border = if (strong) t.color.borderStrong else t.color.border,
            borderWidth = OutlineWidth,
            content = if (strong) t.color.fg else t.color.muted,
        )
    }
}

/** Applies [rememberOutlineFillStyle] as a clipped background + border surface. */
@Composable
fun Modifier.outlineFill(
    selected: Boolean,
    shape: Shape,
    emphasis: OutlineFillRole = OutlineFillRole.Unselected,
    accent: Boolean = false,
): Modifier {
    val style = rememberOutlineFillStyle(
        selected = selected,
        emphasis = emphasis,
        accent = accent,
    )
    val t = tokens()
    // The content color is returned by the style but not animated here.
    val animatedFill by animateColorAsState(style.fill, t.motion.standardOf(), label = "outlineFill.fill")
    val animatedBorder by animateColorAsState(style.border, t.motion.standardOf(), label = "outlineFill.border")
    // Clipping first keeps the background and any later content inside the shape.
    return this
        .clip(shape)
        .background(animatedFill, shape)
        .border(BorderStroke(style.borderWidth, SolidColor(animatedBorder)), shape)
}
