package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlin.ranges.coerceIn

@Composable
private fun LabeledField(
    label: String,
    value: String,
    hint: String,
    keyboard: KeyboardType = KeyboardType.Text,
    onValue: (String) -> Unit,
) {
    val t = tokens()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(horizontal = t.space.lg, vertical = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = SanchoType.label, color = t.color.muted)
        Spacer(Modifier.width(t.space.lg))
        // The weight lets the text area take whatever width the label leaves.
        Box(Modifier.weight(1f)) {
            // The hint sits under the field in the same Box, so the field draws over it. It shows
            // while the value is empty or whitespace only.
            if (value.isBlank()) Text(hint, style = SanchoType.data, color = t.color.faint)
            BasicTextField(
                value = value,
                onValueChange = onValue,
                singleLine = true,
                textStyle = SanchoType.data.copy(color = t.color.fg),
                cursorBrush = SolidColor(t.color.saffron),
                keyboardOptions = KeyboardOptions(keyboardType = keyboard),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// Parses "HH:MM"; missing or invalid parts fall back to 03:50.
private fun parseHm(v: String): Pair<Int, Int> {
    val p = v.split(":")
    // Hours and minutes are clamped and fall back one by one, so "25:70" gives 23:59, "7" gives
    // 07:50, and anything past the second colon is ignored.
    return (p.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 3) to
        (p.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 50)
}

/**
 * Pads both parts to two digits, so (7, 5) gives "07:05".
 */
private fun fmtHm(h: Int, m: Int): String = String.format("%02d:%02d", h, m)

/** Смесва 45% от цвета с мастиления тон; резултатът е непрозрачен. */
private fun mixToInk(c: Color): Color {
    val ink = Color(0xFF211C15)
    val k = 0.45f
    // Each channel is 0.45·c + 0.55·ink, so a white input gives 0.45 + 0.55·ink per channel. The
    // input alpha is dropped.
    return Color(
        red = c.red * k + ink.red * (1 - k),
        green = c.green * k + ink.green * (1 - k),
        blue = c.blue * k + ink.blue * (1 - k),
        alpha = 1f,
    )
}
