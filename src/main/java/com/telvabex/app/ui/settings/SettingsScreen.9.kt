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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Toggle row: an icon, a title with a subtitle and a switch inside a card.
@Composable
fun SettingToggleRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val t = tokens()
    SettingsCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clip comes before background so the saffron fill follows the rounded corners.
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                // Null description marks the icon as decorative, since the title text already
                // names the setting.
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.md),
                    tint = t.color.saffronText,
                )
            }
            Spacer(Modifier.width(t.space.md))
            // Weight gives the text column all width left after the icon and switch, so a long
            // title or subtitle wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = t.color.fg, style = SanchoType.heading)
                Text(subtitle, color = t.color.muted, style = SanchoType.caption)
            }
            Spacer(Modifier.width(t.space.sm))
            // The switch holds no state of its own: it shows only the passed checked value and
            // stays unchanged until the caller updates that value in onCheckedChange.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor   = t.color.surface,
                    checkedTrackColor   = t.color.saffronText,
                    uncheckedThumbColor = t.color.surface,
                    uncheckedTrackColor = t.color.border,
                ),
            )
        }
    }
}
