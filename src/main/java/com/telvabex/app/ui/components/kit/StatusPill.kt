/*
 * Maps each order status to a label, a fill colour, a foreground colour and an icon, then draws
 * them as an icon and text inside a rounded, padded pill. When the status passed in changes, the
 * fill and foreground tween to their new values rather than jumping. The preview stacks one pill
 * per status.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.RateReview
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Pill showing an order's status as a tinted fill with an icon and a label; the colours
 * animate when the status changes.
 */
@Composable
fun StatusPill(status: OrderStatus, modifier: Modifier = Modifier) {
    val t = tokens()
    // This `when` is an expression with no else branch, so a new OrderStatus will not compile
    // until it gets its own Look here.
    val look = when (status) {
        OrderStatus.NeedsReview -> Look("To review", t.color.saffronDim, t.color.saffronText, Icons.Rounded.RateReview)
        OrderStatus.Approved    -> Look("Approved", t.color.greenDim, t.color.greenText, Icons.Rounded.Check)
        OrderStatus.SentToSage  -> Look("Sent", t.color.surface2, t.color.muted, Icons.Rounded.DoneAll)
        OrderStatus.Failed      -> Look("Failed", t.color.redDim, t.color.redText, Icons.Rounded.ErrorOutline)
    }
    // Both colours use the same motion spec, so the fill and the text/icon colour change in step.
    val fill by animateColorAsState(look.fill, t.motion.standardOf(), label = "statusPill.fill")
    val fg by animateColorAsState(look.fg, t.motion.standardOf(), label = "statusPill.fg")

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(fill)
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each branch above supplies an icon. A null icon would drop both the icon and its spacer,
        // so the label would sit flush at the padding.
        look.icon?.let {
            // The icon has no content description because the label next to it already names the
            // status.
            Icon(it, contentDescription = null, tint = fg, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(t.space.xs))
        }
        Text(look.label, color = fg, style = SanchoType.labelSm)
    }
}

/**
 * Holds the target colours for a status; the animated values drawn in the pill follow them.
 */
private data class Look(val label: String, val fill: Color, val fg: Color, val icon: ImageVector?)

@Preview(showBackground = true, backgroundColor = 0xFFFAF8F2)
@Composable
private fun StatusPillPreview() = SanchoTheme {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Iterates in declaration order, so the preview shows every status exactly once.
        OrderStatus.entries.forEach { StatusPill(status = it) }
    }
}
