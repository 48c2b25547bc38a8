/*
 * Compose UI for one agent's workbench: scheduled-task rows with run-now and schedule controls,
 * pending recommendation cards that animate away once decided, and helpers that turn task keys and
 * JSON payloads into display text. rememberAgentWorkbench holds one AgentWorkbench per agent key.
 * ScheduledTasksCard reads wb.tasks and sends toggle and run events back through wb.toggle and
 * wb.run. RecommendationCard hides itself locally before calling its accept or dismiss callback.
 * The label helpers fall back to generic wording whenever a payload field or kind is missing, and
 * relativeTime turns task timestamps into short "ago" strings.
 */
package com.telvabex.app.ui.agents.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.AgentTaskDto
import com.telvabex.app.data.RecommendationDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Workbench for one agent, kept across recompositions while the agent stays the same. */
@Composable
fun rememberAgentWorkbench(agent: String, repo: SanchoRepository = SanchoRepository.getInstance()): AgentWorkbench {
    // The scope lives as long as this composition. Only agent is a remember key, so a new
    // workbench is built when the agent changes, but passing a different repo for the same agent
    // keeps the existing one.
    val scope = rememberCoroutineScope()
    return remember(agent) { AgentWorkbench(agent, repo, scope) }
}

// ─── scheduled tasks (schedule + run‑now wired) ──────────────────────────────

/**
 * One scheduled task: icon, name, cadence chip, last-checked time, run-now chip and schedule toggle.
 */
@Composable
fun ScheduledTaskRow(task: AgentTaskDto, accent: AgentAccent, onToggle: (Boolean) -> Unit, onRun: () -> Unit, modifier: Modifier = Modifier) {
    val t = tokens()
    // The play chip is disabled and faded while task.running is true, so a second run cannot start
    // until the task reports it has finished. The switch holds no local state: it shows
    // task.enabled and passes each change to onToggle, so it only moves once the caller updates
    // the task.
    Row(modifier.fillMaxWidth().padding(horizontal = t.space.md, vertical = t.space.md), verticalAlignment = Alignment.CenterVertically) {
        Icon(taskIcon(task.task_key), contentDescription = null, modifier = Modifier.size(t.icon.md), tint = accent.base)
        Spacer(Modifier.width(t.space.sm))
        // name + cadence chip + last-checked time
        Column(Modifier.weight(1f)) {
            Text(taskLabel(task.task_key), style = SanchoType.heading, color = t.color.fg)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the first character of the cadence is capitalised, e.g. "weekly" →
                // "Weekly".
                Box(
                    Modifier.clip(RoundedCornerShape(t.radius.pill)).background(t.color.surface2)
                        .padding(horizontal = t.space.sm, vertical = 1.dp),
                    contentAlignment = Alignment.TopStart,
                ) { Text(task.cadence.replaceFirstChar { it.uppercase() }, style = SanchoType.labelSm, color = t.color.muted) }
                Spacer(Modifier.width(t.space.sm))
                // relativeTime returns "never" when last_run_at is null or blank, so this reads
                // "checked never".
                Text(if (task.running) "checking…" else "checked " + relativeTime(task.last_run_at), style = SanchoType.caption, color = t.color.faint)
            }
        }
        // run-now play chip
        Box(
            Modifier.clip(RoundedCornerShape(t.radius.pill)).border(t.stroke.hairline, t.color.borderStrong, RoundedCornerShape(t.radius.pill))
                .squishClick(enabled = !task.running) { onRun() }.padding(horizontal = t.space.sm, vertical = t.space.xs),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Rounded.PlayArrow, contentDescription = "Run now", modifier = Modifier.size(t.icon.sm), tint = if (task.running) t.color.faint else accent.deep) }
        Spacer(Modifier.width(t.space.sm))
        // live schedule toggle
        Switch(
            checked = task.enabled, onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(checkedThumbColor = accent.on, checkedTrackColor = accent.base, checkedBorderColor = accent.base, uncheckedThumbColor = t.color.faint, uncheckedTrackColor = t.color.surface2, uncheckedBorderColor = t.color.border),
        )
    }
}

/**
 * The header counts only enabled tasks. For example, three tasks with two enabled show "Strategies
 * running · 2 on". Rows sit in a zero-padding card, and each row after the first gets a hairline
 * divider inset from the start edge.
 */
