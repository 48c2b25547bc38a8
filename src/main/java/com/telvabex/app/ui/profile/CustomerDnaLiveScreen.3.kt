package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.OrderDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Tappable card for an upcoming order: date, optional recurrence label, summary line and total.
@Composable
private fun UpcomingOrderRow(o: OrderDto, onClick: () -> Unit = {}) {
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .clickable(onClick = onClick)
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (o.recurring) {
            Icon(Icons.Rounded.Autorenew, contentDescription = "Scheduled",
                modifier = Modifier.size(t.icon.md), tint = t.color.saffronText)
            Spacer(Modifier.width(t.space.sm))
        }
        // Weight gives this column the width left over, so a long date or summary shrinks rather
        // than pushing the total and chevron off the row.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(t.space.xs)) {
                Text(upDate(o), color = t.color.fg, style = SanchoType.body)
                // Shown only for recurring orders with a non-blank label; otherwise the icon is
                // the only recurrence marker.
                if (o.recurring && o.recurring_label.isNotBlank()) {
                    Text(o.recurring_label, color = t.color.saffronText, style = SanchoType.labelSm)
                }
            }
            Text(upSummary(o), color = t.color.muted, style = SanchoType.caption,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Lines without a price count as zero.
        val total = o.lines.sumOf { it.qty * (it.price ?: 0.0) }
        // Formats with grouping and no decimals in the default locale, so 1234.5 becomes "1,235 €"
        // under an English locale. A zero total, as when no line has a price, shows no amount.
        if (total > 0) Text("%,.0f €".format(total), color = t.color.fg, style = SanchoType.data)
        Spacer(Modifier.width(t.space.xs))
        // Decorative only: the whole row is the click target.
        Icon(Icons.Outlined.ChevronRight, contentDescription = null,
            modifier = Modifier.size(t.icon.md), tint = t.color.muted)
    }
}
