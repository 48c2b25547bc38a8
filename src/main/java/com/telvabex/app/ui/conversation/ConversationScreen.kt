/*
 * Shows one customer's conversation. A view model supplies the message state, and three polling
 * loops in LaunchedEffects refresh the customer's orders awaiting review, the basket requests and
 * the server call record from the repository. State cells held in the main composable decide which
 * bar, card and overlay appear: the selected message, the hidden, starred and flashing ids, the
 * overlay flags, the jump request and the order being edited. Each overlay registers its own
 * BackHandler while it is visible. The message list is reversed for a reverse layout, so index 0
 * is the newest message, and the centering and flash effects use those indices. The Composer owns
 * the draft text, the file pickers, the camera and the voice recorder, and hands finished content
 * to callbacks that reach the view model.
 */
package com.telvabex.app.ui.conversation

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Mood
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telvabex.app.R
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
import com.telvabex.app.ui.components.AttachmentSheet
import com.telvabex.app.ui.components.AttachmentType
import com.telvabex.app.ui.components.EmojiPanel
import com.telvabex.app.ui.components.ImageViewer
import com.telvabex.app.ui.components.MicRecordButton
import com.telvabex.app.ui.components.QuotedReply
import com.telvabex.app.ui.components.RecPhase
import com.telvabex.app.ui.components.RecordingComposerBar
import com.telvabex.app.ui.components.cancelRecording
import com.telvabex.app.ui.components.disposeVoiceRecorder
import com.telvabex.app.ui.components.fadingEdges
import com.telvabex.app.ui.components.finishAndSend
import com.telvabex.app.ui.components.rememberVoiceRecorderState
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.order.OrderDocument
import com.telvabex.app.ui.order.saveOrderLines
import com.telvabex.app.ui.theme.PhysicalEase
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.physTween
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials
import java.io.File
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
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
    // A given vmOverride always wins. Otherwise viewModel() returns the instance already held by
    // the current ViewModelStoreOwner if there is one, so the phone passed to the factory only
    // matters when that instance is first created.
    val vm: ConversationViewModel = vmOverride ?: viewModel(factory = ConversationViewModel.factory(phone))
    // Each new state emitted by the view model recomposes the screen; `s` is the snapshot that the
    // list, composer and order document read below.
    val s by vm.state.collectAsState()
    val ctx = LocalContext.current
    // A non-null value shows the full-screen transcript card. The row's onOpenCard sets it, and
    // the card's onClose or the back key clears it.
    var openMsg by remember { mutableStateOf<MessageDto?>(null) }
    // Index into imageUrls for the image viewer; null means no image is open, and the viewer's
    // dismiss callback resets it to null.
    var openImageIndex by remember { mutableStateOf<Int?>(null) }
    // Holds the last opened card so the transcript overlay still has content while it animates out.
    var lastShown by remember { mutableStateOf<MessageDto?>(null) }

    // Long-press actions: selection bar state.
    var selectedMsg by remember { mutableStateOf<MessageDto?>(null) }
    // Open state of the selection bar's overflow menu. Every action that clears the selection also
    // resets it, so the menu never reopens on the next selection.
    var overflowOpen by remember { mutableStateOf(false) }
    // Starred ids live only in this composition. onStar toggles membership, and the bar's star
    // icon reflects it.
    val starredIds = remember { mutableStateListOf<String>() }
    // Messages deleted from the selection bar are only added here; the list filters them out. Undo
    // on the snackbar removes the id again, which brings the message back.
    val hiddenIds = remember { mutableStateListOf<String>() }
    // Ids currently flashing after a deep link or a jump.
    val flashIds = remember { mutableStateListOf<String>() }
    // Used by the Copy action to put copyTextOf(message) on the system clipboard.
    val clipboard = LocalClipboardManager.current

    // Signature of the message list; derived lists are rebuilt only when it changes.
    val msgSig = remember(s.messages) { s.messages.joinToString(",") { it.id } }
    // All image URLs in the conversation, for the viewer's next/prev.
    val imageUrls = remember(msgSig) {
        // URLs of every image message, in chronological list order and flattened across
        // multi-image messages; the viewer's index and next/prev work over this list.
        s.messages.filter { it.message_type == "image" }.flatMap { it.media_urls }
    }
    // Runs during composition. While a card is open, lastShown follows it; when openMsg becomes
    // null, lastShown keeps the last card so the exit animation still has something to draw.
    openMsg?.let { lastShown = it }

    // Visibility flags for the profile, Customer DNA, orders and chat settings overlays. Profile
    // and DNA can switch to another overlay by clearing their own flag and setting the next one in
    // the same callback.
    var showProfile by remember { mutableStateOf(false) }
    var showDna by remember { mutableStateOf(false) }
    var showOrders by remember { mutableStateOf(false) }
    var showChatSettings by remember { mutableStateOf(false) }
    // Local call overlay state. The call polling loop below keeps it in step with the server's
    // active call record for this customer.
    val call = rememberCallState()
    // Remembered once; a repoOverride supplied on a later recomposition is not picked up.
    val repo = remember { repoOverride ?: SanchoRepository.getInstance() }
    val scope = rememberCoroutineScope()
    // Orders of this customer that await operator review, polled.
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    // Basket requests of this conversation, polled.
    var baskets by remember { mutableStateOf<List<BasketRequestDto>>(emptyList()) }
    // The order shown in the OrderDocument overlay, paired with whether it opens in edit mode;
    // null hides the document.
    var orderDocFor by remember { mutableStateOf<Pair<Order, Boolean>?>(null) }
    // One-shot message id to jump to (center + flash).
    var jumpReq by remember { mutableStateOf<String?>(null) }
    var orderCardHeightPx by remember { mutableStateOf(0) }
    // Keyed on phone, so the loop restarts for a new customer and is cancelled when the screen
    // leaves composition; delay() is the cancellation point.
    LaunchedEffect(phone) {
        // Phone numbers come in several formats, so match on the last 9 digits.
        val key = phone.filter { it.isDigit() }.takeLast(9)
        while (true) {
            // Only orders still in NeedsReview are kept from the server list; a failed request
            // yields null.
            val fresh = runCatching {
                repo.orders().map { it.toDomain() }
                    .filter { o ->
                        o.customerId.filter { it.isDigit() }.takeLast(9) == key &&
                            o.status == OrderStatus.NeedsReview
                    }
            }.getOrNull()
            // A failed poll keeps the previous list instead of emptying the cards.
            if (fresh != null) orders = fresh
            // Poll interval of 1.5 s.
            kotlinx.coroutines.delay(1500)
        }
    }
    LaunchedEffect(phone) {
        while (true) {
            // Replaces the whole basket list every 4 s; a failed request leaves it unchanged. A
            // poll can overwrite a local "accepted" flip with whatever the server then returns.
            runCatching { repo.conversationBaskets(phone) }.getOrNull()?.let { baskets = it }
            kotlinx.coroutines.delay(4000)
        }
    }
    // Snackbar for undo-delete.
    val snackbarHostState = remember { SnackbarHostState() }
    // Mirror the server call record for this customer into the call overlay state.
    LaunchedEffect(phone) {
        // Keeps only the digits, so numbers written with spaces, plus signs or dashes compare on
        // the same last nine digits.
        fun digits(text: String): String = text.filter { it.isDigit() }
        val mineKey = digits(phone).takeLast(9)
        while (true) {
            // A failed request is not taken as "no call": it leaves the local call as it is.
            val calls = runCatching { repo.activeCalls() }.getOrNull()
            // First active server record for this customer; any later matching records are
            // ignored.
            val mine = calls?.firstOrNull { it.active && digits(it.phone_number).takeLast(9) == mineKey }
            if (mine != null) {
                // Starts the local call only when none is active or the server reports a different
                // call id, so repeated polls of the same call don't restart it. start() gets true
                // only for the "eleven" mode outside an operator takeover.
                if (!call.active || call.id != mine.id) {
                    call.start(mine.mode == "eleven" && mine.operator_state != "takeover")
                    // The id is stored after start(), so the next poll sees the same id and takes
                    // the update path.
                    call.id = mine.id
                }
                // The transcript is cleared and refilled from the server on each poll, so the
                // overlay always mirrors the server's full line list.
                call.transcript.clear(); call.transcript.addAll(mine.lines)
                call.subtitle = mine.subtitle; call.draftLines = mine.order_draft.lines
                call.location = mine.location
                // A takeover turns spectating off; this loop never turns it back on.
                if (mine.operator_state == "takeover") call.spectate = false
            } else if (calls != null && call.active && call.id.isNotEmpty()) {
                // Reached only when the request succeeded, a local call is active and it carries a
                // server id. A call with an empty id, or a failed poll, leaves the local call
                // running.
                call.end()   // no active server record any more
            }
            // Call polling runs every 1.2 s.
            kotlinx.coroutines.delay(1200)
        }
    }
    // The result is ignored; if the user denies the permission, nothing on this screen reacts to
    // it.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }
    // Runs once per entry into composition and asks for microphone access only when it is not yet
    // granted.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) permLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
    // Design tokens (colors, spacing, motion, radius) read by everything below.
    val t = tokens()
    // Children draw in declaration order: the main column first, then the snackbar, then the
    // overlays, so later overlays cover earlier ones.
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
                // The non-null check above makes `!!` hold here; `sel` fixes the message that the
                // bar's callbacks act on.
                val sel = selectedMsg!!
                // Every action except star and the overflow toggle clears the selection and closes
                // the overflow. Reply hands the message to vm.startReply, which fills s.replyTo
                // for the composer's quote.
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
                            // is tapped. The deleted id was captured before the selection was
                            // cleared, so Undo restores the right message.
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
                    onToggleOverflow = { overflowOpen = !overflowOpen },
                    onOverflowAction = { e -> selectedMsg = null; overflowOpen = false; Toast.makeText(ctx, e, Toast.LENGTH_SHORT).show() },
                )
            } else ConversationHeader(
                name = name,
                onBack = onBack,
                onOpenProfile = { showProfile = true },
                // The name opens Customer DNA.
                onOpenDna = { showDna = true },
                onOpenOrders = { showOrders = true },
                onOpenChatSettings = { showChatSettings = true },
                onCall = { scope.launch { runCatching { repo.startCall(phone) } } },
            )
            // Messages canvas with a dot grid drawn behind the list.
            val turfDot = t.color.saffron.copy(alpha = 0.16f)
            // The grid spacing and dot size are turned into pixels here because drawBehind draws
            // in pixels.
            val dotSpacingPx = with(LocalDensity.current) { 22.dp.toPx() }
            val dotRadiusPx = with(LocalDensity.current) { 1.6.dp.toPx() }
            // weight(1f) gives the message area all the height the header, cards and composer
            // leave.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .drawBehind {
                        // Evenly spaced dots over the whole canvas.
                        var y = dotSpacingPx / 2
                        // Dots start half a spacing in from the edges. Example: a 44 px spacing on
                        // a 200 px-wide box puts dots at x = 22, 66, 110, 154 and 198 px; the same
                        // rule applies to rows.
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
                // The spinner shows only on the first load. Later refreshes with messages already
                // present keep the list on screen.
                if (s.loading && s.messages.isEmpty()) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = t.color.saffronText)
                } else {
                    // A SnapshotStateList keeps its identity when its content changes, so a copied
                    // list is the remember key that lets seq rebuild after a delete or an undo.
                    val hiddenSnap = hiddenIds.toList()
                    // Newest first for reverseLayout.
                    val seq = remember(msgSig, hiddenSnap) {
                        // filterNot builds a new list and asReversed views it newest-first, so
                        // index 0 is the bottom item of the reverse layout.
                        s.messages.filterNot { it.id in hiddenIds }.asReversed()
                    }
                    // Shared by the centering effects, the LazyColumn and the sticky day label.
                    val listState = rememberLazyListState()
                    // Deep-link center-and-flash, once the highlighted message is in the list; later
                    // messages don't run it again.
                    LaunchedEffect(highlightIds, seq.any { it.id in highlightIds }) {
                        if (highlightIds.isEmpty()) return@LaunchedEffect
                        // Both checks below make the effect a no-op until a highlighted message is
                        // actually in the list.
                        val target = seq.indexOfFirst { it.id in highlightIds }
                        if (target < 0) return@LaunchedEffect
                        // Centers the first matching message in seq, i.e. the newest highlighted
                        // one, then flashes every highlighted id for 2.2 s.
                        listState.centerItem(target)
                        flashIds.clear()
                        flashIds.addAll(highlightIds)
                        kotlinx.coroutines.delay(2200)
                        flashIds.clear()
                    }
                    // Jump request -> center that message + flash it.
                    LaunchedEffect(jumpReq) {
                        // A null request does nothing. An empty string, sent when an order has no
                        // source id, matches no message and is dropped below.
                        val src = jumpReq ?: return@LaunchedEffect
                        val i = seq.indexOfFirst { it.id == src }
                        if (i >= 0) {
                            // Centers the requested message, flashes only that id for 2.2 s, then
                            // clears the request.
                            listState.centerItem(i)
                            flashIds.clear()
                            flashIds.add(src)
                            kotlinx.coroutines.delay(2200)
                            flashIds.clear()
                            // Resetting to null lets a second tap on the same order card trigger
                            // the effect again, since an unchanged key would not relaunch it.
                            jumpReq = null
                        } else jumpReq = null   // message not in the list — drop the stale id
                    }
                    // reverseLayout puts index 0 (newest) at the bottom and starts the list
                    // scrolled to it; the fading edge softens its bottom 22 dp.
                    androidx.compose.foundation.lazy.LazyColumn(
                        modifier = Modifier.fillMaxSize().fadingEdges(bottom = 22.dp),
                        state = listState,
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(
                            start = t.space.xxs, top = t.space.sm, end = t.space.xxs, bottom = t.space.lg,
                        ),
                        reverseLayout = true,
                    ) {
                        // Keys keep each row's animation state attached to its message when new
                        // messages are inserted. LazyColumn keys must be unique, so two messages
                        // with the same id cannot share the list.
                        itemsIndexed(seq, key = { _, m -> m.id }) { i, msg ->
                            // Tint the row while its id is flashing.
                            val flashBg by animateColorAsState(
                                if (msg.id in flashIds) t.color.saffron.copy(alpha = 0.22f) else Color.Transparent
                            )
                            Box(Modifier.fillMaxWidth().background(flashBg)) {
                                // In the reversed list, seq[i - 1] is the next newer message. The
                                // tail goes on the newest message of each run by one role.
                                // Example: oldest to newest roles user, user, assistant give seq
                                // assistant, user, user; i=0 and i=1 get tails, i=2 does not.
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
                        // In a reverse layout the highest visible index is the oldest visible
                        // message, which is the one at the top of the screen. derivedStateOf
                        // re-reads this on scroll but only notifies readers when the label
                        // changes.
                        val topIdx = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf null
                        // dayLabelOf returns null for today and for timestamps it can't parse,
                        // which hides the pill.
                        seq.getOrNull(topIdx)?.let { dayLabelOf(it.created_at) }
                    } }
                    // The pill appears only while the topmost visible message is from a day other
                    // than today.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = currentDayLabel.value != null,
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = t.space.sm),
                        enter = fadeIn(physTween(t.motion.durMicro)),
                        exit = fadeOut(physTween(t.motion.durMicro)),
                    ) {
                        // Keep the last label while the pill fades out.
                        var shown by remember { mutableStateOf(currentDayLabel.value) }
                        // Runs during composition, so `shown` holds the last non-null label while
                        // the exit fade runs.
                        currentDayLabel.value?.let { shown = it }
                        // The empty fallback only covers the first frame, when no label has been
                        // seen yet.
                        DayPill(shown ?: "", true)
                    }
                }   // end else (not initial-loading)
            }   // end messages Box
            // Back clears the selection instead of leaving the screen while a message is selected.
            if (selectedMsg != null) BackHandler { selectedMsg = null; overflowOpen = false }

            // Pinned order cards: orders awaiting review first (newest received first),
            // then the rest by delivery date.
            val pinned = remember(orders) {
                // Past orders never pin. Because the orders poll keeps only NeedsReview orders, an
                // order approved locally stays here with its new status only until the next poll
                // drops it.
                val live = orders.filterNot { it.isPast }
                val pending = live.filter { it.status == OrderStatus.NeedsReview }
                    .sortedByDescending { it.receivedAtMillis }
                val rest = live.filter { it.status != OrderStatus.NeedsReview }
                    .sortedBy { it.deliveryDateIso ?: "9999" }
                // Orders awaiting review come first, then the rest by delivery date.
                pending + rest
            }
            // Submitted basket requests wait for the operator to accept them.
            baskets.filter { it.status == "submitted" }.forEach { b ->
                BasketRequestCard(
                    b,
                    { bb ->
                        // Flip to 'accepted' locally right away, then tell the server.
                        baskets = baskets.map { if (it.id == bb.id) it.copy(status = "accepted") else it }
                        // The local flip has already hidden the card. The server's reply replaces
                        // that basket; on failure the original basket comes back with its
                        // "submitted" status, so the card reappears.
                        scope.launch {
                            // The server's basket replaces the local one; on a stale version that is
                            // its current, unaccepted basket.
                            runCatching { repo.acceptBasket(bb.id, bb.version) }
                                .onSuccess { fresh -> baskets = baskets.map { if (it.id == bb.id) fresh else it } }
                                .onFailure { baskets = baskets.map { if (it.id == bb.id) bb else it } }
                        }
                    },
                    Modifier.padding(start = t.space.sm, end = t.space.sm, bottom = t.space.xs),
                )
            }
            // Approve marks the order Approved locally at once and then calls the server, ignoring
            // any error. Jump and claim both request a scroll to the order's source message:
            // sourceId if it is not blank, else the first of sourceIds, else "", which the jump
            // effect drops.
            OrderCardBar(
                orders = pinned,
                onReview = { o, edit -> orderDocFor = o to edit },
                onApprove = { o ->
                    orders = orders.map { if (it.id == o.id) it.copy(status = OrderStatus.Approved) else it }
                    scope.launch { runCatching { repo.setOrderStatus(o.id, "approved") } }
                },
                onJumpTo = { o -> jumpReq = if (o.sourceId.isBlank()) o.sourceIds.firstOrNull() ?: "" else o.sourceId },
                modifier = Modifier
                    .onSizeChanged { orderCardHeightPx = it.height }
                    .padding(start = t.space.sm, end = t.space.sm, bottom = t.space.xs),
                onClaim = { o -> jumpReq = if (o.sourceId.isBlank()) o.sourceIds.firstOrNull() ?: "" else o.sourceId },
            )

            // While the view model is sending, the send button is disabled, but the user can keep
            // typing.
            val composerBusy = s.sending
            // The quote is credited to "You" for assistant messages and to the customer's name for
            // any other role.
            val replyAuthor: String? = s.replyTo?.let { if (it.role == "assistant") "You" else name }
            val replySnip: String? = s.replyTo?.let { replySnippet(it) }
            // The reply preview appears only when both replyAuthor and replySnip are non-null,
            // i.e. while s.replyTo is set.
            Composer(
                sending = composerBusy,
                onSend = { vm.send(it) },
                onSendMedia = vm::sendMedia,
                replyName = replyAuthor,
                replySnippet = replySnip,
                onCancelReply = { vm.clearReply() },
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

        // Overlays rise on a tween with the physical easing and fall on a spring from the motion
        // tokens.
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
            // Draws lastShown rather than openMsg, so the card keeps its content while it slides
            // out after openMsg becomes null. Each overlay starts 1/12 of its height lower, e.g.
            // 100 px for a 1200 px overlay.
            lastShown?.let {
                com.telvabex.app.ui.transcript.TranscriptCardScreen(
                    m = it,
                    contactName = name,
                    onClose = { openMsg = null },
                )
            }
        }
        // Back closes the transcript card instead of leaving the screen.
        if (openMsg != null) BackHandler { openMsg = null }

        // Shares the conversation's whole image list; dismissing sets the index back to null.
        ImageViewer(imageUrls, openImageIndex, { openImageIndex = null })

        AnimatedVisibility(
            visible = showProfile,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            // Opening orders or chat settings from the profile closes the profile in the same
            // step, so only one of these overlays is visible.
            com.telvabex.app.ui.profile.ProfileScreen(
                name = name,
                phone = phone,
                onBack = { showProfile = false },
                onOpenOrders = { showProfile = false; showOrders = true },
                onOpenChatSettings = { showProfile = false; showChatSettings = true },
            )
        }
        // Back closes the profile overlay.
        if (showProfile) BackHandler { showProfile = false }

        AnimatedVisibility(
            visible = showOrders,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            com.telvabex.app.ui.profile.AllOrdersScreen(
                name = name,
                phone = phone,
                onBack = { showOrders = false },
                onOpenOrder = { showOrders = false; orderDocFor = it.toDomain() to false },
            )
        }
        // Back closes the orders overlay.
        if (showOrders) BackHandler { showOrders = false }

        AnimatedVisibility(
            visible = showChatSettings,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            // Chat settings take the customer's name and phone and close through the third
            // callback.
            com.telvabex.app.ui.profile.ChatSettingsScreen(name, phone, { showChatSettings = false })
        }
        // Back closes the chat settings overlay.
        if (showChatSettings) BackHandler { showChatSettings = false }

        AnimatedVisibility(
            visible = showDna,
            enter = slideInVertically(overlayRise, initialOffsetY = { it / 12 }) +
                fadeIn(physTween(t.motion.durStandard)),
            exit = slideOutVertically(overlayFall, targetOffsetY = { it / 12 }) +
                fadeOut(physTween(t.motion.durMicro)),
        ) {
            // Customer DNA can open the orders list or a single order document; each path hides
            // DNA first.
            com.telvabex.app.ui.profile.CustomerDnaLiveScreen(
                phone = phone, name = name, onBack = { showDna = false },
                onOpenOrders = { showDna = false; showOrders = true },
                onOpenOrder = { showDna = false; orderDocFor = it.toDomain() to false },
            )
        }
        // Back closes Customer DNA.
        if (showDna) BackHandler { showDna = false }

        // Order document for the chosen order, edited on a working copy.
        val od = orderDocFor
        // The document has no enter or exit animation; it is shown while orderDocFor is set.
        if (od != null) {
            val (initOrder, startEdit) = od
            // Edits go to this working copy, not to `orders`. Keyed on the order id, so opening a
            // different order starts from that order. The copy is also dropped when the document
            // closes and this branch leaves composition.
            var working by remember(initOrder.id) { mutableStateOf(initOrder) }
            // onLineChange replaces the line at idx, which must be a valid index. onAddLine
            // appends a placeholder line with quantity 1.0 in the Ud unit. onSave writes the
            // working copy into `orders` and persists its lines through saveOrderLines, leaving
            // the document open. sourceMessages are the conversation messages whose ids are in the
            // order's sourceIds.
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
                    scope.launch { saveOrderLines(ctx, saved) }
                },
            )
            // Back closes the order document.
            BackHandler { orderDocFor = null }
        }

        // The full call screen shows while a call is active and not minimized; minimizing leaves
        // only the eyebrow above the header.
        AnimatedVisibility(
            visible = call.active && !call.minimized,
            enter = fadeIn(physTween(t.motion.durStandard)) +
                slideInVertically(overlayRise, initialOffsetY = { it / 12 }),
            exit = fadeOut(physTween(t.motion.durMicro)) +
                slideOutVertically(overlayFall, targetOffsetY = { it / 12 }),
        ) {
            // Joining and ending are sent to the server. The polling loop above ends the local call
            // once no active record is left for this number.
            CallScreen(
                call, name,
                onJoin = { call.join(); scope.launch { runCatching { repo.takeover(call.id) } } },
                onEnd = { scope.launch { runCatching { repo.endCall(call.id) } } },
            )
        }
        // Back minimizes the call rather than ending it.
        if (call.active && !call.minimized) BackHandler { call.minimized = true }
    }
}

