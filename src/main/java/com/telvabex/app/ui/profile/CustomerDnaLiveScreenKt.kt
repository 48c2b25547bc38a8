package com.telvabex.app.ui.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Autoresponder card: a bordered panel with a title, a caption, a toggle and,
// while it is on, the active-hours section with the call windows card.
@Composable
private fun AutoresponderCard(phone: String, on: Boolean, onToggle: (Boolean) -> Unit) {
    val t = tokens()
    // Modifier order matters: clipping comes before the background so the fill gets the rounded
    // corners, the border uses the same shape to match, and padding comes last so content sits
    // inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight takes the leftover width, so long text wraps and the switch stays at the end.
            Column(Modifier.weight(1f)) {
                Text("Rocoto autoresponder", color = t.color.fg, style = SanchoType.body)
                Text("Rocoto replies to this customer for you", color = t.color.muted, style = SanchoType.caption)
            }
            // The switch is controlled: it only moves when the caller updates `on` from onToggle.
            Switch(
                checked = on,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = t.color.surface,
                    checkedTrackColor = t.color.saffronText,
                    uncheckedThumbColor = t.color.surface,
                    uncheckedTrackColor = t.color.border,
                ),
            )
        }

        // Active hours — only relevant while the autoresponder is on.
        AnimatedVisibility(visible = on) {
            // The top padding sits inside the animated content so the gap collapses along with the
            // section when it hides.
            Column(Modifier.padding(top = t.space.md), verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
                Text("Active hours — Rocoto only auto-replies within these", color = t.color.muted, style = SanchoType.caption)
                CallWindowsCard(phone)
            }
        }
    }
}
