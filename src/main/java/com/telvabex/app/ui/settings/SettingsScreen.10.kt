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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// One tappable settings row inside a SettingsCard: an icon badge, a title,
// a subtitle and a trailing chevron.
@Composable
fun SettingRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    val t = tokens()
    SettingsCard {
        // Clipping before squishClick keeps anything it draws inside the rounded corners, and
        // padding after it makes the whole padded row tappable, not just the content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .squishClick { onClick() }
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                // Null content description marks the icon as decorative; the title text carries
                // the meaning.
                Icon(icon, null, modifier = Modifier.size(t.icon.md), tint = t.color.saffronText)
            }
            Spacer(Modifier.width(t.space.md))
            // The weight gives the text column all width left after the badge and chevron, so the
            // chevron stays at the trailing edge and long text wraps instead of pushing it out.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = SanchoType.heading, color = t.color.fg)
                Text(subtitle, style = SanchoType.caption, color = t.color.muted)
            }
            Icon(Icons.Rounded.ChevronRight, null, modifier = Modifier.size(t.icon.md), tint = t.color.faint)
        }
    }
}