// Read and write accessors for the conversation screen's state cells (open
// message, image index, overflow and panel visibility flags, orders, baskets,
// jump request, card height and the working order).
private fun readConvState(s: State<ConvState>) = s.value

private fun readOpenMsg(openMsg: MutableState<MessageDto?>) = openMsg.value
private fun writeOpenMsg(openMsg: MutableState<MessageDto?>, value: MessageDto?) {
    openMsg.value = value
}

private fun readOpenImageIndex(openImageIndex: MutableState<Int?>) = openImageIndex.value
private fun writeOpenImageIndex(openImageIndex: MutableState<Int?>, value: Int?) {
    openImageIndex.value = value
}

private fun readLastShown(lastShown: MutableState<MessageDto?>) = lastShown.value
private fun writeLastShown(lastShown: MutableState<MessageDto?>, value: MessageDto?) {
    lastShown.value = value
}

private fun readSelectedMsg(selectedMsg: MutableState<MessageDto?>) = selectedMsg.value
private fun writeSelectedMsg(selectedMsg: MutableState<MessageDto?>, value: MessageDto?) {
    selectedMsg.value = value
}

private fun readOverflowOpen(overflowOpen: MutableState<Boolean>) = overflowOpen.value
private fun writeOverflowOpen(overflowOpen: MutableState<Boolean>, value: Boolean) {
    overflowOpen.value = value
}

