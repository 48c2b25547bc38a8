/*
 * Shows the daily brief: it loads today's orders and submitted baskets once, merges them into one
 * list, filters it by source and sorts it newest first, then renders each order as a fixed-height
 * card. DailyBriefScreen holds all screen state in remembered MutableState values and hands them
 * to DailyBriefBoxContent and to the action objects. Setting profileFor, transcriptFor or
 * documentFor draws the matching overlay after the list. confirm and acceptBasket change the
 * on-screen list first and then call the repository in a coroutine, putting the old value back
 * when the call throws.
 */
package com.telvabex.app.ui.order

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.BasketRequestDto
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.Unit as QtyUnit
import com.telvabex.app.data.mock.customizationText
import com.telvabex.app.data.toDomain
import com.telvabex.app.ui.agents.feature.dotGrid
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.conversation.BasketRequestCard
import com.telvabex.app.ui.conversation.ExtractedOrderCard
import com.telvabex.app.ui.conversation.MessageBubble
import com.telvabex.app.ui.profile.ProfileScreen
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.ui.transcript.TranscriptCardScreen
import com.telvabex.app.util.initials
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    /**
     * Reads the box's maximum height from the scope, then stacks three parts top to bottom: the
     * header row, a middle part that takes whatever height is left through weight(1f), and the
     * order card, whose height is a fraction of the box.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // The box is 560dp tall in DailyBriefScreen, so screenH is that bounded height and the
        // card's share of it can be computed.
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
                // Looked up by customerId because locByPhone is keyed by the order phones gathered
                // during loading. It stays null until loading ends, or when that customer's
                // profile fetch failed, and then the address row is left out.
                val loc = locByPhone.value[order.customerId]
                // weight(1f) gives the avatar and name all the width the "Full chat" pill does not
                // take, so the pill keeps its natural size.
                Row(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(tokens.radius.sm))
                        .squishClick(
                            onClick = SetProfileForAction(order, profileFor),
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Circular avatar that shows the customer's initials instead of an image.
                    Box(
                        Modifier
                            .size(tokens.button.md)
                            .clip(CircleShape)
                            .background(tokens.color.saffronDim),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            initials(order.customerName),
                            style = SanchoType.labelSm,
                            color = tokens.color.saffronText,
                        )
                    }
                    Spacer(Modifier.width(tokens.space.sm))
                    // The inner weight makes a long name ellipsize on one line instead of pushing
                    // the avatar or the pill.
                    Column(Modifier.weight(1f)) {
                        Text(
                            order.customerName,
                            style = SanchoType.heading,
                            color = tokens.color.fg,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The address row appears only when a location was loaded and its address
                        // holds non-whitespace text.
                        if (loc != null && loc.address.isNotBlank()) {
                            // The whole address row opens maps; the trailing chevron carries
                            // the "Open in maps" label.
                            Row(
                                Modifier
                                    .clip(RoundedCornerShape(tokens.radius.sm))
                                    .squishClick(
                                        onClick =
                                            OpenMapAction(
                                                this@Column,
                                                loc,
                                                context,
                                                order,
                                            ),
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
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
                // Modifier order matters here: clip comes before border so both use the pill
                // shape, and padding comes after squishClick so the padded area is part of the
                // touch target.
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
                        ).squishClick(onClick = OpenChatForOrderAction(onOpenChat, order))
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
            // Storefront orders have no chat to show, so their customization text takes the chat's
            // place with the same dotted backdrop.
            if (order.fromStorefront) {
                ShopCustomizationBlock(
                    text = order.customizationText,
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .dotGrid(dotColor)
                        .padding(horizontal = tokens.space.lg),
                )
            } else {
                // The weighted column fills the space between the header and the order card.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .dotGrid(dotColor)
                        .padding(horizontal = tokens.space.md),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The weighted spacer pushes the bubbles to the bottom, so a short thread sits
                    // just above the order card, as a chat would.
                    Spacer(Modifier.weight(1f))
                    // Each bubble gets a transcript action tied to this order. The string callback
                    // is NoOpStringHandler, so that callback has no effect here.
                    msgs.forEach { m ->
                        MessageBubble(
                            m,
                            SetTranscriptForAction(order, transcriptFor),
                            NoOpStringHandler,
                            customerName = order.customerName,
                        )
                    }
                    Spacer(Modifier.height(tokens.space.md))
                }
            }
            // Extracted-order panel — bottom portion. Grows slightly with line count.
            val factor = (0.42f + (order.lines.size.coerceAtMost(8)) * 0.045f).coerceIn(0.42f, 0.70f)
            // factor is 0.42 plus 0.045 per line (at most 8 lines counted), clamped to 0.42 to
            // 0.70. With 0 lines it is 0.42 (about 235dp of 560dp). With 3 lines it is 0.555
            // (about 311dp). From 7 lines on it reaches 0.735 or more and is capped at 0.70
            // (392dp). The document action is kept in remember so the same instance survives
            // recompositions; the other actions are rebuilt each time.
            ExtractedOrderCard(
                order,
                remember { SetDocumentForAction(documentFor) },
                ConfirmOrderAction(scope, orders),
                OpenChatForSelectionAction(onOpenChat, order),
                Modifier
                    .height(screenH * factor)
                    .padding(horizontal = tokens.space.md, vertical = tokens.space.sm),
                true,
            )
        }
    }
}

/** A storefront order's customization request, shown where a chat would be. */
@Composable
private fun ShopCustomizationBlock(text: String, modifier: Modifier = Modifier) {
    // A blank or whitespace-only customization shows the fallback sentence instead of an empty
    // body.
    val t = tokens()
    Column(modifier, verticalArrangement = Arrangement.Center) {
        Text("Shop order", style = SanchoType.kicker, color = t.color.saffronText)
        Spacer(Modifier.height(t.space.xs))
        Text(text.ifBlank { "No customization requested." }, style = SanchoType.body, color = t.color.fg)
    }
}

