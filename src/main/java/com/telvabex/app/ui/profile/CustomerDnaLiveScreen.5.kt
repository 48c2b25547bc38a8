package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.OrderDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate
import java.util.Locale

@Composable
private fun OrderHistoryEntry(onOpen: () -> Unit) {
    val t = tokens()
    // Clipping before background and clickable keeps the fill and ripple inside the rounded
    // corners the border draws.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .clickable(onClick = onOpen)
            .padding(t.space.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Rounded.ReceiptLong,
            contentDescription = null,
            modifier = Modifier.size(t.icon.md),
            tint = t.color.muted,
        )
        Spacer(Modifier.width(t.space.sm))
        // The weight takes the free width, pushing the chevron to the end edge.
        Text(
            "Order history",
            style = SanchoType.body,
            color = t.color.fg,
            modifier = Modifier.weight(1f),
        )
        Icon(
            Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(t.icon.md),
            tint = t.color.muted,
        )
    }
}

// Formats the delivery date (or, if missing, the creation date) as "day Mon";
// falls back to the raw date text, or "Upcoming" when there is none.
private fun upDate(o: OrderDto): String {
    // A blank delivery_date counts as missing. The first 10 characters of created_at are the
    // yyyy-MM-dd part of an ISO timestamp.
    val iso = o.delivery_date?.takeIf { it.isNotBlank() } ?: o.created_at.take(10)
    // A parse failure returns the raw text instead of throwing. An empty created_at gives "",
    // which fails to parse and shows "Upcoming".
    return runCatching {
        // Locale.ENGLISH keeps the month abbreviation English whatever the device locale.
        val ld = LocalDate.parse(iso)
        "%d %s".format(ld.dayOfMonth, ld.month.getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH))
    }.getOrElse { if (iso.isBlank()) "Upcoming" else iso }
}
