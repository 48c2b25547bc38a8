package com.telvabex.app.ui.order

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.getCustomizationText
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.conversation.ExtractedOrderCard
import com.telvabex.app.ui.conversation.MessageBubble
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.util.initials

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

import kotlinx.coroutines.CoroutineScope

/** The contained Orders / daily-brief render (compact profile header + live chat + extracted order). */
private class DailyBriefBoxContent(
    private val tokens: SanchoTokens,
    private val order: Order,
    private val locByPhone: MutableState<Map<String, CallLocationDto>>,
    private val profileFor: MutableState<Pair<String, String>?>,
    private val context: Context,
    private val onOpenChat: (String, String, String) -> Unit,
    private val msgs: List<MessageDto>,
    private val transcriptFor: MutableState<Pair<MessageDto, String>?>,
    private val documentFor: MutableState<Pair<Order, Boolean>?>,
    private val scope: CoroutineScope,
    private val orders: MutableState<List<Order>>,
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Taken from the enclosing BoxWithConstraints, so the order card's height follows the
        // available box height rather than its own content.
        val screenH = boxScope.maxHeight
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Slim profile header (avatar · name + clickable map-address · "Full chat")
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = tokens.space.lg, vertical = tokens.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keyed by customerId. A customer with no stored location gets no address row.
                val loc = locByPhone.value[order.customerId]
                // Weighted so the "Full chat" pill is measured first and keeps its full width. The
                // avatar and name give way on narrow screens.
                Row(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(tokens.radius.sm))
                        .squishClick(
                            onClick = profileClick(order, profileFor),
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(tokens.button.md)
                            .clip(CircleShape)
                            .background(tokens.color.saffronDim),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Falls back to whatever initials() returns for the name. The circle is
                        // sized by the button token, not by the text.
                        Text(
                            initials(order.customerName),
                            style = SanchoType.labelSm,
                            color = tokens.color.saffronText,
                        )
                    }
                    Spacer(Modifier.width(tokens.space.sm))
                    // The weight bounds the name column's width, so long names and addresses
                    // ellipsize instead of pushing the row wider.
                    Column(Modifier.weight(1f)) {
                        Text(
                            order.customerName,
                            style = SanchoType.heading,
                            color = tokens.color.fg,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // A blank address is treated like a missing one, so an empty row is never
                        // shown.
                        if (loc != null && loc.address.isNotBlank()) {
                            // The whole address row opens maps; the trailing chevron carries
                            // the "Open in maps" label.
                            Row(
                                Modifier
                                    .clip(RoundedCornerShape(tokens.radius.sm))
                                    .squishClick(
                                        onClick =
                                            mapsClick(
                                                this@Column,
                                                loc,
                                                context,
                                                order,
                                            ),
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Decorative only; the chevron below carries the spoken label for
                                // the row.
                                Icon(
                                    Icons.Rounded.Place,
                                    contentDescription = null,
                                    tint = tokens.color.muted,
                                    modifier = Modifier.size(tokens.icon.sm),
                                )
                                Spacer(Modifier.width(tokens.space.xxs))
                                Text(
                                    loc.address,
                                    style = SanchoType.caption,
                                    color = tokens.color.muted,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Icon(
                                    Icons.Outlined.ChevronRight,
                                    contentDescription = "Open in maps",
                                    tint = tokens.color.muted,
                                    modifier = Modifier.size(tokens.icon.sm),
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.width(tokens.space.sm))
                // The pill is clipped and bordered with the same shape, so the press feedback
                // stays inside the outline. The padding is applied after the click modifier, so
                // the padded area is tappable too.
                Row(
                    Modifier
                        .clip(
                            RoundedCornerShape(tokens.radius.pill),
                        ).border(
                            BorderStroke(
                                tokens.stroke.hairline,
                                tokens.color.borderStrong,
                            ),
                            RoundedCornerShape(tokens.radius.pill),
                        ).squishClick(onClick = fullChatClick(onOpenChat, order))
                        .padding(horizontal = tokens.space.sm, vertical = tokens.space.xxs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Rounded.ChatBubbleOutline,
                        contentDescription = "Full chat",
                        tint = tokens.color.fg,
                        modifier = Modifier.size(tokens.icon.sm),
                    )
                    Spacer(Modifier.width(tokens.space.xs))
                    Text("Full chat", style = SanchoType.labelSm, color = tokens.color.fg)
                }
            }
            // Live thread — top portion. Storefront orders show a customization block; other
            // orders keep the read-only chat. Both share the same backdrop + order card below.
            val dotColor = tokens.color.saffron.copy(alpha = 0.16f)
            // Both branches take weight(1f), so the thread area gets whatever the header and the
            // fixed-height card leave. Both also share the same dotted backdrop.
            if (order.fromStorefront) {
                ShopCustomizationBlock(
                    text = getCustomizationText(order),
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .androidxDrawBehindDots(dotColor)
                        .padding(horizontal = tokens.space.lg),
                )
            } else {
                // Slightly narrower horizontal padding than the storefront block, so the bubbles
                // get more width.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .androidxDrawBehindDots(dotColor)
                        .padding(horizontal = tokens.space.md),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Soaks up the free space above the bubbles, so a short thread sits at the
                    // bottom, just above the order card.
                    Spacer(Modifier.weight(1f))
                    msgs.forEach { m ->
                        MessageBubble(
                            m,
                            transcriptClick(order, transcriptFor),
                            messageNoOp,
                            customerName = order.customerName,
                        )
                    }
                    Spacer(Modifier.height(tokens.space.md))
                }
            }
            // Extracted-order panel — bottom portion. Grows slightly with line count.
            val factor = (0.42f + (order.lines.size.coerceAtMost(8)) * 0.045f).coerceIn(0.42f, 0.70f)
            // The card height is a fraction of the whole box height, not of what the header
            // leaves. The fraction is 0.42 plus 0.045 per order line, with lines counted up to 8,
            // then clamped to 0.42–0.70. So 0 lines gives 0.42 and 3 lines gives 0.555. From 7
            // lines on, the sum exceeds 0.70, so the cap applies before the 8-line limit does.
            ExtractedOrderCard(
                order,
                remember { documentClick(documentFor) },
                orderCardSelect(scope, orders),
                orderCardOpen(onOpenChat, order),
                Modifier
                    .height(screenH * factor)
                    .padding(horizontal = tokens.space.md, vertical = tokens.space.sm),
                true,
            )
        }
    }
}
