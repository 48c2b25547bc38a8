/*
 * Shows the reports inbox: it loads the report list once from the repository, then shows exactly
 * one of four states, which are loading, failure, empty or a card list. Each card shows a kind
 * badge, an optional time, the detail text, an "Open customer" link and a "Done" button. The link
 * appears only when the report's scope yields a phone number. Pressing Done adds the id to a
 * resolving set, which hides the card with an animation, and then asks the repository to resolve
 * it. On success the report is removed from the list after a short pause; on failure or refusal
 * the card comes back. scopeToPhone is used by both the list and the card, so the link and its
 * action always agree.
 */
package com.telvabex.app.ui.reports

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.MarkEmailRead
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.ReportItemDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.shortTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * "Rocoto reports to you" — lists Rocoto's reports (debriefs and escalations).
 * Resolving one hides it from this view.
 */
@Composable
fun WorkInboxScreen(
    onBack: () -> Unit,
    onOpenCustomer: (String) -> Unit,
    repo: SanchoRepository = SanchoRepository.getInstance(),
) {
    val t = tokens()
    // This scope is tied to the composition, so any resolve still running is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()

    // After the initial load, this list only ever shrinks, one successful resolve at a time.
    var reports by remember { mutableStateOf<List<ReportItemDto>>(emptyList()) }
    // It starts true so the first frame shows "Loading…" rather than the empty state before the
    // effect has run.
    var loading by remember { mutableStateOf(true) }
    // Nothing on this screen clears this flag, so a failed load keeps showing its message until
    // the composable is recreated.
    var failed by remember { mutableStateOf(false) }
    // ids currently animating out as they're marked done
    var resolving by remember { mutableStateOf(setOf<Long>()) }

    // Runs once when the screen enters composition. A failed load shows its own message rather
    // than the "All quiet" state.
    LaunchedEffect(Unit) { loading = true; reports = runCatching { repo.reportInbox() }.onFailure { failed = true }.getOrDefault(emptyList()); loading = false }

    Column(
        Modifier.fillMaxSize().background(t.color.bg),
    ) {
        Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = t.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back", Modifier.size(t.icon.md), tint = t.color.fg) }
                Spacer(Modifier.width(t.space.xs))
                Column {
                    Text("Rocoto reports to you", style = SanchoType.title, color = t.color.fg)
                }
            }
        }

        when {
            // The branch order matters. A failed load also leaves reports empty through
            // getOrDefault, so failed must be tested before isEmpty. Loading must win over both.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Loading…", style = SanchoType.bodySm, color = t.color.muted)
            }
            failed -> Box(Modifier.fillMaxSize().padding(t.space.xxl), contentAlignment = Alignment.Center) {
                Text("Couldn't load the reports. Check the connection and try again.", style = SanchoType.bodySm, color = t.color.muted)
            }
            // This branch is reached after a successful load that returned no items, and again
            // once every card has been resolved.
            reports.isEmpty() -> EmptyReports()
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(t.space.lg),
                verticalArrangement = Arrangement.spacedBy(t.space.md),
            ) {
                // Keying by id keeps each card's animation state with its own report when other
                // items are removed. LazyColumn requires these ids to be distinct within the list.
                items(
                    reports,
                    key = { it.id },
                    itemContent = { r ->
                        ReportCard(
                            report = r,
                            resolving = r.id in resolving,
                            onOpen = { scopeToPhone(r.scope)?.let(onOpenCustomer) },
                            onResolve = {
                                haptics.tap()
                                resolving = resolving + r.id
                                scope.launch {
                                    // A failed or refused resolve keeps the card: it comes back
                                    // and the report stays in this view.
                                    if (!runCatching { repo.resolveReport(r.id) }.getOrDefault(false)) {
                                        // Removing the id sets the card's visible flag back to
                                        // true, so it fades back in through the card's enter
                                        // transition.
                                        resolving = resolving - r.id
                                        haptics.warning()
                                        return@launch
                                    }
                                    // The pause lets the fade and shrink exit run while the item
                                    // is still in the list. Removing it at once would drop the
                                    // card without the animation.
                                    delay(300)
                                    // This filters the current value of reports at the moment it
                                    // runs, so removals from other cards' resolves that finished
                                    // in the meantime are kept.
                                    reports = reports.filterNot { it.id == r.id }
                                    // The id is cleared only after the item is gone, which keeps
                                    // the resolving set from growing with finished ids.
                                    resolving = resolving - r.id
                                }
                            },
                        )
                    },
                )
            }
        }
    }
}