/** Approves an order at once on screen and on the backend; a refusal puts it back. */
internal fun confirm(scope: CoroutineScope, orders: MutableState<List<Order>>, o: Order) {
    // set rewrites only the order whose id matches and keeps the other orders. The order shows
    // Approved at once. If the backend call throws, its status goes back to o.status, the value
    // captured when confirm was called.
    fun set(status: OrderStatus) { orders.value = orders.value.map { if (it.id == o.id) it.copy(status = status) else it } }
    set(OrderStatus.Approved)
    scope.launch {
        runCatching { SanchoRepository.getInstance().setOrderStatus(o.id, "approved") }.onFailure { set(o.status) }
    }
}

/**
 * Accepts a basket at once on screen, then on the backend with the version shown; the server's
 * basket replaces it (on a stale version that is the current one), and a failure puts it back.
 */
internal fun acceptBasket(scope: CoroutineScope, baskets: MutableState<List<BasketRequestDto>>, b: BasketRequestDto) {
    // put replaces the basket whose id matches b.id. On success the basket returned by
    // acceptBasket replaces the local copy. On failure the untouched b is restored, with the
    // status it had before the accept.
    fun put(next: BasketRequestDto) { baskets.value = baskets.value.map { if (it.id == b.id) next else it } }
    put(b.copy(status = "accepted"))
    scope.launch {
        runCatching { SanchoRepository.getInstance().acceptBasket(b.id, b.version) }
            .onSuccess { put(it) }.onFailure { put(b) }
    }
}

/**
 * The daily brief: today's orders and the shop's baskets, newest first, filtered by source. Each
 * order shows its customer, the chat it came from and the order Rocoto read out of it.
 */
