/*
 * Shows the agreed orders (Approved or SentToSage) for one delivery day at a time. PedidosScreen
 * loads every order once, works out each order's day, picks a focused day and filters and sorts
 * that day's orders. It passes the result and the navigation callbacks down to PlainList, which
 * draws the header, the day strip and either a status message, an empty state or the order rows.
 * The screen also holds the focused day, the calendar flag and the open document, so every
 * navigation callback only changes state here and recomposition does the rest.
 */
package com.telvabex.app.ui.order

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.toDomain
import com.telvabex.app.ui.components.kit.OrderRowCompact
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@Composable
fun PedidosScreen() {
    // The zone and today are remembered, so they are fixed when the screen first enters
    // composition and every day comparison below uses that same today.
    val zone = remember { ZoneId.systemDefault() }
    val today = remember { LocalDate.now(zone) }

    // Load the orders once and show ONLY what has been agreed (Approved or
    // SentToSage). Other orders are not agreed, so they have no place on a
    // delivery plan yet.
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var picked by remember { mutableStateOf<LocalDate?>(null) }
    var showCalendar by remember { mutableStateOf(false) }
    // Tapping an agreed order opens its document.
    var documentFor by remember { mutableStateOf<Order?>(null) }

    // Whether the call succeeds or fails, loading ends in finally. On failure the previous orders
    // stay in place (the empty list on first load), and a null exception message becomes the
    // fallback text so error is still non-null.
    suspend fun load() {
        try {
            orders = SanchoRepository.instance.orders().map { it.toDomain() }
            error = null
        } catch (e: Exception) {
            error = e.message ?: "error"
        } finally {
            loading = false
        }
    }

    // The Unit key runs the load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    fun agreed(o: Order) =
        o.status == OrderStatus.Approved || o.status == OrderStatus.SentToSage

    /** The day an order goes out: its delivery date, or the day it was
     *  received when it has none or the date doesn't parse. */
    fun dayOf(o: Order): LocalDate {
        // The return inside runCatching leaves dayOf with the parsed date. If parsing throws,
        // runCatching swallows the exception and the code falls through to the received-at day, as
        // does a null delivery date.
        o.deliveryDateIso?.let { runCatching { return LocalDate.parse(it) } }
        return Instant.ofEpochMilli(o.receivedAtMillis).atZone(zone).toLocalDate()
    }

    // Default focus: the soonest agreed delivery day that is today or
    // later; else the earliest day that has an agreed order; else today.
    val firstAgreedDay = remember(orders) {
        // The first chain keeps agreed days on or after today and takes the earliest. Only when
        // none exist does it fall back to the earliest agreed day overall. If today is Wednesday
        // and agreed days are Monday and Friday, Friday wins; with only Monday, Monday wins. With
        // no agreed orders it is null.
        orders.filter { agreed(it) }.map(::dayOf)
            .filter { !it.isBefore(today) }.minOrNull()
            ?: orders.filter { agreed(it) }.map(::dayOf).minOrNull()
    }
    // A picked day always overrides the computed default. Until the user navigates, the focus
    // follows the data.
    val selectedDate = picked ?: firstAgreedDay ?: today

    // The agreed orders for the focused delivery day: Approved first, then
    // newest received first.
    val dayOrders = remember(orders, selectedDate) {
        // With three orders on the focused day (SentToSage received last, Approved received first
        // and Approved received second), the order becomes Approved-second, Approved-first,
        // SentToSage. Status ranks 0 before 1, then newer receipt comes first within a rank.
        orders
            .filter { dayOf(it) == selectedDate && agreed(it) }
            .sortedWith(
                compareBy<Order> { if (it.status == OrderStatus.Approved) 0 else 1 }
                    .thenByDescending { it.receivedAtMillis },
            )
    }
    // Agreed orders on OTHER days, so an empty day still says something true.
    val otherAgreed = orders.count { agreed(it) && dayOf(it) != selectedDate }
    // otherAgreed is recomputed on every recomposition rather than remembered, so it always
    // matches the current orders and selectedDate.
    PlainList(
        selectedDate = selectedDate,
        today = today,
        loading = loading,
        error = error,
        dayOrders = dayOrders,
        otherAgreed = otherAgreed,
        onPrev = { picked = selectedDate.minusDays(1) },
        onNext = { picked = selectedDate.plusDays(1) },
        onPickDate = { showCalendar = true },
        onOpenOrder = { documentFor = it },
    )
    // While documentFor is non-null the document is shown read-only. Both of the first two
    // callbacks clear it to close the document, and the two-argument callback does nothing.
    documentFor?.let { pick ->
        OrderDocument(
            pick,
            { documentFor = null },
            { documentFor = null },
            { _, _ -> },
            readOnly = true,
        )
    }
    if (showCalendar) {
        OrdersCalendarDialog(
            initial = selectedDate,
            onDismiss = { showCalendar = false },
            onPick = { d ->
                // Jump to the picked day even when empty — the readout then
                // explains the gap instead of silently doing nothing.
                picked = d
                showCalendar = false
            },
        )
    }
}

