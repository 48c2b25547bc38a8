package com.telvabex.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Card with a referral code that hands onShare to PrimaryAction; nothing else here calls it.
 */
@Composable private fun ReferralCard(onShare: () -> Unit) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.saffronDim,
        shadowElevation = t.elevation.card,
        border = BorderStroke(t.stroke.hairline, t.color.saffron),
    ) {
        Column(
            modifier = Modifier.padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconTile(Icons.Rounded.CardGiftcard)
            Text("Refer & earn", style = SanchoType.heading, color = t.color.fg)
            // The column centers each child, but wrapped lines within this text would still start
            // at the left without TextAlign.Center.
            Text(
                "A free month for you and them — for every producer you bring on.",
                style = SanchoType.bodySm, color = t.color.muted,
                textAlign = TextAlign.Center,
            )
            // Order matters here: clip comes before background so the fill follows the rounded
            // corners, the border is drawn with the same shape, and padding comes last so the
            // space sits inside the border.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.sm))
                    .background(t.color.surface)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sm))
                    .padding(vertical = t.space.md),
                contentAlignment = Alignment.Center,
            ) { Text("ROCOTO-MARLO", style = SanchoType.dataLg, color = t.color.fg) }
            PrimaryAction("Share your link", onShare)
        }
    }
}