private fun readShowProfile(showProfile: MutableState<Boolean>) = showProfile.value
private fun writeShowProfile(showProfile: MutableState<Boolean>, value: Boolean) {
    showProfile.value = value
}

private fun readShowDna(showDna: MutableState<Boolean>) = showDna.value
private fun writeShowDna(showDna: MutableState<Boolean>, value: Boolean) {
    showDna.value = value
}

private fun readShowOrders(showOrders: MutableState<Boolean>) = showOrders.value
private fun writeShowOrders(showOrders: MutableState<Boolean>, value: Boolean) {
    showOrders.value = value
}

private fun readShowChatSettings(showChatSettings: MutableState<Boolean>) = showChatSettings.value
private fun writeShowChatSettings(showChatSettings: MutableState<Boolean>, value: Boolean) {
    showChatSettings.value = value
}

private fun readOrders(orders: MutableState<List<Order>>) = orders.value
private fun writeOrders(orders: MutableState<List<Order>>, value: List<Order>) {
    orders.value = value
}

private fun readBaskets(baskets: MutableState<List<BasketRequestDto>>) = baskets.value
private fun writeBaskets(baskets: MutableState<List<BasketRequestDto>>, value: List<BasketRequestDto>) {
    baskets.value = value
}

private fun readOrderDocFor(orderDocFor: MutableState<Pair<Order, Boolean>?>) = orderDocFor.value
private fun writeOrderDocFor(orderDocFor: MutableState<Pair<Order, Boolean>?>, value: Pair<Order, Boolean>?) {
    orderDocFor.value = value
}

