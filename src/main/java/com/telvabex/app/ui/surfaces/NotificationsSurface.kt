/*
 * Shows an order list that grows at the top with synthetic arrivals, and lets the user jump to
 * those arrivals and mark them. Tapping the simulate button prepends an order from
 * synthesizeArrival to a state list and shows a floating pill. NotificationsSurface places those
 * arrivals ahead of a snapshot that is loaded once. Tapping the pill records how many arrivals
 * exist, bumps a key that marks them in their rows, hides the pill and scrolls to the top. The
 * pill's count, the row marking and the merged list all read the same arrivals list, so they stay
 * in step as it grows.
 */
package com.telvabex.app.ui.surfaces

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextOverflow
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.Unit as MockUnit
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.kit.StatusPill
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.temporaryHighlight
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/**
 * Notifications: a "New orders" pill pops when a (simulated) order arrives;
 * tapping it jumps to the fresh orders and flashes them. A Simulate button
 * injects an arrival.
 */
@Composable
fun NotificationsSurface() {
    val t = tokens()
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Base order snapshot (loaded once) + orders that arrive "live".
    val baseOrders = remember { MockData.orderSnapshot() }
    // Held in a snapshot state list so each addition triggers recomposition; it only grows, and
    // the newest order is at index 0.
    val newArrivals = remember { mutableStateListOf<Order>() }

    // Rebuilt only when the arrival count changes, which is enough because arrivals are only ever
    // added. With two arrivals and ten base orders this gives twelve items, with the arrivals at
    // indices 0 and 1.
    val orders = remember(newArrivals.size) { newArrivals + baseOrders }

    var pillVisible by remember { mutableStateOf(false) }
    // Null until the first jump, so no row is marked before then; each jump yields 1, 2, 3 and so
    // on, always a value different from the previous one.
    var highlightKey by remember { mutableStateOf<Int?>(null) }
    // Arrival count captured at the last jump; orders that arrive later sit in front of that block
    // and are not marked.
    var highlightCount by remember { mutableStateOf(0) }

    // The Box stacks the pill over the list, so the pill floats above scrolled content instead of
    // taking up list space.
    Box(Modifier.fillMaxSize().background(t.color.bg), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(t.space.lg, t.space.huge, t.space.lg, t.space.huge),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
                    SimulateButton(
                        onClick = {
                            haptics.tap()
                            // Synthesize a realistic incoming order.
                            newArrivals.add(0, synthesizeArrival(newArrivals.size))
                            pillVisible = true
                        },
                    )
                }
            }

            // The index here counts within orders, not the LazyColumn, so the header row doesn't
            // shift it. Arrivals sit first, newest first, so the jumped-to ones are the last
            // highlightCount of them. Keys must be unique across arrivals and base orders, or the
            // list cannot tell rows apart.
            items(orders.size, key = { orders[it].id }) { index ->
                // Only the freshly jumped-to arrivals get the highlight key.
                val jumped = index < newArrivals.size && index >= newArrivals.size - highlightCount
                // With three arrivals and highlightCount 2 (one order arrived after the jump),
                // indices 1 and 2 pass the test and index 0 does not; base orders at index 3 and
                // beyond fail the first check.
                NotificationOrderRow(orders[index], if (jumped) highlightKey else null)
            }
        }

        // "New orders" pill popping in top-center.
        AnimatedVisibility(
            visible = pillVisible,
            enter = slideInVertically { -it * 2 } + fadeIn(),
            exit = slideOutVertically { -it * 2 } + fadeOut(),
            modifier = Modifier.align(Alignment.TopCenter).padding(t.space.lg),
        ) {
            // The pill shows the total number of arrivals so far, not just those since the last
            // jump. Its slide offsets are minus twice the pill height, so it enters from above its
            // own spot and leaves the same way.
            NewArrivalsPill(
                count = newArrivals.size,
                onJump = {
                    haptics.success()
                    highlightCount = newArrivals.size
                    highlightKey = (highlightKey ?: 0) + 1
                    pillVisible = false
                    // Scroll to top (new orders sit first in the [new + base] list).
                    scope.launch {
                        // Launched in the composition's coroutine scope because
                        // animateScrollToItem suspends; item 0 is the header row holding the
                        // simulate button, just above the first arrival.
                        listState.animateScrollToItem(0)
                    }
                },
                onDismiss = {
                    haptics.tap()
                    pillVisible = false
                },
            )
        }
    }
}

