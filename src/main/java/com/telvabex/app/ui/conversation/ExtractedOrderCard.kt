package com.telvabex.app.ui.conversation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.SquishVariant
import com.telvabex.app.ui.components.kit.OrderCard
import com.telvabex.app.ui.components.kit.OrderRowCompact
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.order.dayTitle
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate

/**
 * The order Rocoto read out of a chat, as a card: tap a line or Edit to open the document in edit
 * mode ([onDocument] with true), slide to approve ([onSelect]), swipe for the source ([onOpen]),
 * or view the document read-only. [scrollable] lets a tall card scroll inside a fixed height.
 */
@Composable
fun ExtractedOrderCard(
    order: Order,
    onDocument: (Order, Boolean) -> Unit,
    onSelect: (Order) -> Unit,
    onOpen: (Order) -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = false,
) {
    val t = tokens()
    val delivery = order.deliveryDateIso
        ?.let { runCatching { dayTitle(LocalDate.parse(it), LocalDate.now()) }.getOrNull() } ?: "No delivery day yet"
    Column(
        modifier.then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
        verticalArrangement = Arrangement.spacedBy(t.space.xs),
    ) {
        OrderCard(
            order = order,
            deliveryNote = delivery,
            onEdit = { onDocument(order, true) },
            onApprove = if (order.status == OrderStatus.NeedsReview) ({ onSelect(order) }) else null,
            onSource = { onOpen(order) },
            onEditLine = { onDocument(order, true) },
        )
        SquishButton(label = "View document", onClick = { onDocument(order, false) })
    }
}

/**
 * The orders pinned above the composer, newest first: each as a compact row (tap to jump to the
 * message it came from) with Review, Edit, Approve (while it awaits review) and Source.
 */
@Composable
fun OrderCardBar(
    orders: List<Order>,
    onReview: (Order, Boolean) -> Unit,
    onApprove: (Order) -> Unit,
    onJumpTo: (Order) -> Unit,
    modifier: Modifier = Modifier,
    onClaim: (Order) -> Unit = onJumpTo,
) {
    if (orders.isEmpty()) return
    val t = tokens()
    Column(modifier, verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
        orders.take(2).forEach { o ->
            OrderRowCompact(o, Modifier.squishClick { onClaim(o) })
            Row(horizontalArrangement = Arrangement.spacedBy(t.space.xs)) {
                SquishButton(label = "Review", onClick = { onReview(o, false) })
                SquishButton(label = "Edit", onClick = { onReview(o, true) })
                if (o.status == OrderStatus.NeedsReview) {
                    SquishButton(label = "Approve", onClick = { onApprove(o) }, variant = SquishVariant.Primary)
                }
                SquishButton(label = "Source", onClick = { onJumpTo(o) })
            }
        }
        if (orders.size > 2) Text("+${orders.size - 2} more", color = t.color.muted, style = SanchoType.caption)
    }
}