private fun readJumpReq(jumpReq: MutableState<String?>) = jumpReq.value
private fun writeJumpReq(jumpReq: MutableState<String?>, value: String?) {
    jumpReq.value = value
}

private fun readOrderCardHeightPx(orderCardHeightPx: MutableState<Int>) = orderCardHeightPx.value
private fun writeOrderCardHeightPx(orderCardHeightPx: MutableState<Int>, value: Int) {
    orderCardHeightPx.value = value
}

private fun readStickyLabel(stickyLabel: State<String>) = stickyLabel.value

private fun readWorking(working: MutableState<Order?>) = working.value
private fun writeWorking(working: MutableState<Order?>, value: Order?) {
    working.value = value
}

// Conversation header bar: back button, the tappable profile area with avatar
// and name, the call button and the overflow menu.
@Composable
private fun ConversationHeader(
    name: String,
    onBack: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenDna: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenChatSettings: () -> Unit,
    onCall: () -> Unit,
) {
    // menuOpen belongs to this header only and starts closed each time the header enters
    // composition.
    val t = tokens()
    var menuOpen by remember { mutableStateOf(false) }

    Surface(
        color = t.color.surface,
        shadowElevation = t.elevation.hairline,
    ) {
        // Bar height is the large button size plus a small gap, placed below the status bar.
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(t.button.lg + t.space.sm)
                .padding(horizontal = t.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(t.button.md)
                    .clip(CircleShape)
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.muted,
                )
            }
            // The whole avatar-and-name area opens the profile. The name carries its own
            // clickable, which takes taps on the name itself, so those open Customer DNA instead.
            Row(
                Modifier.weight(1f).clickable(onClick = onOpenProfile),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(t.chat.avatar)
                        .clip(CircleShape)
                        .background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        initials(name),
                        color = t.color.saffronText,
                        style = SanchoType.label,
                    )
                }
                Spacer(Modifier.width(t.space.md))
                // weight(1f, fill = false) lets the name use at most the leftover width without
                // pushing the WhatsApp icon off the row; it stays on one line.
                Text(
                    name,
                    Modifier.weight(1f, fill = false).clickable(onClick = onOpenDna),
                    color = t.color.fg,
                    style = SanchoType.heading,
                    maxLines = 1,
                )
                Spacer(Modifier.width(t.space.xs))
                // Color.Unspecified keeps the drawable's own colors instead of tinting it.
                Icon(
                    painterResource(R.drawable.ic_whatsapp),
                    contentDescription = "WhatsApp",
                    modifier = Modifier.size(15.dp),
                    tint = Color.Unspecified,
                )
            }
            // onCall only asks the server to start a call. The overlay appears once the call
            // polling loop finds an active record for this number.
            Icon(
                Icons.Filled.Call,
                contentDescription = "Call",
                modifier = Modifier
                    .size(t.icon.lg)
                    .clip(CircleShape)
                    .squishClick(onClick = onCall),
                tint = t.color.muted,
            )
            Spacer(Modifier.width(t.space.md))
            Box {
                Icon(
                    Icons.Filled.MoreVert,
                    contentDescription = "More",
                    modifier = Modifier
                        .size(t.icon.lg)
                        .clip(CircleShape)
                        .squishClick { menuOpen = true },
                    tint = t.color.muted,
                )
                // Anchored to the surrounding Box, so the menu opens at the overflow icon.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each item closes the menu before running its callback.
                    DropdownMenuItem(
                        text = { Text("Customer details") },
                        onClick = {
                            menuOpen = false
                            onOpenProfile()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Orders") },
                        onClick = {
                            menuOpen = false
                            onOpenOrders()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Quick replies & preferences") },
                        onClick = {
                            menuOpen = false
                            onOpenChatSettings()
                        },
                    )
                }
            }
            Spacer(Modifier.width(t.space.xs))
        }
    }
}

