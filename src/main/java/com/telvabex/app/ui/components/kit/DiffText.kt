/*
 * Renders a change as one tinted, rounded chip: the old string struck through in a muted color, an
 * arrow, then the new string in the foreground color. Theme tokens supply every size and color,
 * and both strings share the caller's style.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowRightAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/** Muestra el antes/después de un cambio: el valor anterior tachado → el nuevo. */
@Composable
fun DiffText(
    before: String,
    after: String,
    modifier: Modifier = Modifier,
    style: TextStyle = SanchoType.body,
) {
    // Tokens are read once and reused for the shape, fill, padding, spacing and colors below.
    val t = tokens()
    // Clip comes before background so the fill follows the rounded corners, and padding comes
    // after it so the tint also covers the padded area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(t.radius.sm))
            .background(t.color.saffronDim)
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = before,
            style = style.copy(textDecoration = TextDecoration.LineThrough),
            color = t.color.muted,
        )
        Spacer(Modifier.width(t.space.xs))
        // The auto-mirrored arrow flips in right-to-left layouts so it still points from old to
        // new, and its description is read between the two values.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowRightAlt,
            contentDescription = "se convierte en",
            tint = t.color.saffronText,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(t.space.xs))
        Text(
            text = after,
            style = style,
            color = t.color.fg,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF201808, name = "DiffText — dark")
@Composable
private fun DiffTextPreview() {
    // The preview shows the chip inside SanchoTheme with short sample strings.
    SanchoTheme { DiffText(before = "life", after = "vida") }
}