@Composable
fun ScheduledTasksCard(wb: AgentWorkbench, accent: AgentAccent, modifier: Modifier = Modifier) {
    val t = tokens()
    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.AutoAwesome, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = accent.base)
            Spacer(Modifier.width(t.space.xs))
            Kicker("Strategies running · ${wb.tasks.count { it.enabled }} on", accent.base)
        }
        Spacer(Modifier.height(t.space.sm))
        KitCard(Modifier.fillMaxWidth(), pad = 0.dp) {
            wb.tasks.forEachIndexed { i, task ->
                if (i > 0) Box(Modifier.fillMaxWidth().padding(start = t.space.md).height(t.stroke.hairline).background(t.color.border))
                // Both callbacks capture this row's task object, so wb.toggle and wb.run receive
                // the DTO exactly as it was rendered.
                ScheduledTaskRow(task, accent, { enabled -> wb.toggle(task, enabled) }, { wb.run(task) })
            }
            // An empty task list draws no rows and no dividers, so this placeholder is the card's
            // only content.
            if (wb.tasks.isEmpty()) Text("No strategies configured yet.", style = SanchoType.bodySm, color = t.color.muted, modifier = Modifier.padding(t.space.md))
        }
    }
}

// ─── pending recommendations ─────────────────────────────────────────────────

/**
 * A pending find. Once accepted or dismissed it collapses out of the feed
 * with an animated shrink + fade. Local `decided` hides it instantly.
 */
@Composable
fun RecommendationCard(rec: RecommendationDto, accent: AgentAccent, onAccept: () -> Unit, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    val t = tokens()
    // The state is keyed by rec.id, so a card slot reused for a different recommendation starts
    // visible again.
    val decided = remember(rec.id) { mutableStateOf(false) }
    AnimatedVisibility(
        visible = !decided.value,
        exit = shrinkVertically() + fadeOut(),
    ) {
        KitCard(modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(recIcon(rec.kind), contentDescription = null, modifier = Modifier.size(t.icon.md), tint = accent.base)
                Spacer(Modifier.width(t.space.sm))
                Column(Modifier.weight(1f)) {
                    Text(recTitle(rec), style = SanchoType.heading, color = t.color.fg)
                    Text(recRationale(rec), style = SanchoType.caption, color = t.color.muted)
                }
            }
            Spacer(Modifier.height(t.space.sm))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    recCta(rec), style = SanchoType.labelSm, color = accent.deep,
                    modifier = Modifier.squishClick(enabled = true) { decided.value = true; onAccept() },
                )
                Spacer(Modifier.width(t.space.md))
                Text(
                    "Dismiss", style = SanchoType.labelSm, color = t.color.muted,
                    modifier = Modifier.squishClick(enabled = true) { decided.value = true; onDismiss() },
                )
            }
        }
    }
}

/**
 * "qty" and "asap" share one icon, and any unrecognised kind also falls back to the bolt.
 */
internal fun recIcon(kind: String): ImageVector = when (kind) {

    "qty", "asap" -> Icons.Rounded.Bolt

    "consolidation" -> Icons.Rounded.LocalShipping

    "customization" -> Icons.Rounded.Tune

    else -> Icons.Rounded.Bolt

}

// ── labels ────────────────────────────────────────────────────────────────────

private fun str(p: JsonObject, key: String): String? = try {
    // Numbers come back as their text, e.g. 3 → "3". A nested object or array makes jsonPrimitive
    // throw, which is caught here and turned into null. An explicit JSON null is a primitive whose
    // content is the text "null".
    p[key]?.jsonPrimitive?.content
} catch (_: Throwable) { null }

/**
 * Returns null both when the key is absent and when its value is not an object.
 */
private fun obj(p: JsonObject, key: String): JsonObject? = p[key] as? JsonObject

/** "ecom.asap_patterns" → "Learn ASAP / overnight accepts". */
fun taskLabel(taskKey: String): String = when (taskKey) {

    "ecom.asap_patterns" -> "Learn ASAP / overnight accepts"

    "delivery.consolidation" -> "Find consolidation savings"

    "ecom.standardize_customizations" -> "Standardize customizations"

    "orders.autoaccept_patterns" -> "Learn auto-accept patterns"

    else -> taskKey.substringAfter('.').replace('_', ' ').replaceFirstChar { it.uppercase() }

}

/**
 * Unknown task keys get the same sparkle icon as the ScheduledTasksCard header.
 */
