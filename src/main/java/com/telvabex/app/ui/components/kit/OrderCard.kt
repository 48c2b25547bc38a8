package com.telvabex.app.ui.components.kit

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.LabelledIconRow
import com.telvabex.app.ui.theme.OrderChannel
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.SourceMark
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/** Width of the source strip exposed when the card is swiped aside. */
private val SOURCE_REVEAL_WIDTH: Dp = 88.dp

/**
 * The order card: channel mark + customer name with a status pill, a delivery line with an
 * optional Edit action, the order lines, the total, and a footer that is either the
 * slide-to-approve action (for a `NeedsReview` order with [onApprove]) or a status line.
 *
 *  - `[onSource] != null` — a **source strip** (mic) sits behind the card and is exposed by a
 *    horizontal drag on the card; releasing past the threshold calls [onSource].
 *  - `[onSource] == null` — no strip and no drag gesture.
 */
@Composable
fun OrderCard(
    order: Order,
    modifier: Modifier = Modifier,
    deliveryNote: String = "Tomorrow, first thing",
    onEdit: (() -> Unit)? = null,
    onApprove: (() -> Unit)? = null,
    onSource: (() -> Unit)? = null,
    /**
     * Tap a line to edit it. `null` (default) renders a non-tappable table.
     */
    onEditLine: ((lineIndex: Int) -> Unit)? = null,
) {
    val t = tokens()
    val density = LocalDensity.current
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()
    // Horizontal card offset: 0 (closed) down to -SOURCE_REVEAL_WIDTH (strip fully exposed).
    // Only changes when onSource != null; otherwise it stays 0.
    val reveal = remember { Animatable(0f) }
    // Animatable and the drag deltas work in pixels, so the reveal width is converted once per
    // density.
    val revealPx = with(density) { SOURCE_REVEAL_WIDTH.toPx() }
    // The drag detector outlives recompositions, so a release calls the latest source callback.
    val currentOnSource by rememberUpdatedState(onSource)

    // The strip sits UNDER the card; a horizontal drag on the card body slides the card aside to
    // expose it.
    Box(modifier = modifier.fillMaxWidth()) {
        // ── The source strip behind the card, content at its end edge (only when source-able). ──
        if (onSource != null) {
            // Declared before the card so it draws beneath it. matchParentSize gives it the bounds
            // the card gives the Box, after the card is measured.
            Row(
                modifier =
                    Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(t.radius.card))
                        .background(t.color.saffronDim)
                        .padding(end = t.space.lg),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Rounded.Mic,
                        contentDescription = null,
                        tint = t.color.saffronText,
                        modifier = Modifier.size(t.icon.md),
                    )
                    Text(
                        "Source",
                        color = t.color.saffronText,
                        style = SanchoType.labelSm,
                    )
                }
            }
        }

        // ── The card surface itself. Slides aside to reveal the source strip. ──
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    // Translate the whole card by the drag offset (only with a strip).
                    .graphicsLayer { translationX = reveal.value }
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.elevated)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .then(
                        if (onSource != null) {
                            // Keyed on order.id and the reveal width, so the drag detector restarts
                            // for a different order or density. The reveal offset itself is not
                            // keyed.
                            Modifier.pointerInput(order.id, revealPx) {
                                detectHorizontalDragGestures(
                                    onDragEnd = {
                                        // Past ~35% of the reveal width counts as a source request.
                                        val open = reveal.value < -revealPx * 0.35f
                                        scope.launch {
                                            // The card settles fully open or fully closed. With
                                            // revealPx 176 the cut-off is -61.6 px, about 123 px
                                            // of finger travel because of the halving.
                                            reveal.animateTo(if (open) -revealPx else 0f, t.motion.expressive)
                                        }
                                        if (open) {
                                            // onSource fires on release at the same moment the
                                            // open animation starts, without waiting for it to
                                            // finish. Nothing here slides the card back to 0
                                            // afterwards; only a later drag does.
                                            haptics.tap()
                                            currentOnSource?.invoke()
                                        }
                                    },
                                ) { change, dragAmount ->
                                    change.consume()
                                    // snapTo is a suspend call, so every drag delta launches its
                                    // own coroutine. It reads reveal.value when it runs, so deltas
                                    // still add up.
                                    scope.launch {
                                        // Each drag delta moves the card half as far as the
                                        // finger, clamped to [-revealPx, 0], so a rightward drag
                                        // at rest stays at 0. At 2x density revealPx is 176, and a
                                        // 100 px leftward drag moves the card 50 px.
                                        reveal.snapTo((reveal.value + dragAmount / 2f).coerceIn(-revealPx, 0f))
                                    }
                                }
                            }
                        } else {
                            Modifier
                        },
                    )
                    .padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            // ── Header: channel mark + customer name, status pill ──
            Row(verticalAlignment = Alignment.Top) {
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    // Any order not from the storefront is marked as WhatsApp.
                    val channel = if (order.fromStorefront) OrderChannel.Shop else OrderChannel.WhatsApp
                    SourceMark(channel = channel, modifier = Modifier.padding(bottom = 1.dp))
                    Text(
                        order.customerName,
                        color = t.color.fg,
                        style = SanchoType.heading,
                    )
                }
                StatusPill(order.status)
            }
            // Delivery line + Edit
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Rounded.Schedule,
                    contentDescription = null,
                    tint = t.color.muted,
                    modifier = Modifier.size(t.icon.sm),
                )
                Spacer(Modifier.width(t.space.xs))
                Text(
                    deliveryNote,
                    color = t.color.muted,
                    style = SanchoType.bodySm,
                    modifier = Modifier.weight(1f),
                )
                if (onEdit != null) {
                    LabelledIconRow(
                        Icons.Rounded.Edit,
                        "Edit",
                        Modifier.squishClick { onEdit() },
                        t.color.fg,
                        t.color.fg,
                        t.icon.sm,
                    )
                }
            }
            // hairline divider
            Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border))

            // ── The order lines ──
            Column {
                // The line index is bound per row, so the callback reports which row was tapped.
                // Rows get no edit callback when onEditLine is null.
                order.lines.forEachIndexed { i, line ->
                    TableRow(
                        line = line,
                        editable = onEditLine != null,
                        onEdit = onEditLine?.let { cb -> { cb(i) } },
                    )
                }
            }
            // divider + total
            Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.borderStrong))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Total",
                    color = t.color.muted,
                    style = SanchoType.label,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    eur(order.total),
                    color = t.color.fg,
                    style = SanchoType.dataLg,
                )
            }

            OrderFooter(order, onApprove)
        }
    }
}

