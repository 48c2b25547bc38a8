package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

@Immutable
private data class AppliedConfig(val title: String, val value: String, val ok: Boolean)

// Confirmation card for an applied configuration: status icon, title and value,
// plus an "on" switch badge when the configuration was applied successfully.
@Composable
private fun ConfigConfirmation(config: AppliedConfig) {
    val t = tokens()
    Surface(
        modifier = Modifier.widthIn(max = 320.dp),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        border = BorderStroke(t.stroke.hairline, t.color.border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Background, icon and tint all switch on the same flag, so green pairs only with
            // Check and red only with Close.
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(CircleShape)
                    .background(if (config.ok) t.color.greenDim else t.color.redDim),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (config.ok) Icons.Rounded.Check else Icons.Rounded.Close,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.sm),
                    tint = if (config.ok) t.color.greenText else t.color.redText
                )
            }
            Spacer(Modifier.width(t.space.md))
            // Weight takes the width left after the icon and badge, so long text is cut at
            // maxLines instead of pushing the badge past the 320dp card limit.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = config.title,
                    style = SanchoType.label,
                    color = t.color.fg,
                    maxLines = 1
                )
                Text(
                    text = config.value,
                    style = SanchoType.caption,
                    color = t.color.muted,
                    maxLines = 2
                )
            }
            // The badge and its leading spacer are skipped together, so a failed configuration
            // leaves no trailing gap.
            if (config.ok) {
                Spacer(Modifier.width(t.space.sm))
                // Decorative switch drawn in its "on" state.
                Box(
                    modifier = Modifier
                        .size(width = 38.dp, height = 22.dp)
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.saffron),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Knob is 18dp plus 2dp padding on each side, so 22dp, exactly the track
                    // height; CenterEnd pins it to the right edge, which reads as "on".
                    Box(
                        modifier = Modifier
                            .padding(2.dp)
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(t.color.onSaffron)
                    )
                }
            }
        }
    }
}
