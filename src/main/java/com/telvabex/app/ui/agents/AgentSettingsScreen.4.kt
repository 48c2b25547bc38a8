package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvabex.app.ui.agents.feature.Kicker
import com.telvabex.app.ui.agents.feature.KitCard
import com.telvabex.app.ui.agents.feature.RecommendationCard
import com.telvabex.app.ui.agents.feature.ScheduledTasksCard
import com.telvabex.app.ui.agents.feature.agentAccent
import com.telvabex.app.ui.agents.feature.rememberAgentWorkbench
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Orders goal layer: refreshes the orders workbench, then shows the hero metric, up to three
 * operation stats, the auto-accept allow-list and the scheduled tasks card.
 */
@Composable
private fun OrdersGoalLayer() {
    val t = tokens()
    val accent = agentAccent("orders")
    val wb = rememberAgentWorkbench("orders")
    // LaunchedEffect(Unit) calls refresh once, when this layer enters composition, not on every
    // recomposition. Until metrics arrive, m is null and every placeholder text below is shown.
    LaunchedEffect(Unit) { wb.refresh() }
    val m = wb.metrics

    Column(verticalArrangement = Arrangement.spacedBy(t.space.lg)) {
        KitCard(Modifier.fillMaxWidth()) {
            // Each hero field falls back on its own, so metrics with only some fields set show a
            // mix of live and placeholder text.
            Kicker(m?.hero_label ?: "Avg review time", accent.base)
            Spacer(Modifier.height(t.space.sm))
            Text(
                m?.hero_value ?: "1m 40s",
                style = SanchoType.display.copy(
                    fontSize = 40.sp, fontWeight = FontWeight.Medium,
                    letterSpacing = (-1.4).sp, lineHeight = 44.sp,
                ),
                color = t.color.fg,
            )
            Spacer(Modifier.height(t.space.xs))
            Text(m?.hero_sub ?: "driving toward zero as trust grows", style = SanchoType.bodySm, color = t.color.muted)
            val ops = m?.ops ?: emptyList()
            // With no ops, or null metrics, both the spacer and the row are skipped, leaving no
            // gap under the subline.
            if (ops.isNotEmpty()) {
                Spacer(Modifier.height(t.space.md))
                Row(horizontalArrangement = Arrangement.spacedBy(t.space.xl), verticalAlignment = Alignment.Top) {
                    // Only the first three ops are shown and any extras are dropped. Each gets
                    // weight 1f, so two stats split the row in halves and three in thirds.
                    ops.take(3).forEach { s ->
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            Text(s.value, style = SanchoType.dataLg, color = accent.deep)
                            Text(s.label, style = SanchoType.caption, color = t.color.muted)
                        }
                    }
                }
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.base))
                .background(accent.dim)
                .padding(t.space.md),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                "As trust builds, the agent replies + accepts for you: “Order accepted by the AI assistant — any further comments come from the team.”",
                style = SanchoType.bodySm, color = accent.deep,
            )
        }
        val autoaccept = wb.recommendationsByKind("autoaccept", "asap", "qty")
        // The whole allow-list section is hidden when nothing is returned. The kicker count is the
        // full list size.
        if (autoaccept.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.Top) {
                Kicker("Auto-accept allow-list · ${autoaccept.size} to confirm", accent.base)
                Spacer(Modifier.height(t.space.sm))
                Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
                    autoaccept.forEach { rec ->
                        RecommendationCard(rec, accent, onApply = { wb.accept(rec) }, onDismiss = { wb.dismiss(rec) })
                    }
                }
            }
        }
        // The scheduled tasks card is always shown and shares this layer's workbench.
        ScheduledTasksCard(wb, accent)
    }
}