@Composable
private fun PlainList(
    selectedDate: LocalDate,
    today: LocalDate,
    loading: Boolean,
    error: String?,
    dayOrders: List<Order>,
    otherAgreed: Int,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onPickDate: () -> Unit,
    onOpenOrder: (Order) -> Unit,
) {
    val t = tokens()
    Column(modifier = Modifier.fillMaxSize().background(t.color.bg)) {
        // Title + the focused day's navigator.
        Surface(
            color = t.color.bg,
            shadowElevation = t.elevation.hairline,
        ) {
            Column(Modifier.fillMaxWidth().statusBarsPadding()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .padding(horizontal = t.space.lg),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Orders", Modifier.weight(1f), color = t.color.fg, style = SanchoType.title)
                    Text(
                        text = agreedSubtitle(dayOrders.size, otherAgreed),
                        color = t.color.muted,
                        style = SanchoType.bodySm,
                    )
                }
                OrdersDayStrip(
                    date = selectedDate,
                    today = today,
                    onPrev = onPrev,
                    onNext = onNext,
                    onPickDate = onPickDate,
                )
            }
        }
        when {
            // The branch order matters: loading hides everything, then an error hides any orders,
            // and only then is an empty day told apart from a filled one.
            loading -> Centered("Loading orders…")
            error != null -> Centered("Couldn't load orders.\nTry again in a moment.")
            dayOrders.isEmpty() -> EmptyAgreed(isToday = selectedDate == today, otherAgreed = otherAgreed)
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(t.space.lg, t.space.lg, t.space.lg, t.space.huge),
                verticalArrangement = Arrangement.spacedBy(t.space.sm),
            ) {
                // Keying rows by id keeps each row's identity across day changes. Ids must be
                // unique within the day, because LazyColumn rejects duplicate keys.
                items(dayOrders, key = { it.id }) { o ->
                    OrderRowCompact(
                        order = o,
                        modifier = Modifier.squishClick { onOpenOrder(o) },
                    )
                }
            }
        }
    }
}

/** Subheading count for the FOCUSED delivery day — telling the truth about
 *  an empty day (and pointing at where the agreed work actually is) instead
 *  of describing the whole list. */
private fun agreedSubtitle(n: Int, otherAgreed: Int): String = when {
    // The count covers only the focused day. For example, 1 gives "1 order going out" and 4 gives
    // "4 orders going out".
    n > 0 -> "$n " + (if (n == 1) "order" else "orders") + " going out"
    // With no orders on this day but 3 elsewhere, the subtitle reads "Nothing this day · 3 on
    // other days". It falls to the last branch only when no agreed order exists at all.
    otherAgreed > 0 -> "Nothing this day · $otherAgreed on other days"
    else -> "No agreed orders yet"
}

/** Empty state for a day with no agreed orders. */
@Composable
private fun EmptyAgreed(isToday: Boolean, otherAgreed: Int) {
    val t = tokens()
    Box(Modifier.fillMaxSize().padding(t.space.xxl), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(t.color.surface2),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Rounded.ReceiptLong,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.faint,
                )
            }
            Spacer(Modifier.height(t.space.lg))
            // The heading and the hint switch together on otherAgreed. Pointing at the chevrons
            // only makes sense when some other day actually has agreed work.
            Text(
                text = if (otherAgreed > 0) "Nothing going out this day" else "No agreed orders yet",
                color = t.color.fg,
                textAlign = TextAlign.Center,
                style = SanchoType.heading,
            )
            Spacer(Modifier.height(t.space.xs))
            Text(
                text = when {
                    otherAgreed > 0 -> "Use the chevrons or the calendar to find a delivery day."
                    else -> "Approve orders in the Daily Brief and they'll line up here by delivery day."
                },
                color = t.color.muted,
                textAlign = TextAlign.Center,
                style = SanchoType.bodySm,
            )
        }
    }
}

/**
 * Full-size centred message on the page background, used for both the loading state and the error
 * state.
 */
@Composable
private fun Centered(text: String) {
    val t = tokens()
    Box(
        Modifier
            .fillMaxSize()
            .background(t.color.bg)
            .padding(t.space.xxl),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = t.color.muted, textAlign = TextAlign.Center, style = SanchoType.body)
    }
}
