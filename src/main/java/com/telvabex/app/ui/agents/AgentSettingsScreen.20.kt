package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Full-width pill button that triggers a send; shown muted while a send is in progress.
@Composable
private fun SendNowButton(sending: Boolean, onSend: () -> Unit) {
    val t = tokens()
    // While sending, the background switches from fg to surface2 and the content switches from
    // onScrim to muted together, so text and fill stay paired.
    Box(
        Modifier
            .fillMaxWidth()
            .height(t.button.lg)
            .clip(RoundedCornerShape(t.radius.pill))
            .background(if (sending) t.color.surface2 else t.color.fg)
            .squishClick(onClick = { onSend() }),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The content description is null because the Text next to it already names the
            // action, so accessibility services read it only once.
            Icon(
                Icons.Rounded.Send, null,
                Modifier.size(t.icon.sm),
                tint = if (sending) t.color.muted else t.color.onScrim,
            )
            // This gap keeps the icon from touching the label.
            Spacer(Modifier.width(t.space.sm))
            Text(
                if (sending) "Sending…" else "Send now",
                color = if (sending) t.color.muted else t.color.onScrim,
                style = SanchoType.label,
            )
        }
    }
}
