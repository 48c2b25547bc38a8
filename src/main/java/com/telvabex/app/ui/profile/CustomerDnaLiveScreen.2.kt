package com.telvabex.app.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.OrderDto
import com.telvabex.app.ui.theme.tokens

// Empty state of the DNA screen: upcoming orders (if any), a link to the
// order history and a placeholder text.
@Composable
private fun EmptyDna(
    name: String,
    upcoming: List<OrderDto>,
    onOpenOrders: () -> Unit,
    onOpenOrder: (OrderDto) -> Unit,
) {
    val t = tokens()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(t.space.lg, t.space.md, t.space.lg, t.space.huge),
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        // The heading and order cards appear only when there are upcoming orders; the history card
        // and placeholder below always show.
        if (upcoming.isNotEmpty()) {
            item(key = "up-label") {
                // The count shows the list size, e.g. three orders give "(3)".
                Text("Nadcházející objednávky (${upcoming.size})", style = MaterialTheme.typography.titleLarge, color = t.color.onSurface)
            }
            // Keys must be unique across the whole list, so two orders with the same id, or an id
            // equal to "up-label", "oh" or "empty", would make Compose throw.
            items(upcoming, key = { it.id }) { o ->
                OutlinedCard(onClick = { onOpenOrder(o) }, border = BorderStroke(1.dp, t.color.outlineVariant), modifier = Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(t.space.md), verticalAlignment = Alignment.CenterVertically) {
                        // Weight 1 lets the text take all leftover width, which keeps the chevron
                        // pinned to the right edge.
                        Column(Modifier.weight(1f)) {
                            Text(comparisonEntryLabel(o), color = t.color.onSurface)
                            // The countdown line is added only when deliveryCountdownLabel returns
                            // non-null, so cards can differ in height.
                            deliveryCountdownLabel(o)?.let { lbl ->
                                Text(lbl, color = t.color.primary, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                        // No content description, so screen readers skip the icon and the card's
                        // click carries the action.
                        Icon(Icons.Outlined.ChevronRight, null, tint = t.color.onSurfaceVariant)
                    }
                }
            }
        }
        item(key = "oh") {
            OutlinedCard(onClick = onOpenOrders, border = BorderStroke(1.dp, t.color.outlineVariant), modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.History, null, tint = t.color.primary)
                    Spacer(Modifier.width(t.space.sm))
                    Column(Modifier.weight(1f)) {
                        Text("Historie objednávek", style = MaterialTheme.typography.titleSmall, color = t.color.onSurface)
                        Text("Zobrazíme po první objednávce", color = t.color.onSurfaceVariant)
                    }
                    Icon(Icons.Outlined.ChevronRight, null, tint = t.color.onSurfaceVariant)
                }
            }
        }
        item(key = "empty") {
            Box(Modifier.fillMaxWidth().padding(vertical = t.space.xl), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.AutoAwesome, null, tint = t.color.primary, modifier = Modifier.size(48.dp))
                Spacer(Modifier.height(t.space.sm))
                // A blank or whitespace-only name, such as "  ", falls back to "uživatele".
                Text("Jakmile uděláš první objednávku, SUPI tu ukáže VLASTNÍ DNA pizzy ${name.ifBlank { "uživatele" }}.", color = t.color.onSurfaceVariant)
            }
        }
    }
}