// ─── Round bar icon ──────────────────────────────────────────────────────────

@Composable
private fun BarIcon(
    icon: ImageVector,
    desc: String,
    onClick: () -> Unit,
    mirror: Boolean = false,
) {
    // A round tappable slot of the medium button size, with the icon centered and muted.
    val t = tokens()
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(CircleShape)
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // With mirror on, the icon is flipped by scaleX = -1; the selection bar draws Forward as a
        // mirrored reply arrow.
        Icon(
            imageVector = icon,
            contentDescription = desc,
            modifier = Modifier
                .size(t.icon.lg)
                .then(
                    // Flip horizontally when mirrored
                    if (mirror) Modifier.graphicsLayer { scaleX = -1f } else Modifier
                ),
            tint = t.color.muted,
        )
    }
}

// ─── Helpers ─────────────────────────────────────────────────────────────────

private suspend fun LazyListState.centerItem(idx: Int) {
    // First brings the item into view and then measures it. Errors from the scroll, including an
    // interrupted animation, are swallowed so the measuring step still runs.
    runCatching { animateScrollToItem(idx) }
    val info  = layoutInfo
    // If the item still isn't laid out as visible, it can't be measured, so the list stays where
    // the first scroll left it.
    val entry = info.visibleItemsInfo.find { it.index == idx } ?: return
    // Example: a viewport from 0 to 1000 gives vc = 500; an item at offset 900 with size 80 has ic
    // = 940, so the list scrolls by 440.
    val vc = (info.viewportStartOffset + info.viewportEndOffset) / 2f
    val ic = entry.offset + entry.size / 2f
    runCatching {
        // A 480 ms ease for the final adjustment, so the target glides into the center.
        animateScrollBy(ic - vc, animationSpec = tween(480, easing = FastOutSlowInEasing))
    }
}

