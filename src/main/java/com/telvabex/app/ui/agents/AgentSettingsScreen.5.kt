package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Identity header of the agent settings: the icon badge, the title and description,
// and the active status pill.
@Composable
private fun AgentIdentityHeader() {
    val t = tokens()
    // Clip comes before background, and the border uses the same shape, so the fill and hairline
    // share rounded corners. Padding comes last so content sits inside the border.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description marks the icon as decorative, so accessibility services
            // skip it and read the title instead.
            Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(t.icon.lg), tint = t.color.saffronText)
        }
        Spacer(Modifier.width(t.space.md))
        // The weight gives the text column only the width left after the badge and pill, so the
        // long description wraps instead of pushing the status pill off the row.
        Column(Modifier.weight(1f)) {
            Text("Rocoto", style = SanchoType.heading, color = t.color.fg)
            Text(
                "Your order-taking employee — reads every message, shows you each order to review, then files it where you want.",
                style = SanchoType.bodySm,
                color = t.color.muted,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        Row(
            Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .background(t.color.greenDim)
                .padding(horizontal = t.space.sm, vertical = t.space.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dot uses the label's green so the dot and text read as one status.
            Box(Modifier.size(6.dp).clip(CircleShape).background(t.color.greenText))
            Spacer(Modifier.width(t.space.xs))
            Text("Active", style = SanchoType.labelSm, color = t.color.greenText)
        }
    }
}
