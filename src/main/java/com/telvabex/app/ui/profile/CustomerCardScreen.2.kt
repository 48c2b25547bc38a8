package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.CustomerTabDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.shortTime

// Fila de una pestaña del cliente: punto de color, texto (o su tipo si está
// vacío) y, si la hay, la hora del temporizador o, en su defecto, del vencimiento.
@Composable
internal fun TabRow(tab: CustomerTabDto) {
    val t = tokens()
    // Timer wins over due_at, but a timer whose formatted text is blank falls through to due_at;
    // if both are null or format blank, time stays null and no clock is drawn.
    val time = tab.timer?.let { shortTime(it) }?.takeIf { it.isNotBlank() }
        ?: tab.due_at?.let { shortTime(it) }?.takeIf { it.isNotBlank() }
    // Clip comes before background so the fill gets the rounded corners; the border reuses the
    // same shape so its outline matches.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(t.color.saffron))
        Spacer(Modifier.width(t.space.md))
        // weight(1f) makes the text take the leftover width, keeping the time at the right edge.
        Text(
            tab.text.ifBlank { tab.kind },
            modifier = Modifier.weight(1f),
            style = SanchoType.bodySm,
            color = t.color.fg,
        )
        if (time != null) {
            Spacer(Modifier.width(t.space.sm))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null description means accessibility services skip the icon; the time text
                // beside it is still read.
                Icon(Icons.Rounded.Schedule, null, modifier = Modifier.size(t.icon.sm), tint = t.color.faint)
                Spacer(Modifier.width(t.space.xxs))
                Text(
                    time,
                    style = SanchoType.captionTabular,
                    color = t.color.faint,
                )
            }
        }
    }
}