/** Text to copy for a message: its text, else its transcript, else a short snippet. */
private fun copyTextOf(m: MessageDto): String =
    m.message_text?.takeIf { it.isNotBlank() }
        ?: m.transcript?.takeIf { it.isNotBlank() }
        ?: replySnippet(m)

@Composable
private fun DayPill(label: String, elevated: Boolean = false) {
    // elevated selects the tighter padding, the elevated color and the sticky shadow; the only
    // call in this file, the floating day label, passes true.
    val t = tokens()
    Box(
        Modifier.fillMaxWidth().padding(vertical = if (elevated) t.space.xxs else t.space.sm),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            shape = RoundedCornerShape(t.radius.base),
            color = if (elevated) t.color.elevated else t.color.surface,
            shadowElevation = if (elevated) t.elevation.sticky else t.elevation.hairline,
            border = BorderStroke(t.stroke.hairline, t.color.border),
        ) {
            Text(
                label,
                modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.xs),
                color = t.color.muted,
                style = SanchoType.labelSm,
            )
        }
    }
}

/** Local epoch day of an ISO offset timestamp, or Long.MIN_VALUE when it can't be parsed. */
private fun dayKeyOf(isoText: String): Long {
    // Converts to the device's zone before taking the date, so the day follows local time. A
    // late-evening timestamp at offset -05:00 falls on the next day on a device at +01:00.
    return try {
        val date = OffsetDateTime.parse(isoText).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        date.toEpochDay()
    } catch (_: Exception) {
        // Long.MIN_VALUE marks an unparseable timestamp; dayLabelOf checks for it before doing any
        // arithmetic.
        Long.MIN_VALUE
    }
}

/** Label for a day separator; null for today and for unparseable timestamps. */
private fun dayLabelOf(isoText: String): String? {
    // Compares epoch days, so a message's local calendar day decides its label whatever the time
    // of day.
    val key = dayKeyOf(isoText)
    if (key == Long.MIN_VALUE) return null
    val today = LocalDate.now().toEpochDay()
    // Example: a message from three days ago gives diff 3 and its weekday name. Yesterday gives
    // "Yesterday". Seven or more days ago, or a future timestamp with a negative diff, gives "d
    // MMM yyyy".
    val diff = today - key
    return when {
        // Today gets no label, which hides the floating day pill.
        diff == 0L -> null
        diff == 1L -> "Yesterday"
        diff in 2..6 -> LocalDate.ofEpochDay(key).format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH))
        else -> LocalDate.ofEpochDay(key).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH))
    }
}

private fun replySnippet(m: MessageDto): String {
    // Trimmed text wins. Blank text falls back to a fixed label for the message type, and
    // "Message" covers any other type.
    val text = m.message_text?.trim().orEmpty()
    if (text.isNotEmpty()) return text
    return when (m.message_type) {
        "image" -> "Photo"
        "audio" -> "Voice note"
        "call_transcript" -> "Voice call"
        "document" -> "Document"
        else -> "Message"
    }
}

