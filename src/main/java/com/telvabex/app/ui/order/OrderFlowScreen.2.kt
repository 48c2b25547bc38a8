package com.telvabex.app.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Replay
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

@Composable
private fun FlowIntro(onReplay: () -> Unit) {
    val t = tokens()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight gives the text all width the pill doesn't need, keeping the pill at the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(
                "One order, start to finish",
                style = SanchoType.heading,
                color = t.color.fg,
            )
            Text(
                "Voice note → card → document → send to Sage. Sample data.",
                style = SanchoType.bodySm,
                color = t.color.muted,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        // Order matters: clip comes before background so the fill takes the pill shape, and
        // padding comes after the click so the padded area also takes the tap.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .background(t.color.surface2)
                .squishClick { onReplay() }
                .padding(horizontal = t.space.md, vertical = t.space.xs),
        ) {
            // The icon has no content description because the "Replay" text beside it already
            // labels the control.
            Icon(
                Icons.Rounded.Replay,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = t.color.muted,
            )
            Spacer(Modifier.width(t.space.xs))
            Text("Replay", style = SanchoType.label, color = t.color.muted)
        }
    }
}
