/*
 * Shows a customer's orders, fetched by phone number, as a scrolling list under a header with a
 * back button. Orders are split into an upcoming card group and a past card group. The screen
 * loads both lists once per phone value and keeps them in remembered state. Each order is drawn as
 * a row whose date label, line summary, total and status chip come from the private formatting
 * helpers below. Tapping a row passes that order to onOpenOrder, and both the back button and
 * system back call onBack.
 */
package com.telvabex.app.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.telvabex.app.data.OrderDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate
import java.util.Locale

/** Full-screen list of a customer's upcoming and past orders, with its own back header. */
@Composable
fun AllOrdersScreen(
    name: String,
    phone: String,
    onBack: () -> Unit,
    onOpenOrder: (OrderDto) -> Unit = {},
) {
    // System back goes through onBack.
    BackHandler(onBack = onBack)
    // Wrapped in remember so the instance is obtained once and reused across recompositions.
    val repo = remember { SanchoRepository.getInstance() }
    // Both lists start empty, so until the fetch succeeds, or if it fails, the screen shows only
    // the PAST header with "No past orders".
    var upcoming by remember { mutableStateOf<List<OrderDto>>(emptyList()) }
    var past by remember { mutableStateOf<List<OrderDto>>(emptyList()) }

    // Keyed on phone, so the fetch runs again when the phone changes. Any exception is swallowed
    // by runCatching, which leaves the lists as they were.
    LaunchedEffect(phone) {
        runCatching { repo.customerOrders(phone) }.onSuccess {
            // Both lists are taken from the same response, so the two sections never mix results
            // from different fetches.
            upcoming = it.upcoming; past = it.past
        }
    }

    Column(Modifier.fillMaxSize().background(tokens().color.bg)) {
        // Own header with back button, title and customer name
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(tokens().button.lg + tokens().space.sm)
                .padding(horizontal = tokens().space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header row is the back button's height plus sm spacing, which leaves a margin
            // around this circular touch target.
            Box(
                Modifier
                    .size(tokens().button.lg)
                    .clip(CircleShape)
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    "Back",
                    Modifier.size(tokens().icon.lg),
                    tint = tokens().color.fg,
                )
            }
            Spacer(Modifier.width(tokens().space.sm))
            Column {
                Text(
                    "Orders",
                    style = SanchoType.title,
                    color = tokens().color.fg,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    name,
                    style = SanchoType.bodySm,
                    color = tokens().color.muted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // The upcoming section, with its trailing spacer, is left out entirely when empty, but the
        // PAST header is always shown.
        LazyColumn(Modifier.fillMaxSize()) {
            if (upcoming.isNotEmpty()) {
                item { SectionHeaderO("UPCOMING") }
                item {
                    CardGroupO {
                        // A whole section is one lazy item, so all its rows are composed together.
                        // Dividers go only between rows, so n orders get n - 1 dividers.
                        upcoming.forEachIndexed { i, o ->
                            if (i > 0) DividerO()
                            OrderRowO(o, onClick = { onOpenOrder(o) })
                        }
                    }
                }
                item { Spacer(Modifier.height(tokens().space.sm)) }
            }
            item { SectionHeaderO("PAST") }
            item {
                if (past.isEmpty()) {
                    Text(
                        "No past orders",
                        modifier = Modifier.padding(tokens().space.xl),
                        color = tokens().color.muted,
                        style = SanchoType.body,
                    )
                } else {
                    CardGroupO {
                        past.forEachIndexed { i, o ->
                            if (i > 0) DividerO()
                            OrderRowO(o, onClick = { onOpenOrder(o) })
                        }
                    }
                }
            }
            // Two xxl spaces of empty room after the last item let the final card scroll clear of
            // the screen's bottom edge.
            item { Spacer(Modifier.height(tokens().space.xxl + tokens().space.xxl)) }
        }
    }
}

/**
 * Gives a section's rows one shared surface background, so a group reads as a single card.
 */
@Composable
private fun CardGroupO(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(tokens().color.surface),
    ) {
        content()
    }
}

/**
 * The xl start padding matches the row's start padding, so headers line up with the order text.
 */
@Composable
private fun SectionHeaderO(text: String) {
    Text(
        text,
        Modifier.fillMaxWidth().padding(start = tokens().space.xl, top = tokens().space.md, bottom = tokens().space.xs),
        color = tokens().color.muted,
        style = SanchoType.labelSm,
    )
}

/**
 * A hairline indented by xl at the start, so it begins where the row text does rather than at the
 * screen edge.
 */
@Composable
private fun DividerO() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = tokens().space.xl)
            .height(tokens().stroke.hairline)
            .background(tokens().color.border),
    )
}

