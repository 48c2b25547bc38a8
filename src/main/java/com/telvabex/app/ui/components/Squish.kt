/*
 * Gives tappable content press feedback by scaling it down while pressed and springing it back,
 * and builds a labelled button on that effect. Press state flows from an interaction source
 * through an animated scale into a graphics layer. The button picks its fill and text colour from
 * the variant, then adds a fixed height, the squish click, a rounded clip, an optional fill and
 * padding to the caller's modifier, and centres an optional icon and the label in a row.
 */
package com.telvabex.app.ui.components

import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/** Container press: scales to 0.95 while pressed and springs back with ~10% overshoot, without indication. */
@Composable
fun Modifier.squishClick(
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    onClick: () -> Unit,
): Modifier {
    // A caller-supplied source lets outside code observe the press; otherwise one is remembered so
    // that press state survives recomposition.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // Turns true on press and false on release or cancel, so the scale target changes with it.
    val pressed by source.collectIsPressedAsState()
    // The spec follows the current target: a 55 ms ease-out going down to 0.95, then an
    // underdamped spring (ratio 0.58) going back to 1, which overshoots before it settles.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.95f else 1f,
        animationSpec = if (pressed) tween(durationMillis = 55, easing = EaseOut)
            else spring(dampingRatio = 0.58f, stiffness = 1500f),
        label = "squish",
    )
    // Scaling in a graphics layer leaves the layout size unchanged, so neighbours don't move; with
    // indication null, the scale is the only press feedback.
    return this
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(
            interactionSource = source,
            indication = null,
            enabled = enabled,
            onClick = onClick,
        )
}

// -- Buttons ------------------------------------------------------------------------

/** Generic squish button. */
@Composable
fun SquishButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    variant: SquishVariant = SquishVariant.Ghost,
    tint: Color? = null,
) {
    val t = tokens()
    val ink = t.color.fg
    // Ghost has no fill and draws in tint, or in ink when tint is null; Primary fills with ink,
    // draws onScrim on top and ignores tint.
    val container = when (variant) {
        SquishVariant.Primary -> ink
        SquishVariant.Ghost -> null
    }
    val fg = when (variant) {
        SquishVariant.Primary -> t.color.onScrim
        SquishVariant.Ghost -> tint ?: ink
    }
    // The click's scaling layer comes before clip and background, so a filled container shrinks
    // with its label. clip comes before background so the fill follows the rounded corners.
    // padding comes after the click so the padded area is tappable and scales too.
    val bg = modifier
        .height(t.button.sm)
        .squishClick(onClick = onClick)
        .clip(RoundedCornerShape(t.radius.base))
        .let { if (container != null) it.background(container) else it }
        .padding(horizontal = t.space.md)
    Row(
        modifier = bg,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An icon, when given, sits before the label with a small gap and has no content
        // description.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = fg)
            Spacer(Modifier.width(t.space.sm))
        }
        Text(label, color = fg, style = SanchoType.label)
    }
}
