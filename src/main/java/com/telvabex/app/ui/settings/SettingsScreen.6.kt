package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Team member row in the settings list; tapping it opens the member details.
@Composable private fun TeamMemberCard(onOpen: () -> Unit) {
    val t = tokens()
    SettingsCard {
        // Modifier order matters here: clipping before squishClick keeps the press feedback inside
        // the rounded card corners, and padding after the click makes the padded area tappable
        // too.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .squishClick(onClick = onOpen)
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) { Text("M", style = SanchoType.heading, color = t.color.saffronText) }
            Spacer(Modifier.width(t.space.md))
            // Weight takes all width left over, pushing the badge and chevron to the end edge.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text("Morgan", style = SanchoType.heading, color = t.color.fg)
                Text("Owner", style = SanchoType.caption, color = t.color.muted)
            }
            // Clip comes before background so the fill takes the pill shape, and padding after it
            // so the fill also covers the padding.
            Box(
                Modifier
                    .clip(RoundedCornerShape(t.radius.pill))
                    .background(t.color.saffronDim)
                    .padding(horizontal = t.space.md, vertical = t.space.xxs),
                contentAlignment = Alignment.TopStart,
            ) {
                Text("You", style = SanchoType.labelSm, color = t.color.saffronText)
            }
            Spacer(Modifier.width(t.space.sm))
            // A null content description keeps screen readers from announcing the chevron.
            Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), t.color.faint)
        }
    }
}