/** Footer: the slide-to-approve action (review state) OR the status line. */
@Composable
private fun OrderFooter(order: Order, onApprove: (() -> Unit)?) {
    val t = tokens()
    // The slider animates in and out as the status or onApprove changes, rather than popping.
    AnimatedVisibility(
        visible = order.status == OrderStatus.NeedsReview && onApprove != null,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
    ) {
        Column {
            Spacer(Modifier.height(t.space.xs))
            // keyed on the order id so a new order resets the slider
            SlideToApprove(
                label = "Slide to approve",
                onApprove = onApprove ?: {},
                resetKey = order.id,
            )
        }
    }
    // A NeedsReview order without onApprove gets neither the slider nor a status line, so the
    // footer is empty.
    if (order.status != OrderStatus.NeedsReview) {
        Text(
            when (order.status) {
                OrderStatus.Approved -> "Approved · ready to send"
                OrderStatus.SentToSage -> "Sent · in today's Excel"
                OrderStatus.Failed -> "Send failed · retry"
                // Needed only because the when is exhaustive; the guard above keeps NeedsReview
                // out.
                OrderStatus.NeedsReview -> "" // unreachable in this branch
            },
            color = t.color.faint,
            style = SanchoType.caption,
        )
    }
}

/**
 * A null total shows as an em dash. Formatting uses the default locale, so 1234.5 gives "1,234.50
 * €" under an English locale and different separators elsewhere.
 */
private fun eur(v: Double?): String = if (v == null) "—" else "%,.2f €".format(v)

@Preview
@Composable
private fun OrderCardPreview() {
    // The preview reads the seed orders at indices 0, 1 and 3, so it needs at least four of them.
    SanchoTheme {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // An order with every action, including the source strip.
            OrderCard(
                order = MockData.orderSnapshot()[1],
                deliveryNote = "Tomorrow, first thing",
                onEdit = {},
                onApprove = {},
                onSource = {},
            )
            // An order without a source strip.
            OrderCard(
                order = MockData.orderSnapshot()[0],
                deliveryNote = "Tomorrow, first thing",
            )
            // A record without actions.
            OrderCard(order = MockData.orderSnapshot()[3])
        }
    }
}
