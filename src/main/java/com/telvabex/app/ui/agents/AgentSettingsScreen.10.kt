package com.telvabex.app.ui.agents

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Integration card: bordered surface, logo or initial badge, name and blurb, and a status line.
@Composable
private fun IntegrationCard(
    integ: Integration,
    connected: Boolean,
    onClick: () -> Unit,
) {
    val t = tokens()
    // Only the border colour animates; the stroke width jumps between hairline and thick at once.
    val borderColor by animateColorAsState(
        if (connected) t.color.green else t.color.border,
        animationSpec = t.motion.standardOf<Color>(),
        label = "integ-border",
    )
    // Clip precedes background so the fill keeps the rounded corners; the click sits outside the
    // padding, so the whole card, padding included, is the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(
                if (connected) t.stroke.thick else t.stroke.hairline,
                borderColor,
                RoundedCornerShape(t.radius.card),
            )
            .let {
                // Gated cards are visibly locked ("Soon"); not tappable.
                if (integ.gated) it else it.squishClick { onClick() }
            }
            .padding(t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Brand logo on a white chip where there is one; otherwise an ink initial.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(t.radius.base))
                .background(
                    if (integ.logoRes != null) Color.White else integ.accent.copy(alpha = 0.14f),
                )
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base)),
            contentAlignment = Alignment.Center,
        ) {
            if (integ.logoRes != null) {
                // The logo gets the integration name as its description, since no name text is
                // drawn inside the badge.
                Image(
                    painter = painterResource(integ.logoRes),
                    contentDescription = integ.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(t.space.xs),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // first() throws on an empty name, so any integration without a logo must have a
                // non-empty name.
                Text(
                    text = integ.name.first().uppercase(),
                    color = mixToInk(integ.accent),
                    style = SanchoType.label.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        Spacer(Modifier.width(t.space.md))
        // Weight 1 takes all remaining width, keeping the status chip or Connect prompt at the
        // trailing edge however long the blurb is.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = integ.name,
                    color = if (integ.gated) t.color.muted else t.color.fg,
                    style = SanchoType.label,
                )
            }
            Text(
                text = integ.blurb,
                color = t.color.faint,
                style = SanchoType.caption,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        // Connected is checked before gated, so a gated integration that is connected shows
        // "Connected" but still ignores taps.
        if (connected) {
            StatusChip(
                "Connected",
                t.color.greenText,
                t.color.greenDim,
                Icons.Rounded.CheckCircle,
            )
        } else if (integ.gated) {
            StatusChip("Soon", t.color.faint, t.color.surface2, Icons.Rounded.Lock)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("Connect", color = t.color.saffronText, style = SanchoType.label)
                // The chevron is decorative; the "Connect" text beside it already carries the
                // meaning for accessibility.
                Icon(
                    imageVector = Icons.Rounded.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.md),
                    tint = t.color.saffronText,
                )
            }
        }
    }
}
