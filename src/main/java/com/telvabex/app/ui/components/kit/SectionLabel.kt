/*
 * Draws a compact section heading as one horizontal row: an optional icon, the label in uppercase
 * and an optional count, all tinted with the same faint theme color and spaced by theme tokens. A
 * preview renders one sample inside the theme so those tokens resolve.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Analytics
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.tokens

import java.util.Locale

/**
 * Section overline: uppercase `labelSm` text in `color.faint`, optional leading
 * 14dp [icon], and an optional middot-separated [count].
 */
@Composable
fun SectionLabel(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    count: Int? = null,
) {
    // Theme tokens are read once here and supply both the shared faint color and the gaps between
    // items.
    val t = tokens()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = t.color.faint,
            )
            Spacer(Modifier.width(t.space.xs))
        }
        // Locale.ROOT keeps uppercasing independent of the device language, so the same label
        // always yields the same letters.
        Text(
            text = text.uppercase(Locale.ROOT),
            color = t.color.faint,
            style = SanchoType.labelSm,
        )
        // A count of zero still renders, as "· 0"; only null hides it. The wider sm gap sets the
        // count apart from the label.
        if (count != null) {
            Spacer(Modifier.width(t.space.sm))
            Text(
                text = "· $count",
                color = t.color.faint,
                style = SanchoType.dataSm,
            )
        }
    }
}

@Preview(name = "SectionLabel", widthDp = 320, heightDp = 64, showBackground = true)
@Composable
private fun SectionLabelPreview() {
    // The theme wrapper supplies the tokens that SectionLabel reads.
    SanchoTheme {
        SectionLabel(text = "Resumen", count = 3, icon = Icons.Outlined.Analytics)
    }
}