@Composable
private fun Composer(
    sending: Boolean,
    onSend: (String) -> Unit,
    onSendMedia: (File, String, String, String) -> Unit,
    replyName: String? = null,
    replySnippet: String? = null,
    onCancelReply: () -> Unit = {},
) {
    // Holds the draft, emoji and attachment toggles, the pickers and the recorder; only finished
    // text or files leave through the callbacks.
    val t = tokens()
    // The reply preview needs both parts; either null hides it.
    val replying = replyName != null && replySnippet != null
    var text by remember { mutableStateOf("") }
    var showEmoji by remember { mutableStateOf(false) }
    var showAttach by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // Pick a file from the system picker, copy it into the cache and send it as media.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The resolver may not know the type, in which case the file is treated as a generic
            // binary document.
            val mime = ctx.contentResolver.getType(uri) ?: "application/octet-stream"
            // File extension follows the MIME type.
            val ext = when {
                // The subtype up to any "+" becomes the extension, e.g. "image/svg+xml" gives
                // "svg" and "image/jpeg" gives "jpeg"; audio types follow the same rule.
                mime.startsWith("image/") -> mime.substringAfter("/").substringBefore("+")
                mime.startsWith("audio/") -> mime.substringAfter("/").substringBefore("+")
                mime == "application/pdf" -> "pdf"
                else -> "bin"
            }
            // The kind tells onSendMedia how to label the file: image, audio, or document for
            // anything else.
            val kind = when {
                mime.startsWith("image/") -> "image"
                mime.startsWith("audio/") -> "audio"
                else -> "document"     // PDFs, files, anything non-image/audio
            }
            // The copy goes into the app's cache directory under a millisecond-stamped name.
            val f = File(ctx.cacheDir, "send_${System.currentTimeMillis()}.$ext")
            // The send runs after the copy in the same block, so an exception while opening or
            // copying the content skips it; any exception is swallowed without a message.
            runCatching {
                ctx.contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
                onSendMedia(f, mime, kind, "")
            }
        }
    }
    // Camera shot: TakePicture writes the photo straight into our FileProvider URI
    // (no bitmaps in memory). On success, send the file like a gallery image.
    val pendingPhoto = remember { mutableStateOf<File?>(null) }
    // Sends only when the camera app reports success and wrote a non-empty file; otherwise the
    // empty cache file stays unsent.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val pic = pendingPhoto.value ?: return@rememberLauncherForActivityResult
        if (saved && pic.length() > 0L) onSendMedia(pic, "image/jpeg", "image", "")
    }
    // The target file is stored in pendingPhoto before launch so the result callback can find it.
    // The FileProvider authority built here must match the one declared for the app's provider. A
    // launch failure, such as having no camera app, is swallowed.
    val openCamera = {
        val f = File(ctx.cacheDir, "cam_${System.currentTimeMillis()}.jpg")
        pendingPhoto.value = f
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
        // No fallback in-app camera — if no app handles the photo intent, nothing happens.
        runCatching { takePhoto.launch(uri) }
    }
    // Voice recorder; finished clips are sent as audio/ogg.
    val view = LocalView.current
    // The recorder is disposed when the composer leaves composition, so a recording in progress
    // does not outlive the screen.
    val rec = rememberVoiceRecorderState()
    DisposableEffect(Unit) { onDispose { rec.disposeVoiceRecorder() } }
    // Any phase other than IDLE counts as recording; it hides the input card and the emoji panel.
    val recording = rec.phase != RecPhase.IDLE
    // Finished clips are always sent as audio/ogg; the Int argument from the recorder is ignored.
    val sendAudio = { f: File, _: Int -> onSendMedia(f, "audio/ogg", "audio", "") }
    Column(Modifier.fillMaxWidth()) {
        // In the locked phase the recorder bar has its own send, and neither the mic button nor
        // the input row is shown.
        if (rec.phase == RecPhase.LOCKED) {
            // Locked hands-free recording: the recorder bar takes the full width.
            Box(Modifier.fillMaxWidth().padding(horizontal = t.space.sm, vertical = t.space.sm)) {
                RecordingComposerBar(
                    rec,
                    onTrash = { rec.cancelRecording(ctx, view) },
                    onSend = { rec.finishAndSend(ctx, view, sendAudio) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
        // Bottom alignment keeps the send or mic button level with the card's last line as the
        // text field grows.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = t.space.sm, vertical = t.space.sm),
            verticalAlignment = Alignment.Bottom,
        ) {
            // While not recording, the rounded card holds the optional reply quote above the input
            // row.
            if (!recording) {
                Surface(
                    modifier = Modifier.weight(1f),
                    // Rounded outline card holding the reply preview and the input row.
                    shape = RoundedCornerShape(t.radius.sheet),
                    color = t.color.surface,
                    shadowElevation = t.elevation.hairline,
                    border = BorderStroke(t.stroke.hairline, t.color.border),
                ) {
                    Column {
                        if (replying) {
                            Row(
                                Modifier.fillMaxWidth()
                                    .padding(start = t.space.sm, top = t.space.sm, end = t.space.xs, bottom = t.space.xxs),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // `replying` checked both values for null, so the `!!` here holds.
                                QuotedReply(replyName!!, replySnippet!!, onClick = {}, Modifier.weight(1f))
                                Box(
                                    Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onCancelReply),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(Icons.Filled.Close, "Cancel reply", Modifier.size(t.icon.md), t.color.muted)
                                }
                            }
                        }
                        Row(
                            Modifier
                                .heightIn(min = t.button.lg)
                                .padding(horizontal = t.space.md, vertical = t.space.xxs),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                        // The emoji icon toggles the picker below the composer.
                        Icon(
                            Icons.Rounded.Mood, "Emoji",
                            Modifier.size(t.icon.lg).clip(CircleShape).squishClick(onClick = { showEmoji = !showEmoji }),
                            t.color.muted,
                        )
                        Spacer(Modifier.width(t.space.md))
                        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            // The placeholder sits under the text field in the same Box and
                            // disappears once the draft has any character.
                            if (text.isEmpty()) Text("Message", color = t.color.faint, style = SanchoType.body)
                            BasicTextField(
                                value = text, onValueChange = { text = it },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = SanchoType.body.copy(color = t.color.fg),
                                cursorBrush = SolidColor(t.color.saffronText),
                            )
                        }
                        Spacer(Modifier.width(t.space.md))
                        // Toggles the attachment sheet; any choice in the sheet closes it again.
                        Icon(
                            Icons.Rounded.AttachFile, "Attach",
                            Modifier.size(t.icon.lg).squishClick(onClick = { showAttach = !showAttach }),
                            t.color.muted,
                        )
                        Spacer(Modifier.width(t.space.lg))
                        // Opens the camera directly, the same path as the sheet's camera choice.
                        Icon(
                            Icons.Rounded.PhotoCamera, "Camera",
                            Modifier.size(t.icon.lg).squishClick(onClick = { openCamera() }),
                            t.color.muted,
                        )
                    }
                    }
                }
            } else {
                // While recording, the recorder bar replaces the input card.
                RecordingComposerBar(
                    rec,
                    onTrash = { rec.cancelRecording(ctx, view) },
                    modifier = Modifier.weight(1f),
                )
            }
            // Small gap between the card or recorder bar and the round button.
            Spacer(Modifier.width(t.space.sm))
            // Send button when there is text and no recording; otherwise the mic button.
            if (text.isNotBlank() && rec.phase == RecPhase.IDLE) {
                // The send button appears only for non-blank text while the recorder is idle. It
                // sends the draft untrimmed and clears it at once, whatever the send's outcome,
                // and it is disabled while a send is in progress.
                SendCircle(enabled = !sending, onClick = { onSend(text); text = "" })
            } else {
                // Otherwise the mic button shows, including during an unlocked recording; finished
                // clips go through sendAudio.
                MicRecordButton(rec, sendAudio)
            }
        }
        }
        // Emoji picker: inserts at the end of the draft; backspace drops the last character as
        // shown (a whole emoji, not half of its surrogate pair).
        if (showEmoji && !recording) {
            // Backspace cuts the draft at the last character boundary. Example: "hi👍" has length
            // 4, preceding(4) returns 2, so the draft becomes "hi". On an empty draft preceding
            // returns -1, which coerceAtLeast turns into 0.
            EmojiPanel(
                onPick = { e: String -> text += e },
                onBackspace = {
                    val chars = android.icu.text.BreakIterator.getCharacterInstance().apply { setText(text) }
                    text = text.take(chars.preceding(text.length).coerceAtLeast(0))
                },
            )
        }
    }
    // Attachment sheet: any choice closes the sheet, then opens the matching picker or the camera.
    if (showAttach) {
        // Document opens the picker filtered to PDF, gallery to images, audio to audio files, and
        // camera opens the camera; any other type only closes the sheet.
        AttachmentSheet(
            onPick = { type ->
                showAttach = false
                when (type) {
                    AttachmentType.DOCUMENT -> pickImage.launch("application/pdf")
                    AttachmentType.CAMERA   -> openCamera()
                    AttachmentType.GALLERY  -> pickImage.launch("image/*")
                    AttachmentType.AUDIO    -> pickImage.launch("audio/*")
                    else -> Unit
                }
            },
            onDismiss = { showAttach = false },
        )
    }
}