/**
 * The weighted left column takes the width left over after the right column, which holds the total
 * and status chip.
 */
@Composable
private fun OrderRowO(o: OrderDto, onClick: () -> Unit = {}) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                start = tokens().space.xl,
                top = tokens().space.md,
                end = tokens().space.lg,
                bottom = tokens().space.md,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(tokens().space.xs)) {
                Text(dateLabelO(o), style = SanchoType.body, color = tokens().color.fg)
                // The recurring chip appears only when the flag is set and the label has visible
                // text.
                if (o.recurring && o.recurring_label.isNotBlank()) {
                    ChipO(o.recurring_label, tokens().color.saffronText)
                }
            }
            Spacer(Modifier.height(tokens().space.xxs))
            val s = summaryO(o)
            Text(s, style = SanchoType.bodySm, color = tokens().color.muted, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(tokens().space.sm))
        Column(horizontalAlignment = Alignment.End) {
            // Order total from line quantities and prices; lines without a price count as 0.
            val total = o.lines.sumOf { it.qty.toDouble() * (it.price ?: 0.0) }
            // Hidden when the total is zero, for example when no line has a price. "%,.0f" rounds
            // to a whole number with the default locale's grouping, so 1234.4 shows as "1,234 €"
            // in an English locale.
            if (total > 0) {
                Text(
                    "%,.0f €".format(total),
                    style = SanchoType.data,
                    color = tokens().color.fg,
                )
            }
            Spacer(Modifier.height(tokens().space.xxs))
            ChipO(statusLabelO(o.status), statusColorO(o.status, tokens()))
        }
    }
}

@Composable
private fun ChipO(text: String, color: Color) {
    Text(
        text,
        style = SanchoType.labelSm,
        color = color,
        modifier = Modifier
            .clip(RoundedCornerShape(tokens().radius.pill))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = tokens().space.sm, vertical = tokens().space.xxs),
    )
}

/**
 * Maps known status codes to display words. Any other code is shown with its first letter
 * capitalised, so "cancelled" becomes "Cancelled", and an empty status stays empty.
 */
private fun statusLabelO(s: String) = when (s) {
    "sent" -> "Delivered"; "failed" -> "Failed"; "preparing" -> "Preparing"
    "approved" -> "Scheduled"; "needs_review" -> "Review"
    else -> s.replaceFirstChar { it.uppercase() }
}

/**
 * "preparing" and "approved" share the saffron colour, and any unknown status falls back to muted.
 */
private fun statusColorO(s: String, t: SanchoTokens): Color = when (s) {
    "failed" -> t.color.redText; "preparing" -> t.color.saffronText
    "sent" -> t.color.green; "approved" -> t.color.saffronText
    else -> t.color.muted
}

/**
 * Each line becomes "qty unit name", joined with commas. For example, qty 2.0, unit "kg" and item
 * "rice" give "2 kg rice". An order with no lines gives a dash.
 */
private fun summaryO(o: OrderDto): String =
    if (o.lines.isEmpty()) "—"
    else o.lines.joinToString(", ") { ln ->
        val q = numO(ln.qty); val u = ln.unit
        // The line name falls back to its raw text when the item is blank.
        val name = ln.item.ifBlank { ln.raw_text }
        "$q $u $name"
    }

/**
 * Whole values drop the decimals and others keep one decimal in the default locale, so 2.0 gives
 * "2" and 1.25 gives "1.3".
 */
private fun numO(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)

private fun dateLabelO(o: OrderDto): String {
    // Uses the delivery date when it is set and non-blank. Otherwise it takes the first ten
    // characters of created_at, which is the yyyy-MM-dd part of an ISO timestamp.
    val iso = o.delivery_date?.takeIf { it.isNotBlank() } ?: o.created_at.take(10)
    return try {
        // LocalDate.parse accepts only ISO yyyy-MM-dd, so any other shape falls through to the
        // catch.
        val d = LocalDate.parse(iso)
        // The short English month name ensures the label is always day number then month
        // abbreviation, such as "3 May", whatever the device language.
        val month = d.month.getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH)
        "%d %s".format(d.dayOfMonth, month)
    } catch (_: Throwable) {
        // A string that cannot be parsed is shown as it is, and a blank one becomes "Order".
        iso.ifBlank { "Order" }
    }
}