@Composable
fun DailyBriefScreen(onBack: () -> Unit, onOpenChat: (phone: String, name: String, messageId: String) -> Unit) {
    // Every piece of state is remembered for the life of this screen in the composition. Values
    // that child content or actions must write are kept as MutableState objects rather than
    // delegated vars, so they can be passed by reference.
    val t = tokens()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { SanchoRepository.getInstance() }
    // The filter starts on All. Changing it only refilters the lists already loaded; nothing is
    // fetched again.
    val source = remember { mutableStateOf(BriefSource.All) }
    val orders = remember { mutableStateOf<List<Order>>(emptyList()) }
    val baskets = remember { mutableStateOf<List<BasketRequestDto>>(emptyList()) }
    val locByPhone = remember { mutableStateOf<Map<String, CallLocationDto>>(emptyMap()) }
    var msgsByPhone by remember { mutableStateOf<Map<String, List<MessageDto>>>(emptyMap()) }
    val profileFor = remember { mutableStateOf<Pair<String, String>?>(null) }
    val transcriptFor = remember { mutableStateOf<Pair<MessageDto, String>?>(null) }
    val documentFor = remember { mutableStateOf<Pair<Order, Boolean>?>(null) }
    // Stays true until the whole loading effect has finished, including the per-phone requests, so
    // the list never shows half-loaded cards.
    var loading by remember { mutableStateOf(true) }
    // Keyed on Unit, the effect runs once when the screen enters composition. Its steps run one
    // after another, because the phones used later come from the orders set first.
    LaunchedEffect(Unit) {
        val zone = ZoneId.systemDefault()
        // today is fixed once, in the device time zone, for the whole load.
        val today = LocalDate.now(zone)
        // Keeps an order if it still needs review, whatever its date, or if it was received today
        // in local time. For example, an approved order from yesterday evening is dropped, and a
        // NeedsReview order from last week stays. If the fetch throws, orders stays empty.
        runCatching { repo.orders().map { it.toDomain() } }.onSuccess { all ->
            orders.value = all.filter {
                it.status == OrderStatus.NeedsReview || Instant.ofEpochMilli(it.receivedAtMillis).atZone(zone).toLocalDate() == today
            }
        }
        // Baskets are fetched one conversation at a time. A failing conversation adds nothing and
        // the rest still load, and only baskets with status "submitted" are kept. If
        // conversations() itself throws, baskets stays empty.
        runCatching { repo.conversations() }.onSuccess { convs ->
            baskets.value = convs.flatMap { c -> runCatching { repo.conversationBaskets(c.phone_number) }.getOrDefault(emptyList()) }
                .filter { it.status == "submitted" }
        }
        // Only customers of the filtered orders get locations and messages, and distinct ensures
        // each phone is requested once.
        val phones = orders.value.map { it.customerId }.distinct()
        // A profile fetch that throws is dropped by mapNotNull, so that phone has no entry and its
        // card shows no address.
        locByPhone.value = phones.mapNotNull { p -> runCatching { p to repo.customerProfile(p).location }.getOrNull() }.toMap()
        // Every phone gets an entry; one whose messages failed to load maps to an empty list.
        msgsByPhone = phones.associateWith { p -> runCatching { repo.messages(p) }.getOrDefault(emptyList()) }
        // Cleared even when every request failed, in which case the screen falls through to
        // "Nothing new today."
        loading = false
    }
    // Orders and baskets are merged, filtered by the chosen source, then sorted by sortKey in
    // descending order.
    val items = (orders.value.map { BriefItem.WhatsAppOrder(it) } + baskets.value.map { BriefItem.ShopCustom(it) })
        .filter {
            when (source.value) {
                BriefSource.All -> true
                BriefSource.WhatsApp -> it is BriefItem.WhatsAppOrder && !it.order.fromStorefront
                // Items are only ever built as the two BriefItem kinds, so anything that is not a
                // ShopCustom is a WhatsAppOrder here. Storefront orders count as Shop, not
                // WhatsApp.
                BriefSource.Shop -> it is BriefItem.ShopCustom || (it as BriefItem.WhatsAppOrder).order.fromStorefront
            }
        }
        .sortedByDescending { it.sortKey }
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = t.space.sm, vertical = t.space.sm), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back", Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack).padding(t.space.sm), t.color.fg)
            Spacer(Modifier.width(t.space.xs))
            Text("Daily brief", Modifier.weight(1f), color = t.color.fg, style = SanchoType.title)
            // The count reflects the filtered list, so it changes with the selected source.
            Text("${items.size} to look at", color = t.color.muted, style = SanchoType.bodySm)
        }
        Row(Modifier.padding(horizontal = t.space.lg), horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
            val pick = SetBriefSourceAction(source)
            // One chip per BriefSource entry, in declaration order. The selected chip swaps the
            // foreground and surface colours.
            BriefSource.entries.forEach { s ->
                Text(
                    s.label,
                    Modifier.clip(RoundedCornerShape(t.radius.pill))
                        .background(if (source.value == s) t.color.fg else t.color.surface2)
                        .squishClick { pick(s) }
                        .padding(horizontal = t.space.md, vertical = t.space.xs),
                    color = if (source.value == s) t.color.surface else t.color.fg, style = SanchoType.label,
                )
            }
        }
        when {
            // The loading case is checked first, so an empty list during loading shows "Loading…"
            // rather than the empty message.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Loading…", color = t.color.muted, style = SanchoType.body) }
            items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Nothing new today.", color = t.color.muted, style = SanchoType.body) }
            else -> LazyColumn(contentPadding = PaddingValues(t.space.md), verticalArrangement = Arrangement.spacedBy(t.space.lg)) {
                // Keys carry a "b-" or "o-" prefix, so a basket and an order with the same id
                // still get distinct LazyColumn keys.
                items(items.size, key = { i -> items[i].let { if (it is BriefItem.ShopCustom) "b-" + it.basket.id else "o-" + (it as BriefItem.WhatsAppOrder).order.id } }) { i ->
                    when (val item = items[i]) {
                        is BriefItem.WhatsAppOrder -> {
                            val o = item.order
                            // Shows the messages this order was read from. When none of the loaded
                            // messages match its sourceIds, it falls back to the phone's last two
                            // messages, and it is empty when nothing was loaded for that phone.
                            val msgs = msgsByPhone[o.customerId].orEmpty().let { all -> all.filter { it.id in o.sourceIds }.ifEmpty { all.takeLast(2) } }
                            // The fixed 560dp height gives BoxWithConstraints a bounded maxHeight,
                            // which the content turns into the card's height.
                            BoxWithConstraints(
                                Modifier.fillMaxWidth().height(560.dp).clip(RoundedCornerShape(t.radius.sheet))
                                    .background(t.color.surface).border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sheet)),
                            ) {
                                // A new content object is built on each recomposition and invoked
                                // at once with this box's scope.
                                DailyBriefBoxContent(t, o, locByPhone, profileFor, ctx, onOpenChat, msgs, transcriptFor, documentFor, scope, orders)(this)
                            }
                        }
                        is BriefItem.ShopCustom -> Column(verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
                            // Accepting goes through AcceptBasketAction, which holds the baskets
                            // state so the card can be updated in place.
                            BasketRequestCard(item.basket, onAccept = AcceptBasketAction(scope, baskets))
                            SquishButton(label = "Open chat", onClick = OpenChatForShopAction(onOpenChat, item))
                        }
                    }
                }
            }
        }
    }
    // Overlays are composed after the main column, so they draw on top of it. An empty messageId
    // opens the chat without pointing at a specific message.
    profileFor.value?.let { (phone, name) ->
        // All orders and chat settings are overlays of the customer's conversation.
        val openChat = { onOpenChat(phone, name, "") }
        ProfileScreen(name, phone, onBack = { profileFor.value = null }, onOpenOrders = openChat, onOpenChatSettings = openChat)
    }
    // Clearing transcriptFor through onClose removes this overlay on the next recomposition.
    transcriptFor.value?.let { (m, name) -> TranscriptCardScreen(m, name, onClose = { transcriptFor.value = null }) }
    // working is remembered per doc.id, so opening a different order starts from that order's
    // saved lines. Edits change only this copy until Save is pressed.
    documentFor.value?.let { (doc, edit) ->
        var working by remember(doc.id) { mutableStateOf(doc) }
        // onLineChange replaces the line at index i in a copy of the list, and onAddLine appends a
        // placeholder line of quantity 1. onSave first writes the edited order into orders by id
        // and then saves its lines in a coroutine. sourceMessages keeps only messages listed in
        // sourceIds, with no fallback to the last two.
        OrderDocument(
            order = working,
            onBack = OpenChatForOrderAction(onOpenChat, doc),
            onClose = { documentFor.value = null },
            onLineChange = { i, line -> working = working.copy(lines = working.lines.toMutableList().also { it[i] = line }) },
            sourceMessages = msgsByPhone[doc.customerId].orEmpty().filter { it.id in doc.sourceIds },
            onAddLine = { working = working.copy(lines = working.lines + OrderLine("", "New item", 1.0, QtyUnit.Ud)) },
            startInEdit = edit,
            onSave = {
                val saved = working
                orders.value = orders.value.map { if (it.id == saved.id) saved else it }
                scope.launch { saveOrderLines(ctx, saved) }
            },
        )
    }
}
