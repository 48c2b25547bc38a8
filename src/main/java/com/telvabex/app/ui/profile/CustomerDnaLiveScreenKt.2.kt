package com.telvabex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.data.OrderDto
import com.telvabex.app.ui.components.kit.TypicalLine
import com.telvabex.app.ui.theme.tokens

// One-line summary of an order's lines; an em dash when the order has none.
private fun upSummary(o: OrderDto): String =
    if (o.lines.isEmpty()) "\u2014"
    else o.lines.joinToString(", ") { "${qtyLabel(it.qty, it.unit)} ${it.name}" }

@Composable
private fun DnaBody(
    dto: CustomerProfileDto,
    name: String,
    phone: String,
    autopilot: Boolean,
    upcoming: List<OrderDto>,
    onOpenOrders: () -> Unit,
    onOpenOrder: (OrderDto) -> Unit,
    onAutopilot: (Boolean) -> Unit,
) {
    val t = tokens()
    // A blank display name, including whitespace only, falls back to the name passed in.
    val displayName = dto.display_name.ifBlank { name }
    // A set drops repeated days, so a day listed twice is passed to RhythmSection once.
    val typicalDays = dto.typical_days.toSet()
    val topProduct = dto.top_products.firstOrNull()
    val typical = dto.typical_basket.map {
        TypicalLine(it.name, qtyLabel(it.qty, it.unit))
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = t.space.lg,
            end = t.space.lg,
            top = t.space.md,
            bottom = t.space.huge,
        ),
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
    ) {
        item(key = "header") {
            DnaHeader(
                displayName = displayName,
                dto = dto,
                t = t,
            )
        }

        // Map section; rendered only when both coordinates are present.
        if (dto.location.lat != null && dto.location.lng != null) {
            item(key = "loc") {
                LocationSymptomMap(
                    lat = dto.location.lat,
                    lng = dto.location.lng,
                    label = dto.location.map_label,
                )
            }
        }

        // Upcoming orders. Empty list → no section, no header.
        if (upcoming.isNotEmpty()) {
            item(key = "up-label") {
                Text(
                    "Próximos pedidos (${upcoming.size})",
                    style = tokens().h3,
                    color = tokens().text.primary,
                )
            }
            // The count in the label above comes from this same list, so it always matches the
            // rows shown.
            items(
                count = upcoming.size,
                key = { index -> upcoming[index].id },
            ) { index ->
                val o = upcoming[index]
                UpcomingOrderRow(
                    order = o,
                    onClick = { onOpenOrder(o) },
                    onExpand = null,
                )
            }
        }

        // Order history link — single tap target.
        item(key = "orderhistory") {
            OrderHistorySection(onClick = onOpenOrders)
        }

        // A streak of zero or below hides the section.
        if (dto.streak_weeks > 0) {
            item(key = "streak") { StreakSection(dto) }
        }

        if (typicalDays.isNotEmpty()) {
            item(key = "rhythm") { RhythmSection(typicalDays, dto) }
        }

        // take(3) returns fewer items when fewer exist; with none, the section is skipped.
        val topThree = dto.top_products.take(3)
        if (topThree.isNotEmpty()) {
            item(key = "top") { TopSection(topThree) }
        }

        if (typical.isNotEmpty()) {
            item(key = "typical") { TypicalSection(typical) }
        }

        // Autoresponder toggle — always shown.
        item(key = "autoresponder") {
            AutoresponderSection(
                customerPhone = phone,
                autopilot = autopilot,
                onAutopilotChange = onAutopilot,
            )
        }

        // Customer memory: the narrative followed by the usual
        // personalisations. The section header is skipped entirely when
        // both narrative and usual_personalisations are empty.
        if (dto.narrative.isNotBlank() || dto.usual_personalisations.isNotEmpty()) {
            item(key = "mem-label") {
                Text("Lo tienes usual", style = tokens().h3, color = tokens().text.primary)
            }
            // The header can appear with only personalisations beneath it; the narrative row is
            // skipped when the narrative is blank.
            if (dto.narrative.isNotBlank()) {
                item(key = "narrative") {
                    NarrativeRow(dto, t)
                }
            }
            items(
                count = dto.usual_personalisations.size,
                key = { index -> "usual-$index" },
            ) { index ->
                UsualPersonalisationRow(dto.usual_personalisations[index], t)
            }
        }

        // Shared media, only when the customer has any references.
        if (dto.shared_media_refs.isNotEmpty()) {
            item(key = "media") {
                SharedMediaStrip(dto, t)
            }
        }

    }
}
