package com.telvabex.app.ui.conversation

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telvabex.app.data.BasketRequestDto
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.Unit as QtyUnit
import com.telvabex.app.data.mock.isPast
import com.telvabex.app.data.toDomain
import com.telvabex.app.ui.call.CallEyebrow
import com.telvabex.app.ui.call.CallScreen
import com.telvabex.app.ui.call.rememberCallState
import com.telvabex.app.ui.components.ImageViewer
import com.telvabex.app.ui.components.fadingEdges
import com.telvabex.app.ui.order.OrderDocument
import com.telvabex.app.ui.theme.PhysicalEase
import com.telvabex.app.ui.theme.physTween
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/**
 * Conversation with one customer: the message list, the header (or the selection bar while a
 * message is selected), pinned order cards, the composer, and the profile, orders, chat
 * settings, customer DNA, order document and call overlays.
 */
@Composable
fun ConversationScreen(
    phone: String,
    name: String,
    onBack: () -> Unit,
    // Message ids to center and flash once they are in the list.
    highlightIds: List<String> = emptyList(),
    // Optional overrides; when null the default view model and shared repository are used.
    vmOverride: ConversationViewModel? = null,
    repoOverride: SanchoRepository? = null,
) {
    // The factory is keyed by phone. A supplied vmOverride is used as is.
    val vm: ConversationViewModel = vmOverride ?: viewModel(factory = ConversationViewModel.factory(phone))
    val s by vm.state.collectAsState()
    val ctx = LocalContext.current
    var openMsg by remember { mutableStateOf<MessageDto?>(null) }
    var openImageIndex by remember { mutableStateOf<Int?>(null) }
    // Holds the last opened card so the transcript overlay still has content while it animates out.
    var lastShown by remember { mutableStateOf<MessageDto?>(null) }

    // Long-press actions: selection bar state.
    var selectedMsg by remember { mutableStateOf<MessageDto?>(null) }
    var overflowOpen by remember { mutableStateOf(false) }
    val starredIds = remember { mutableStateListOf<String>() }
    val hiddenIds = remember { mutableStateListOf<String>() }
    // Ids currently flashing after a deep link or a jump.
    val flashIds = remember { mutableStateListOf<String>() }
    val clipboard = LocalClipboardManager.current

    // Signature of the message list; derived lists are rebuilt only when it changes.
    val msgSig = remember(s.messages) { s.messages.joinToString(",") { it.id } }
    // All image URLs in the conversation, for the viewer's next/prev.
    val imageUrls = remember(msgSig) {
        s.messages.filter { it.message_type == "image" }.flatMap { it.media_urls }
    }
    // This runs during composition and only ever copies a non-null value, so lastShown keeps the
    // closed card while the exit animation plays.
    openMsg?.let { lastShown = it }

    var showProfile by remember { mutableStateOf(false) }
    var showDna by remember { mutableStateOf(false) }
    var showOrders by remember { mutableStateOf(false) }
    var showChatSettings by remember { mutableStateOf(false) }
    val call = rememberCallState()
    val repo = remember { repoOverride ?: SanchoRepository.getInstance() }
    val scope = rememberCoroutineScope()
    // Orders of this customer that await operator review, polled.
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    // Basket requests of this conversation, polled.
    var baskets by remember { mutableStateOf<List<BasketRequestDto>>(emptyList()) }
    var orderDocFor by remember { mutableStateOf<Pair<Order, Boolean>?>(null) }
    // One-shot message id to jump to (center + flash).
    var jumpReq by remember { mutableStateOf<String?>(null) }
    var orderCardHeightPx by remember { mutableStateOf(0) }
    LaunchedEffect(phone) {
        // Phone numbers come in several formats, so match on the last 9 digits.
        val key = phone.filter { it.isDigit() }.takeLast(9)
        // The delay follows each attempt, so polls run every 1500 ms plus request time. A failed
        // fetch keeps the previous list. A successful one replaces it, including local approve or
        // save changes.
        while (true) {
            val fresh = runCatching {
                repo.orders().map { it.toDomain() }
                    .filter { o ->
                        o.customerId.filter { it.isDigit() }.takeLast(9) == key &&
                            o.status == OrderStatus.NeedsReview
                    }
            }.getOrNull()
            if (fresh != null) orders = fresh
            kotlinx.coroutines.delay(1500)
        }
    }
    LaunchedEffect(phone) {
        while (true) {
            // This polls every 4000 ms plus request time. A failed fetch leaves the current list,
            // and a successful one replaces it, including a local accept.
            runCatching { repo.conversationBaskets(phone) }.getOrNull()?.let { baskets = it }
            kotlinx.coroutines.delay(4000)
        }
    }
    // Snackbar for undo-delete.
    val snackbarHostState = remember { SnackbarHostState() }
    // Mirror the server call record for this customer into the call overlay state.
    LaunchedEffect(phone) {
        fun digits(text: String): String = text.filter { it.isDigit() }
        val mineKey = digits(phone).takeLast(9)
        while (true) {
            val mine = runCatching { repo.activeCalls() }.getOrNull()
                ?.firstOrNull { it.active && digits(it.phone_number).takeLast(9) == mineKey }
            if (mine != null) {
                // The call is restarted only for a new record id, so repeated polls of the same
                // call don't reset its state. They only refresh the fields below.
                if (!call.active || call.id != mine.id) {
                    // The argument is true only for mode "eleven" while the operator has not taken
                    // over.
                    call.start(mine.mode == "eleven" && mine.operator_state != "takeover")
                    call.id = mine.id
                }
                // The transcript is replaced in full on every poll, not appended to.
                call.transcript.clear(); call.transcript.addAll(mine.lines)
                call.subtitle = mine.subtitle; call.draftLines = mine.order_draft.lines
                call.location = mine.location
                if (mine.operator_state == "takeover") call.spectate = false
            } else if (call.active && call.id.isNotEmpty()) {
                call.end()   // no active server record any more
            }
            kotlinx.coroutines.delay(1200)
        }
    }
    // The permission result is ignored. The request is made once when the screen enters
    // composition, and only if audio recording is not yet granted.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) permLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
    val t = tokens()
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(t.color.bg)
                // Shrink by the keyboard height so the list and composer stay above it.
                .imePadding(),
        ) {
            // While a call is minimized its eyebrow sits above the header; tapping it restores the call screen.
            if (call.active && call.minimized) CallEyebrow(call) { call.minimized = false }
            // The selection bar replaces the header while a message is selected.
            if (selectedMsg != null) {
                // The actions below capture this message, so they act on it even if the selection
                // changes before they run.
                val sel = selectedMsg!!
                SelectionBar(
                    starred = sel.id in starredIds,
                    overflowOpen = overflowOpen,
                    onClear = { selectedMsg = null; overflowOpen = false },
                    onReply = { vm.startReply(sel); selectedMsg = null; overflowOpen = false },
                    onStar = {
                        if (sel.id in starredIds) starredIds.remove(sel.id) else starredIds.add(sel.id)
                    },
                    onDelete = {
                        val deletedId = sel.id
                        hiddenIds.add(deletedId)
                        selectedMsg = null; overflowOpen = false
                        scope.launch {
                            // showSnackbar suspends until the snackbar is dismissed or its action
                            // is tapped. Snackbars shown while one is up wait their turn.
                            val r = snackbarHostState.showSnackbar("Message deleted", actionLabel = "Undo")
                            if (r == SnackbarResult.ActionPerformed) hiddenIds.remove(deletedId)
                        }
                    },
                    onCopy = {
                        clipboard.setText(AnnotatedString(copyTextOf(sel)))
                        selectedMsg = null; overflowOpen = false
                        Toast.makeText(ctx, "Copied", Toast.LENGTH_SHORT).show()
                    },
                    onForward = { selectedMsg = null; overflowOpen = false; Toast.makeText(ctx, "Forward", Toast.LENGTH_SHORT).show() },
                    onOverflow = { overflowOpen = !overflowOpen },
                    onPick = { e -> selectedMsg = null; overflowOpen = false; Toast.makeText(ctx, e, Toast.LENGTH_SHORT).show() },
                )
            } else ConversationHeader(
                name = name,
                onBack = onBack,
                onOpenProfile = { showDna = true },
                // The title opens Customer DNA as well.
                onOpenTitle = { showDna = true },
                onOpenOrders = { showOrders = true },
                onOpenChatSettings = { showChatSettings = true },
                onMediaPick = { scope.launch { snackbarHostState.showSnackbar("") } },
            )
            // Messages canvas with a dot grid drawn behind the list.
            val turfDot = t.color.saffron.copy(alpha = 0.16f)
            // Dots start half a spacing in from each edge. For example, at 3x density the spacing
            // is 66 px, so a 360 px wide canvas gets columns at 33, 99, 165, 231 and 297.
            val dotSpacingPx = with(LocalDensity.current) { 22.dp.toPx() }
            val dotRadiusPx = with(LocalDensity.current) { 1.6.dp.toPx() }
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .drawBehind {
                        // Evenly spaced dots over the whole canvas.
                        var y = dotSpacingPx / 2
                        while (y < size.height) {
                            var x = dotSpacingPx / 2
                            while (x < size.width) {
                                drawCircle(color = turfDot, radius = dotRadiusPx, center = Offset(x, y))
                                x += dotSpacingPx
                            }
                            y += dotSpacingPx
                        }
                    },
            ) {
                // The spinner shows only while nothing has loaded yet. A reload with messages
                // already present keeps the list on screen.
                if (s.loading && s.messages.isEmpty()) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = t.color.saffronText)
                } else {
                    // hiddenIds is the same list instance across recompositions, so a copy of its
                    // contents is what lets the remember below see a hide or an undo and rebuild
                    // seq.
                    val hiddenSnap = hiddenIds.toList()
                    // Newest first for reverseLayout.
                    val seq = remember(msgSig, hiddenSnap) {
                        s.messages.filterNot { it.id in hiddenIds }.asReversed()
                    }
                    val listState = rememberLazyListState()
                    // Deep-link center-and-flash.
                    LaunchedEffect(highlightIds, msgSig) {
                        if (highlightIds.isEmpty()) return@LaunchedEffect
                        val target = seq.indexOfFirst { it.id in highlightIds }
                        if (target < 0) return@LaunchedEffect
                        listState.centerItem(target)
                        flashIds.clear()
                        flashIds.addAll(highlightIds)
                        kotlinx.coroutines.delay(2200)
                        flashIds.clear()
                    }
                    // Jump request -> center that message + flash it.
                    LaunchedEffect(jumpReq) {
                        // jumpReq is always reset to null afterwards, because the effect is keyed
                        // on the value and a second jump to the same id would not restart it
                        // otherwise. An id that is not in seq is simply dropped.
                        val src = jumpReq ?: return@LaunchedEffect
                        val i = seq.indexOfFirst { it.id == src }
                        if (i >= 0) {
                            listState.centerItem(i)
                            flashIds.clear()
                            flashIds.add(src)
                            kotlinx.coroutines.delay(2200)
                            flashIds.clear()
                            jumpReq = null
                        } else jumpReq = null   // message not in the list — drop the stale id
                    }
                    androidx.compose.foundation.lazy.LazyColumn(
                        modifier = Modifier.fillMaxSize().fadingEdges(bottom = 22.dp),
                        state = listState,
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(
                            start = t.space.xxs, top = t.space.sm, end = t.space.xxs, bottom = t.space.lg,
                        ),
                        reverseLayout = true,
                    ) {
                        // Keys must be unique in a LazyColumn, so message ids are expected to be
                        // unique within the conversation.
                        itemsIndexed(seq, key = { _, m -> m.id }) { i, msg ->
                            // Tint the row while its id is flashing.
                            val flashBg by animateColorAsState(
                                if (msg.id in flashIds) t.color.saffron.copy(alpha = 0.22f) else Color.Transparent
                            )
                            Box(Modifier.fillMaxWidth().background(flashBg)) {
                                MessageRow(
                                    msg = msg,
                                    next = if (i > 0) seq[i - 1] else null,
                                    showTail = i == 0 || seq[i - 1].role != msg.role,
                                    customerName = name,
                                    selected = selectedMsg?.id == msg.id,
                                    onOpenCard = {
                                        openMsg = msg
                                    },
                                    onOpenImageFor = { url ->
                                        openImageIndex = imageUrls.indexOf(url).takeIf { it >= 0 } ?: 0
                                    },
                                    allMessages = s.messages,
                                    onReplyTo = { vm.startReply(it) },
                                    onLongPress = { selectedMsg = msg; overflowOpen = false },
                                )
                            }
                        }
                    }
                    // Sticky floating day label for the topmost visible message.
                    val currentDayLabel = remember(seq) { derivedStateOf {
                        // With reverseLayout the last visible item has the highest index, which is
                        // the oldest visible message and therefore the one at the top of the
                        // screen.
                        val topIdx = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf null
                        seq.getOrNull(topIdx)?.let { dayLabelOf(it.created_at) }
                    } }
                    androidx.compose.animation.AnimatedVisibility(
                        visible = currentDayLabel.value != null,
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = t.space.sm),
                        enter = fadeIn(physTween(t.motion.durMicro)),
                        exit = fadeOut(physTween(t.motion.durMicro)),
                    ) {
                        // Keep the last label while the pill fades out.
                        var shown by remember { mutableStateOf(currentDayLabel.value) }
                        // This is updated during composition, so the pill keeps its last text
                        // while it fades out.
                        currentDayLabel.value?.let { shown = it }
                        DayPill(shown ?: "", true)
                    }
                }   // end else (not initial-loading)
            }   // end messages Box
            if (selectedMsg != null) BackHandler { selectedMsg = null; overflowOpen = false }

            // Pinned order cards: orders awaiting review first (newest received first),
            // then the rest by delivery date.
            val pinned = remember(orders) {
                // The poll keeps only NeedsReview orders, so rest holds orders changed locally,
                // such as approved ones, until the next poll replaces the list.
                val live = orders.filterNot { it.isPast() }
                val pending = live.filter { it.status == OrderStatus.NeedsReview }
                    .sortedByDescending { it.receivedAtMillis }
                val rest = live.filter { it.status != OrderStatus.NeedsReview }
                    .sortedBy { it.deliveryDateIso ?: "9999" }
                pending + rest
            }
            // Submitted basket requests wait for the operator to accept them.
            baskets.filter { it.status == "submitted" }.forEach { b ->
                BasketRequestCard(
                    b,
                    { bb ->
                        // Flip to 'accepted' locally right away, then tell the server.
                        baskets = baskets.map { if (it.id == bb.id) it.copy(status = "accepted") else it }
                        scope.launch {
                            runCatching { repo.acceptBasket(bb) }
                                .onFailure { baskets = baskets.map { if (it.id == bb.id) bb else it } }
                        }
                    },
                    Modifier.padding(start = t.space.sm, end = t.space.sm, bottom = t.space.xs),
                )
            }
            OrderCardBar(
                orders = pinned,
                onReview = { o, edit -> orderDocFor = o to edit },
                onApprove = { o ->
                    orders = orders.map { if (it.id == o.id) it.copy(status = OrderStatus.Approved) else it }
                    scope.launch { repo.approveOrder(o) }
                },
                onJumpTo = { o -> jumpReq = if (o.sourceId.isBlank()) o.sourceIds.firstOrNull() ?: "" else o.sourceId },
                modifier = Modifier
                    .onSizeChanged { orderCardHeightPx = it.height }
                    .padding(start = t.space.sm, end = t.space.sm, bottom = t.space.xs),
                onClaim = { o -> jumpReq = if (o.sourceId.isBlank()) o.sourceIds.firstOrNull() ?: "" else o.sourceId },
            )

            val composerBusy = s.sending
            // Messages with role "assistant" are the operator's own, so the reply is labelled
            // "You".
            val replyAuthor: String? = s.replyTo?.let { if (it.role == "assistant") "You" else name }
            val replySnip: String? = s.replyTo?.let { replySnippet(it) }
            Composer(
                sending = composerBusy,
                onSend = { vm.send(it) },
                onSendMedia = vm::sendMedia,
                replyAuthor = replyAuthor,
                replyText = replySnip,
                onClearReply = { vm.clearReply() },
            )
        }  // end Column

        // Snackbar host, used for the undo-delete message.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).imePadding().padding(t.space.sm),
        ) { data ->
            Snackbar(
                snackbarData = data,
                shape = RoundedCornerShape(t.radius.base),
                containerColor = t.color.surface2,
                contentColor = t.color.fg,
                actionContentColor = t.color.saffronText,
            )
        }

        // Overlays rise with a tween and fall with a spring.
        val overlayRise = tween<IntOffset>(t.motion.durOverlay, easing = PhysicalEase)
        val overlayFall: SpringSpec<IntOffset> = t.motion.snappyOf()
        // Full-screen transcript card; both open and close animate.
        androidx.compose.animation.AnimatedVisibility(
            visible = openMsg != null,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            lastShown?.let {
                com.telvabex.app.ui.transcript.TranscriptCardScreen(
                    msg = it,
                    customerName = name,
                    onBack = { openMsg = null },
                )
            }
        }
        if (openMsg != null) BackHandler { openMsg = null }

        ImageViewer(imageUrls, openImageIndex, { openImageIndex = null })

        AnimatedVisibility(
            visible = showProfile,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            com.telvabex.app.ui.profile.ProfileScreen(
                name = name,
                phone = phone,
                onBack = { showProfile = false },
                onOpenOrders = { showProfile = false; showOrders = true },
                onOpenChatSettings = { showProfile = false; showChatSettings = true },
            )
        }
        if (showProfile) BackHandler { showProfile = false }

        AnimatedVisibility(
            visible = showOrders,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            com.telvabex.app.ui.profile.AllOrdersScreen(
                customerName = name,
                phone = phone,
                onBack = { showOrders = false },
                onOpen = { showOrders = false; orderDocFor = it to false },
            )
        }
        if (showOrders) BackHandler { showOrders = false }

        AnimatedVisibility(
            visible = showChatSettings,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            com.telvabex.app.ui.profile.ChatSettingsScreen(name, phone, { showChatSettings = false })
        }
        if (showChatSettings) BackHandler { showChatSettings = false }

        AnimatedVisibility(
            visible = showDna,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            com.telvabex.app.ui.profile.CustomerDnaLiveScreen(
                phone = phone, name = name, onBack = { showDna = false },
                onOpenOrders = { showDna = false; showOrders = true },
                onOpenOrder = { showDna = false; orderDocFor = it to false },
            )
        }
        if (showDna) BackHandler { showDna = false }

        // Order document for the chosen order, edited on a working copy.
        val od = orderDocFor
        if (od != null) {
            val (initOrder, startEdit) = od
            // The working copy is reset only when a different order is opened. Back and close
            // discard unsaved edits, since the block leaves composition.
            var working by remember(initOrder.id) { mutableStateOf(initOrder) }
            OrderDocument(
                order = working,
                onBack = { orderDocFor = null },
                onClose = { orderDocFor = null },
                onLineChange = { idx, nl ->
                    working = working.copy(lines = working.lines.toMutableList().also { it[idx] = nl })
                },
                sourceMessages = s.messages.filter { it.id in working.sourceIds.toSet() },
                onAddLine = {
                    working = working.copy(lines = working.lines + OrderLine("", "New item", 1.0, QtyUnit.Ud))
                },
                startInEdit = startEdit,
                readOnly = false,
                onSave = {
                    val saved = working
                    orders = orders.map { if (it.id == saved.id) saved else it }
                    scope.launch { runCatching { repo.updateOrder(saved) } }
                },
            )
            BackHandler { orderDocFor = null }
        }

        AnimatedVisibility(
            visible = call.active && !call.minimized,
            enter = fadeIn(physTween(t.motion.durStandard)) +
                slideInVertically(overlayRise, initialOffsetY = { it / 12 }),
            exit = fadeOut(physTween(t.motion.durMicro)) +
                slideOutVertically(overlayFall, targetOffsetY = { it / 12 }),
        ) {
            // Ending is sent to the server. The polling loop above ends the local call once no
            // active record is left for this number.
            CallScreen(call, name, onEnd = { scope.launch { repo.endCall(call) } })
        }
        // Back minimizes the call to the eyebrow instead of ending it. The most recently
        // registered enabled BackHandler takes Back first.
        if (call.active && !call.minimized) BackHandler { call.minimized = true }
    }
}
