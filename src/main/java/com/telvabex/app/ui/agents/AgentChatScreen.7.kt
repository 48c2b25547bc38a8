package com.telvabex.app.ui.agents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Input row of the agent chat screen: a text field inside a rounded surface,
// followed by a round send button.
@Composable
private fun Composer(value: String, onChange: (String) -> Unit, onSend: () -> Unit, sending: Boolean) {
    val t = tokens()
    // Navigation-bar padding keeps the row above the system navigation bar.
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = t.space.sm, vertical = t.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight lets the field take whatever width the fixed-size button and spacer leave.
        Surface(
            modifier = Modifier.weight(1f),
            color = t.color.surface,
            shape = RoundedCornerShape(t.radius.sheet),
            border = BorderStroke(t.stroke.hairline, t.color.border),
        ) {
            // The minimum height equals the send button's size so the two line up, and the box can
            // still grow taller for multi-line text.
            Box(
                Modifier
                    .heightIn(min = t.button.lg)
                    .padding(horizontal = t.space.md, vertical = t.space.sm),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Shown only for a truly empty value, so a single space hides the hint even though
                // sending stays disabled. It sits under the text field in the same Box.
                if (value.isEmpty()) {
                    Text("Tell your agent what you need…", style = SanchoType.body, color = t.color.faint)
                }
                BasicTextField(
                    value = value,
                    onValueChange = onChange,
                    textStyle = SanchoType.body.copy(color = t.color.fg),
                    cursorBrush = SolidColor(t.color.saffron),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        Spacer(Modifier.width(t.space.sm))
        // Whitespace-only text counts as nothing to send, and a send already in progress blocks
        // another; the button's click, background and icon tint all follow this one flag.
        val canSend = value.isNotBlank() && !sending
        Box(
            modifier = Modifier
                .size(t.button.lg)
                .clip(CircleShape)
                .background(if (canSend) t.color.saffron else t.color.surface2)
                .squishClick(enabled = canSend, onClick = { onSend() }),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Rounded.Send, "Send", Modifier.size(t.icon.md),
                if (canSend) t.color.onSaffron else t.color.faint)
        }
    }
}
