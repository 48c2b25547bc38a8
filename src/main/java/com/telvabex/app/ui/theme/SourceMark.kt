package com.telvabex.app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvabex.app.R

/**
 * The order-source mark: the WhatsApp glyph or a storefront icon drawn on a
 * tinted 20dp square with `sm` corner radius, followed by the channel's label
 * as a separate `dataSm` text.
 *
 * The WhatsApp mark is the `ic_whatsapp` drawable resource loaded via
 * `painterResource`; the shop mark is the Material `Storefront` [ImageVector].
 */
@Composable
fun SourceMark(
    channel: OrderChannel,
    modifier: Modifier = Modifier,
) {
    // Token groups come from the composition, so this needs to be called under SanchoTheme to pick
    // up the Sancho values.
    val t = tokens()
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Clip comes before background so the tint is drawn inside the rounded `sm` corners.
        // Reversing the two would paint a square behind the icon.
        Box(
            modifier = Modifier
                .size(ICON_SQ)
                .clip(RoundedCornerShape(t.radius.sm))
                .background(t.color.surface2),
            contentAlignment = Alignment.Center,
        ) {
            when (channel) {
                // `Color.Unspecified` keeps the drawable's own colours.
                OrderChannel.WhatsApp -> Icon(
                    painter = painterResource(id = R.drawable.ic_whatsapp),
                    contentDescription = channel.contentDesc,
                    modifier = Modifier.size(t.icon.sm),
                    tint = Color.Unspecified,
                )
                // The vector is single-colour, so it is tinted with `fg`. Only the WhatsApp
                // drawable keeps its own colours.
                OrderChannel.Shop -> Icon(
                    imageVector = Icons.Rounded.Storefront,
                    contentDescription = channel.contentDesc,
                    modifier = Modifier.size(t.icon.sm),
                    tint = t.color.fg,
                )
            }
        }
        Spacer(Modifier.width(t.space.xs))
        // The label sits beside the icon and takes no part in the square's 20dp size. Row height
        // follows whichever child is taller.
        Text(
            text = channel.label,
            color = t.color.faint,
            style = SanchoType.dataSm,
        )
    }
}

/** The 20dp tinted source-mark square. */
private val ICON_SQ = 20.dp
