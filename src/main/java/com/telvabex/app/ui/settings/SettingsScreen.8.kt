package com.telvabex.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

@Composable
private fun PrimaryAction(label: String, onClick: () -> Unit) {
    val t = tokens()
    // Order matters: clip comes before background so the fill takes the pill shape, and padding
    // comes after squishClick so the padded area is part of what it wraps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.fg)
            .squishClick(onClick = onClick)
            .padding(vertical = t.space.sm),
        contentAlignment = Alignment.Center,
    ) {
        // Colours are swapped against the page: the fill uses fg and the label uses bg.
        Text(
            label,
            style = SanchoType.label,
            color = t.color.bg,
        )
    }
}

// ── Reusable settings primitives ─────────────────────────────────────────────
// Soft surface card with a hairline ring.
@Composable
fun SettingsCard(
    content: @Composable () -> Unit,
) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        shadowElevation = t.elevation.card,
        border = BorderStroke(t.stroke.hairline, t.color.border),
        content = content,
    )
}

@Composable
private fun IconTile(icon: ImageVector) {
    val t = tokens()
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.saffron),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription makes screen readers skip the icon, so nearby text must carry
        // its meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = t.color.onSaffron)
    }
}

@Composable
fun SectionLabel(text: String) {
    val t = tokens()
    // The start inset is xs, which sets the label slightly in from the card edge.
    Text(
        text,
        style = SanchoType.labelSm,
        color = t.color.faint,
        modifier = Modifier.padding(start = t.space.xs, top = t.space.sm),
    )
}
