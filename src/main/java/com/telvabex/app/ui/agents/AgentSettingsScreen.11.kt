package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Reads the integration card's border colour from its state holder.
private fun integrationCardBorderColor(animatedColor: androidx.compose.runtime.State<Color>): Color =
    animatedColor.value

// A small pill with an icon and a label.
@Composable
private fun StatusChip(text: String, fg: Color, bg: Color, icon: ImageVector) {
    val t = tokens()
    // Clipping comes before the background so the fill takes the pill shape, and padding comes
    // after so the fill also covers the padded area around the content.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(bg)
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label next to it carries the meaning. It
        // uses the same colour as the text.
        Icon(icon, null, tint = fg, modifier = Modifier.size(12.dp))
        Spacer(Modifier.width(t.space.xxs))
        Text(text, style = SanchoType.labelSm, color = fg)
    }
}
