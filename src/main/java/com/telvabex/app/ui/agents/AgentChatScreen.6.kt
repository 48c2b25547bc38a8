package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.data.AgentChip
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Two small pill-shaped chip composables: one that runs an action and one that
// shows a starter prompt.

@Composable
private fun ActionChip(chip: AgentChip, onClick: () -> Unit) {
    val t = tokens()
    // Order matters here: clip comes before background so the fill is cut to the pill shape, and
    // padding comes after squishClick so the padded area sits inside the click modifier's bounds.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.saffronDim)
            .border(
                t.stroke.hairline,
                t.color.saffronText.copy(alpha = 0.25f),
                RoundedCornerShape(t.radius.pill),
            )
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.md, vertical = t.space.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the label Text next to it already names the chip, so
        // the icon is only decoration.
        Icon(
            imageVector = Icons.Rounded.Bolt,
            contentDescription = null,
            modifier = Modifier.size(t.icon.sm),
            tint = t.color.saffronText,
        )
        Spacer(Modifier.width(t.space.xs))
        Text(
            text = chip.label,
            style = SanchoType.label,
            color = t.color.saffronText,
        )
    }
}

@Composable
private fun Starter(text: String, onClick: () -> Unit) {
    val t = tokens()
    // Same modifier order and pill shape as ActionChip; only the colours and text style differ.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.surface2)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.pill))
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.md, vertical = t.space.xs),
    ) {
        Text(text, style = SanchoType.labelSm, color = t.color.muted)
    }
}