// Round saffron send button with the send icon centered.
@Composable
private fun SendCircle(enabled: Boolean = true, onClick: () -> Unit) {
    // Disabling only blocks the click through squishClick; the button keeps its saffron look.
    val t = tokens()
    Box(
        modifier =
            Modifier
                .size(t.button.lg)
                .clip(CircleShape)
                .background(t.color.saffron)
                .squishClick(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.AutoMirrored.Rounded.Send, "Send", Modifier.size(t.icon.lg), t.color.onSaffron)
    }
}

// Top bar shown above the conversation while messages are selected.
@Composable
private fun SelectionBar(
    starred: Boolean,
    overflowOpen: Boolean,
    onClear: () -> Unit,
    onReply: () -> Unit,
    onStar: () -> Unit,
    onDelete: () -> Unit,
    onCopy: () -> Unit,
    onForward: () -> Unit,
    onToggleOverflow: () -> Unit,
    onOverflowAction: (String) -> Unit,
) {
    // Same height and status-bar padding as the conversation header, so swapping the two does not
    // move the list.
    val t = tokens()
    Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(t.button.lg + t.space.sm)
                .padding(start = t.space.xs, end = t.space.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarIcon(Icons.AutoMirrored.Filled.ArrowBack, "Clear selection", onClear)
            Spacer(Modifier.width(t.space.sm))
            // The count is always "1", since only one message can be selected at a time.
            Text("1", color = t.color.fg, style = SanchoType.title)
            Spacer(Modifier.weight(1f))
            BarIcon(Icons.AutoMirrored.Filled.Reply, "Reply", onReply)
            BarIcon(if (starred) Icons.Filled.Star else Icons.Filled.StarBorder, "Star", onStar)
            BarIcon(Icons.Filled.DeleteOutline, "Delete", onDelete)
            BarIcon(Icons.Filled.ContentCopy, "Copy", onCopy)
            // Forward reuses the reply arrow, mirrored to point the other way.
            BarIcon(Icons.AutoMirrored.Filled.Reply, "Forward", onForward, mirror = true)
            Box {
                BarIcon(Icons.Filled.MoreVert, "More", onToggleOverflow)
                // Dismissing calls the toggle, which closes the menu since it is open whenever a
                // dismiss can happen.
                DropdownMenu(overflowOpen, onDismissRequest = onToggleOverflow) {
                    SelectionBarMenuItems(starred = starred, onAction = onOverflowAction)
                }
            }
        }
    }
}

// The selection bar's overflow: actions on the selected message, each reported by its label.
@Composable
private fun SelectionBarMenuItems(starred: Boolean, onAction: (String) -> Unit) {
    // The caller receives only the label. Here the star entry reads "Star" or "Unstar" by the
    // current state, but in the conversation screen it only shows a toast and clears the
    // selection.
    listOf("Info", if (starred) "Unstar" else "Star", "Pin", "Report").forEach { label ->
        DropdownMenuItem(text = { Text(label) }, onClick = { onAction(label) })
    }
}
