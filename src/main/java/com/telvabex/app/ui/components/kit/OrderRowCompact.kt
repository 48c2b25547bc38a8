package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.R
import com.telvabex.app.data.mock.Order
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * `OrderRowCompact` — a scannable single-line order row.
 *
 * Layout (left → right):
 *   1. **Source-channel tile** (28dp): `fromStorefront` → `Storefront` glyph;
 *      else → `ic_whatsapp`. Channel glyph only.
 *   2. **Two stacked lines** (flex):
 *        a. customer name  · `SanchoType.heading` · single line · ellipsis
 *        b. order summary  · `SanchoType.dataSm` · single line · ellipsis
 *           rendered as `"{n} lines · {total €}"`
 *   3. **Status pill** — `StatusPill(order.status)`, followed by a trailing chevron.
 *
 * The row itself uses `radius.card`, the inner source tile uses `radius.sm`.
 */
@Composable
fun OrderRowCompact(order: Order, modifier: Modifier = Modifier) {
    val t = tokens()

    // Clipping comes before the background so the fill follows the rounded corners, and the border
    // is drawn with the same card shape.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.elevated)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(horizontal = t.space.md, vertical = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 1. Source-channel tile — channel glyph only (never a brand letter).
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(t.radius.sm))
                .background(t.color.surface2),
            contentAlignment = Alignment.Center,
        ) {
            // Any order not marked fromStorefront, including every other source, gets the WhatsApp
            // glyph.
            if (order.fromStorefront) {
                Icon(
                    imageVector = Icons.Rounded.Storefront,
                    contentDescription = "From your shop",
                    tint = t.color.fg,
                    modifier = Modifier.size(t.icon.sm),
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_whatsapp),
                    contentDescription = "From WhatsApp",
                    tint = Color.Unspecified,
                    modifier = Modifier.size(t.icon.sm),
                )
            }
        }

        Spacer(Modifier.width(t.space.md))

        // 2. Stacked name + meta line.
        Column(
            modifier = Modifier
                .weight(1f),
        ) {
            // 2a. Customer name — primary line. Single line + ellipsis so a long
            // name can never wrap and inflate the row.
            Text(
                text = order.customerName,
                style = SanchoType.heading,
                color = t.color.fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Keeps a 1dp gap between the name and the summary line.
            Spacer(Modifier.size(1.dp))
            // 2b. Order summary — "`n` lines · `total`".
            Text(
                text = orderSummary(order),
                style = SanchoType.dataSm,
                color = t.color.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Spacer(Modifier.width(t.space.sm))

        // 3. StatusPill — trailing.
        StatusPill(status = order.status)

        Spacer(Modifier.width(t.space.xs))
        Icon(
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null, // decorative
            tint = t.color.faint,
            modifier = Modifier.size(t.icon.md),
        )
    }
}

private fun orderSummary(order: Order): String {
    val lineCount = order.lines.size
    // Only exactly one line takes the singular, so 0 gives "0 lines" and 1 gives "1 line".
    val linesText = "$lineCount ${if (lineCount == 1) "line" else "lines"}"
    // Formats with the device's default locale, grouped to two decimals, so 1234.5 shows as
    // "1,234.50 €" in an English locale. A null total shows "—" instead of a number, never "0.00
    // €".
    val totalText = order.total?.let { "%,.2f €".format(it) } ?: "—"
    return "$linesText · $totalText"
}

@Preview
@Composable
private fun OrderRowCompactPreview() = SanchoTheme { }