/**
 * Renders one report and performs no work of its own: opening and resolving both go through the
 * caller's callbacks. The whole card sits inside AnimatedVisibility, which is driven by resolving,
 * so the caller alone decides when it hides or returns.
 */
@Composable
internal fun ReportCard(
    report: ReportItemDto,
    resolving: Boolean,
    onOpen: () -> Unit,
    onResolve: () -> Unit,
) {
    val t = tokens()
    // This uses the same check as the caller's onOpen, so the link is shown only when tapping it
    // will actually call onOpenCustomer.
    val canOpen = scopeToPhone(report.scope) != null
    AnimatedVisibility(visible = !resolving, enter = fadeIn(), exit = fadeOut() + shrinkVertically()) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                .padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                KindBadge(report.kind)
                Spacer(Modifier.weight(1f))
                // A blank timestamp hides the time entirely instead of passing an empty value to
                // shortTime.
                if (report.ts.isNotBlank()) {
                    Text(shortTime(report.ts), style = SanchoType.captionTabular, color = t.color.faint)
                }
            }
            Text(report.detail, style = SanchoType.body, color = t.color.fg)
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (canOpen) {
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(t.radius.pill))
                            .squishClick { onOpen() }
                            .padding(vertical = t.space.xs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("Open customer", style = SanchoType.label, color = t.color.saffronText)
                        Spacer(Modifier.width(t.space.xxs))
                        Icon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
                    }
                }
                // The weighted spacer pushes Done to the right edge whether or not the link is
                // shown.
                Spacer(Modifier.weight(1f))
                Row(
                    Modifier
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.surface2)
                        .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.pill))
                        .squishClick { onResolve() }
                        .padding(horizontal = t.space.md, vertical = t.space.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Rounded.Check, null, Modifier.size(t.icon.sm), tint = t.color.muted)
                    Spacer(Modifier.width(t.space.xxs))
                    Text("Done", style = SanchoType.labelSm, color = t.color.muted)
                }
            }
        }
    }
}

/**
 * Maps a report kind to a label and a pair of colours. "report" and "escalate" are matched
 * ignoring case; for example, "REPORT" becomes "Debrief". Any other kind is shown as-is with its
 * first character uppercased and muted colours, so "followup" becomes "Followup". An empty kind
 * produces an empty label.
 */
@Composable
private fun KindBadge(kind: String) {
    val t = tokens()
    val (label, fg, bg) = when {
        kind.equals("report", true) -> Triple("Debrief", t.color.saffronText, t.color.saffronDim)
        // Matches "escalate" in any case.
        kind.equals("escalate", true) -> Triple("Needs you", t.color.redText, t.color.redDim)
        else -> Triple(kind.replaceFirstChar { it.uppercase() }, t.color.muted, t.color.surface2)
    }
    Box(
        Modifier.clip(RoundedCornerShape(t.radius.pill)).background(bg).padding(horizontal = t.space.sm, vertical = t.space.xxs),
    ) { Text(label, style = SanchoType.labelSm, color = fg) }
}

/**
 * A centred placeholder for when there are no reports. The caller shows it only after a successful
 * load, never for a failed one.
 */
@Composable
private fun EmptyReports() {
    val t = tokens()
    Column(
        Modifier.fillMaxSize().padding(t.space.xxl),
        verticalArrangement = Arrangement.spacedBy(t.space.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(56.dp).clip(CircleShape).background(t.color.surface2), contentAlignment = Alignment.Center) {
            Icon(Icons.Rounded.MarkEmailRead, null, Modifier.size(t.icon.lg), tint = t.color.faint)
        }
        Text("All quiet", style = SanchoType.heading, color = t.color.fg)
        Text(
            "Rocoto reports here after every call, and whenever something needs your call. Nothing waiting right now.",
            style = SanchoType.bodySm, color = t.color.muted,
        )
    }
}

/** Scopes of the form "wa.<digits>" map to a customer's phone number; anything else isn't openable. */
internal fun scopeToPhone(scope: String?): String? {
    // A null scope becomes an empty string, which then fails the prefix check. Surrounding
    // whitespace is removed before that check.
    val s = scope?.trim().orEmpty()
    // The prefix check is case-sensitive, so "WA.1234567" returns null.
    if (!s.startsWith("wa.")) return null
    // Any non-digit characters after the prefix are discarded. For example, "wa.12-345 678"
    // becomes "12345678".
    val digits = s.removePrefix("wa.").filter { it.isDigit() }
    // At least seven digits are required. "wa.123456" has six and returns null, while "wa.1234567"
    // returns "+1234567".
    return if (digits.length >= 7) "+" + digits else null
}
