package com.telvabex.app.ui.agents

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Tappable card with an icon, a heading and a body line,
// and trailing mic and chevron icons.
@Composable
private fun CustomizeChatCard(onClick: () -> Unit) {
    val t = tokens()
    // Modifier order matters here. Clip comes before background so the fill follows the rounded
    // corners. The border uses the same shape. squishClick comes before padding, so the whole
    // card, padding included, responds to taps.
    Row(verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.saffronDim)
            .border(t.stroke.hairline, t.color.saffronText.copy(alpha = 0.25f), RoundedCornerShape(t.radius.card))
            .squishClick(onClick = onClick).padding(t.space.lg),
    ) {
        Box(Modifier.size(48.dp).clip(RoundedCornerShape(t.radius.card)).background(t.color.saffron),
            contentAlignment = Alignment.Center) {
            // A null contentDescription keeps these icons out of accessibility output. The heading
            // and body text describe the card.
            Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(t.icon.lg), tint = t.color.onSaffron)
        }
        Spacer(Modifier.width(t.space.md))
        // weight(1f) gives the text column all the width left after the fixed-size tile and icons,
        // so long text wraps and the mic and chevron stay at the end.
        Column(Modifier.weight(1f)) {
            Text("Customize your agent", style = SanchoType.heading, color = t.color.fg)
            Text("Just tell it what you need — by chat or voice. It sets the rest up below.",
                style = SanchoType.bodySm, color = t.color.muted)
        }
        Spacer(Modifier.width(t.space.sm))
        Icon(Icons.Rounded.Mic, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
        Spacer(Modifier.width(t.space.xs))
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
    }
}