private fun taskIcon(taskKey: String): ImageVector = when (taskKey) {

    "ecom.asap_patterns", "orders.autoaccept_patterns" -> Icons.Rounded.Bolt

    "delivery.consolidation" -> Icons.Rounded.LocalShipping

    "ecom.standardize_customizations" -> Icons.Rounded.Tune

    else -> Icons.Rounded.AutoAwesome

}

fun recTitle(rec: RecommendationDto): String {

    // Every branch reads optional payload fields and substitutes fixed wording for each missing
    // one, so a sparse payload still yields a sentence.
    val p = rec.payload

    return when (rec.kind) {

        "qty", "asap" -> {

            // qty/asap fields may sit under a nested "pattern" object; without it they are read
            // from the top-level payload.
            val pat = obj(p, "pattern") ?: p

            val qty = str(pat, "qty_max")

            val sku = str(pat, "sku_scope")?.replace('_', ' ')

            // Only the "before" bound of timing_window is used.
            val w = obj(pat, "timing_window")?.let { str(it, "before") }

            // For example, qty_max 3, sku_scope "large_box" and before "09:00" give "Auto-accept
            // ≤3 large box before 09:00". With none of those fields the title is "Auto-accept
            // these orders".
            buildString {

                append("Auto-accept ")

                if (qty != null) append("≤$qty ")

                append(sku ?: "these orders")

                if (w != null) append(" before $w")

            }

        }

        "consolidation" -> "${str(p, "customer_name") ?: "This customer"}: one weekly order frees a van"

        "customization" -> "Add “${str(p, "option_value") ?: "this option"}” as an option"

        else -> "New opportunity"

    }

}

fun recRationale(rec: RecommendationDto): String {

    val p = rec.payload

    // For qty/asap, a support value of "12" gives "12 within the envelope".
    return when (rec.kind) {

        "qty", "asap" -> str(p, "support")?.let { "$it within the envelope" } ?: "a pattern you usually accept"

        "consolidation" -> {

            val rd = obj(p, "route_delta")

            val km = rd?.let { str(it, "km_saved") }

            val vans = rd?.let { str(it, "vans_freed") }

            // Both route_delta numbers are required. For example, vans_freed 1 and km_saved 40
            // give "frees 1 van · saves 40 km on the week", and if either is missing the generic
            // sentence is used.
            if (km != null && vans != null) "frees $vans van · saves $km km on the week"

            else "consolidating their orders frees capacity"

        }

        "customization" -> str(p, "support")?.let { "asked $it× this month — the page absorbs it" }

            ?: "a recurring custom — standardize it"

        else -> "review and accept"

    }

}

/**
 * This is the accept button text. Together with recIcon, recTitle and recRationale, every function
 * here has an else branch, so any kind string renders a complete card.
 */
fun recCta(rec: RecommendationDto): String = when (rec.kind) {

    "qty", "asap" -> "Auto-accept"

    "consolidation" -> "Draft nudge"

    "customization" -> "Add to menu"

    else -> "Accept"

}

/** Minimal relative-time from an ISO-8601 timestamp. */
fun relativeTime(iso: String?): String {

    // A null or blank timestamp means the task has never run, unlike an unparseable one, which
    // yields "recently".
    if (iso.isNullOrBlank()) return "never"

    // First attempt: swap a space separator for "T" and parse as an offset timestamp, e.g. "…-01
    // 10:00:00+00:00".
    val ms = runCatching {

        @Suppress("MagicNumber")

        val normalized = iso.replace(" ", "T")

        OffsetDateTime.parse(normalized).toInstant().toEpochMilli()

    }.getOrElse {

        // Fallback for timestamps with no offset: keep the first 19 characters (date plus time to
        // the second), which drops fractions and any zone text, then read the result as UTC. If
        // this also fails, the function returns "recently".
        runCatching {

            @Suppress("MagicNumber")

            LocalDateTime.parse(iso.replace(" ", "T").take(19)).atZone(ZoneOffset.UTC).toInstant().toEpochMilli()

        }.getOrNull()

    } ?: return "recently"

    // Integer division truncates at each step. For example, 90 minutes → "1h ago" and 1500 minutes
    // → 1500/1440 → "1d ago". A timestamp in the future gives a negative delta and shows "just
    // now".
    val delta = (System.currentTimeMillis() - ms) / 60_000L // minutes

    return when {

        delta < 1 -> "just now"

        delta < 60 -> "${delta}m ago"

        delta < 60 * 24 -> "${delta / 60}h ago"

        else -> "${delta / (60 * 24)}d ago"

    }

}