@Composable
private fun NewArrivalsPill(count: Int, onJump: () -> Unit, onDismiss: () -> Unit) {
    val t = tokens()
    // Singular only for exactly one; zero and larger counts use the plural form.
    val label = if (count == 1) "1 new order" else "$count new orders"
    Surface(
        shape = RoundedCornerShape(t.radius.pill),
        color = t.color.surface,
        shadowElevation = t.elevation.popover,
    ) {
        // The whole row jumps to the new orders on tap, while the close box at its end has its own
        // click target, so taps on the close icon go to onDismiss.
        Row(
            modifier = Modifier
                .squishClick(onClick = onJump)
                .padding(start = t.space.md, end = t.space.xs)
                .height(t.button.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(t.space.sm).clip(CircleShape).background(t.color.saffron))
            Spacer(Modifier.width(t.space.sm))
            Icon(Icons.Rounded.NotificationsActive, null, Modifier.size(18.dp), tint = t.color.saffronText)
            Spacer(Modifier.width(t.space.sm))
            Text(label, color = t.color.fg, style = SanchoType.label)
            Spacer(Modifier.width(t.space.sm))
            Icon(Icons.Rounded.ArrowDownward, "View", Modifier.size(16.dp), tint = t.color.saffronText)
            Spacer(Modifier.width(t.space.xs))
            Box(
                modifier = Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.Close, "Dismiss", Modifier.size(18.dp), tint = t.color.faint) }
        }
    }
}

@Composable
private fun NotificationOrderRow(order: Order, highlightKey: Int?) {
    val t = tokens()
    // Modifier order matters here: clip comes first so that everything drawn after it is cut to
    // the card's rounded shape, and padding comes last so the content is inset within the
    // clickable area. The click handler does nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .temporaryHighlight(highlightKey)
            .background(t.color.surface)
            .squishClick(onClick = {})
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(t.space.xxs), modifier = Modifier.weight(1f)) {
            Text(order.customerName, color = t.color.fg, style = SanchoType.heading, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Shows the line count and the total with thousands separators and two decimals in the
            // default locale, so in an English locale 1234.5 becomes 1,234.50 €; a null total
            // shows a dash.
            Text("${order.lines.size} lines · ${order.total?.let { "%,.2f €".format(it) } ?: "—"}", color = t.color.muted, style = SanchoType.dataSm)
        }
        Spacer(Modifier.width(t.space.sm))
        StatusPill(order.status)
    }
}

/**
 * Builds a one-line NeedsReview order measured in kilograms from a fixed pool of four customer and
 * product pairs, picked by n and stamped with the current time.
 */
private fun synthesizeArrival(n: Int): Order {
    val pool = listOf(
        Triple("cust-gil" to "Gil Butchers", "CHOR-IB-250" to "Iberian chorizo (string)", 8.0 to 14.2),
        Triple("cust-moreno" to "Moreno Cured Meats", "JAM-IB-BEL" to "Acorn-fed Iberian ham", 1.5 to 89.5),
        Triple("cust-ruiz" to "Ruiz Butchers", "JAM-SERR-GR" to "Serrano ham gran reserva", 5.0 to 18.9),
        Triple("cust-sanjose" to "San José Tavern", "SALCH-IB" to "Iberian salchichón", 4.0 to 19.4),
    )
    // n cycles through the pool: n = 5 picks index 1, the Moreno ham line at 1.5 kg and 89.5 per
    // unit, with id ord-new-6. Because the caller passes the current arrival count, each arrival
    // gets a distinct id.
    val (cust, prod, qp) = pool[n % pool.size]
    // The id uses n + 1 while sourceId uses n, so n = 0 gives "ord-new-1" and "ing-new-0".
    return Order(
        id = "ord-new-${n + 1}",
        customerId = cust.first,
        customerName = cust.second,
        status = OrderStatus.NeedsReview,
        sourceId = "ing-new-$n",
        receivedAtMillis = System.currentTimeMillis(),
        lines = listOf(
            OrderLine(
                productId = prod.first,
                productName = prod.second,
                quantity = qp.first,
                unit = MockUnit.Kg,
                pricePerUnit = qp.second,
            ),
        ),
    )
}

/**
 * Pill-shaped trigger styled like the notification pill but drawn on the secondary surface color;
 * it only forwards taps to onClick.
 */
@Composable
private fun SimulateButton(onClick: () -> Unit) {
    val t = tokens()
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.surface2)
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.md, vertical = t.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.NotificationsActive, null, Modifier.size(16.dp), tint = t.color.muted)
        Spacer(Modifier.width(t.space.sm))
        Text("Simulate arrival", color = t.color.fg, style = SanchoType.label)
    }
}
