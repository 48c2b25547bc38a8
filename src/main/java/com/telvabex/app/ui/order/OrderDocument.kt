/*
 * Shows one order full screen as a sheet over a scrim: the chat messages it came from, its lines
 * and its delivery day and place. An order in NeedsReview that was not opened read-only can be
 * edited and saved. OrderDocument owns the state: whether the sheet is shown, whether editing is
 * on (reset per order id), which line's product picker is open, and the customer's location
 * (loaded once per customer id). It hands that state to OrderDocumentBody, which lays out the
 * header, one scrolling list filled by orderLinesContent, and one footer. Line changes are not
 * applied here but reported through onLineChange, so the caller must pass back an updated order
 * before they show. Closing from the close icon, back or save hides the sheet first and calls
 * onClose only after a delay.
 */
package com.telvabex.app.ui.order

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.SkuDto
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.Unit as QtyUnit
import com.telvabex.app.ui.components.LocationMapLight
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.SquishVariant
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.components.kit.SourceMessageBubble
import com.telvabex.app.ui.components.kit.StatusPill
import com.telvabex.app.ui.components.kit.TableRow
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.MotionDur
import com.telvabex.app.ui.theme.PhysicalEase
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every MutableState comes from OrderDocument, and reading editing and
 * skuPickerLine here and in orderLinesContent is what recomposes the body when they change.
 */
@Composable
private fun OrderDocumentBody(
    order: Order,
    locked: Boolean,
    onOpenChat: () -> Unit,
    tokens: SanchoTokens,
    editing: MutableState<Boolean>,
    scope: CoroutineScope,
    shown: MutableState<Boolean>,
    onClose: () -> Unit,
    sourceMessages: List<MessageDto>,
    onAddLine: () -> Unit,
    deliveryLabel: String,
    address: String,
    lat: Double,
    lng: Double,
    skuPickerLine: MutableState<Int?>,
    onEditLine: (Int, OrderLine?) -> Unit,
    onSave: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Grabber()
        // The close icon gets the same delayed, animated close as back, but the chat icon calls
        // onOpenChat at once without hiding the sheet first.
        DocHeader(
            order = order,
            locked = locked,
            onClose = closeDocumentAction(scope, shown, onClose),
            onOpenChat = onOpenChat,
        )
        // One scroll region holding the source messages, the line items and
        // the delivery details.
        LazyColumn(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                start = tokens.space.lg,
                top = tokens.space.sm,
                end = tokens.space.lg,
                bottom = tokens.space.xxl,
            ),
            verticalArrangement = Arrangement.spacedBy(tokens.space.md)
        ) {
            // orderLinesContent extends LazyListScope, so it runs inside the LazyColumn's content
            // lambda and adds items rather than drawing them itself.
            orderLinesContent(
                sourceMessages = sourceMessages,
                onAddLine = onAddLine,
                locked = locked,
                deliveryLabel = deliveryLabel,
                address = address,
                lat = lat,
                lng = lng,
                order = order,
                tokens = tokens,
                skuPickerLine = skuPickerLine,
                onEditLine = onEditLine,
                editing = editing,
            )
        }
        // Locked → just the current status. Editing → save footer.
        // Otherwise → edit footer.
        when {
            // Locked is checked first, so it wins over editing: an order opened with startInEdit
            // whose status is not NeedsReview has editing true but still shows only its status.
            locked -> StatusFooter(order)
            // The save callback is built anew on each recomposition and calls onSave, then runs
            // the animated close.
            editing.value -> SaveFooter(saveAndCloseAction(onSave, scope, shown, onClose))
            else -> EditFooter(remember(editing) { editFooterCancelAction(editing) })
        }
    }
}

/**
 * A LazyListScope builder held as a function object: invoking it with a scope adds one row per SKU
 * in the list. The list starts empty and fills only when SkuPicker's catalogue load succeeds.
 */
private class SkuPickerList(
    private val skusState: MutableState<List<SkuDto>>,
    private val current: String,
    private val tokens: SanchoTokens,
    private val onPick: (SkuDto) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The list is read at the moment of invoking, and every row index below refers to this
        // snapshot.
        val skus = skusState.value
        // Rows are keyed by SKU id, and LazyColumn rejects a key used twice, so the catalogue's
        // ids must be distinct.
        listScope.items(
            count = skus.size,
            key = { skus[it].id },
        ) { index: Int ->
            val sku = skus[index]
            // The check mark matches on name against the line's productName, not on id, so two
            // SKUs with the same name would both be checked.
            val selected = sku.name == current
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(tokens.radius.sm))
                    .squishClick(onClick = { onPick(sku) })
                    .padding(horizontal = tokens.space.xs, vertical = tokens.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column the row's leftover width, which keeps the check
                // icon against the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = sku.name,
                        color = tokens.color.fg,
                        style = SanchoType.bodySm,
                    )
                    // For the subline: with a blank code, an id of "s1" and a price of 2.5 per
                    // "kg", it reads "s1 · 2.50 €/kg". With no price and with both code and id
                    // blank, it is empty.
                    Spacer(Modifier.height(tokens.space.xxs))
                    // Code (falling back to the id) and unit price, whichever are present
                    Text(
                        text = listOfNotNull(
                            sku.code.takeIf { it.isNotBlank() } ?: sku.id.takeIf { it.isNotBlank() },
                            sku.price?.let { "${eur(it)}/${sku.base_unit}" },
                        ).joinToString(" · "),
                        color = tokens.color.faint,
                        style = SanchoType.dataSm,
                    )
                }
                if (selected) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = "Selected",
                        modifier = Modifier.size(tokens.icon.md),
                        tint = tokens.color.saffronText,
                    )
                }
            }
            // The hairline divider is part of each item, so it scrolls and is keyed together with
            // its row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(tokens.stroke.hairline)
                    .background(tokens.color.border),
            )
        }
    }
}

/**
 * The order as a document: its source messages, lines and delivery details, full screen. A
 * reviewable order can be edited (quantities, products from the catalogue, new lines) and saved;
 * a locked one, or one opened [readOnly], shows only its status. [onBack] also serves "open the
 * chat", which is where the document is opened from.
 */
@Composable
fun OrderDocument(
    order: Order,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onLineChange: (Int, OrderLine) -> Unit,
    sourceMessages: List<MessageDto> = emptyList(),
    onAddLine: () -> Unit = {},
    startInEdit: Boolean = false,
    readOnly: Boolean = false,
    onSave: () -> Unit = {},
) {
    val t = tokens()
    // The delayed onClose launched by closeDocumentAction runs in this scope. Because the scope
    // ends when the document leaves composition, that call is cancelled if the document goes away
    // first.
    val scope = rememberCoroutineScope()
    // Only closeDocumentAction writes this, setting it to false, which starts the exit animation.
    // Nothing here sets it back to true.
    val shown = remember { mutableStateOf(true) }
    // Keyed on the order id, so another order starts again from startInEdit. readOnly keeps
    // editing off whatever startInEdit says.
    val editing = remember(order.id) { mutableStateOf(startInEdit && !readOnly) }
    // Null means no picker is open. An index both opens SkuPicker for that line and tints that
    // row.
    val skuPickerLine = remember { mutableStateOf<Int?>(null) }
    // Example: an Approved order opened with readOnly false is still locked, because only
    // NeedsReview can be edited.
    val locked = readOnly || order.status != OrderStatus.NeedsReview
    // Keyed on the customer id, so the location goes back to null when the customer changes and
    // while the new one loads.
    var location by remember(order.customerId) { mutableStateOf<CallLocationDto?>(null) }
    LaunchedEffect(order.customerId) {
        // Any failure leaves the location null. The body then gets an empty address and 0.0 for
        // both lat and lng, which hides the map.
        location = runCatching { SanchoRepository.getInstance().customerProfile(order.customerId).location }.getOrNull()
    }
    // Captured on the first composition, so the day label always compares against that day.
    val today = remember { LocalDate.now() }
    // A missing delivery date or one that LocalDate.parse rejects both show "No delivery day yet".
    val deliveryLabel = order.deliveryDateIso
        ?.let { runCatching { dayTitle(LocalDate.parse(it), today) }.getOrNull() } ?: "No delivery day yet"
    // Back takes the same path as the close icon: hide the sheet, then report onClose after the
    // delay.
    BackHandler { closeDocumentAction(scope, shown, onClose)() }
    // The scrim is not inside AnimatedVisibility, so it stays up while the sheet slides away and
    // is only removed once the caller acts on onClose.
    Box(Modifier.fillMaxSize().background(t.color.scrim)) {
        // Both directions slide by an eighth of the sheet's height, for example 100 px for an 800
        // px sheet. Entering uses durOverlay and leaving uses durStandard.
        AnimatedVisibility(
            visible = shown.value,
            enter = slideInVertically(tween(t.motion.durOverlay, easing = PhysicalEase)) { it / 8 } + fadeIn(),
            exit = slideOutVertically(tween(t.motion.durStandard, easing = PhysicalEase)) { it / 8 } + fadeOut(),
        ) {
            Surface(Modifier.fillMaxSize().statusBarsPadding(), color = t.color.bg, shape = RoundedCornerShape(topStart = t.radius.sheet, topEnd = t.radius.sheet)) {
                // onEditLine carries two meanings: a non-null line is a changed line to report to
                // onLineChange, while null asks to open the product picker for index i.
                OrderDocumentBody(
                    order = order, locked = locked, onOpenChat = onBack, tokens = t, editing = editing, scope = scope,
                    shown = shown, onClose = onClose, sourceMessages = sourceMessages, onAddLine = onAddLine,
                    deliveryLabel = deliveryLabel, address = location?.address.orEmpty(),
                    lat = location?.lat ?: 0.0, lng = location?.lng ?: 0.0, skuPickerLine = skuPickerLine,
                    onEditLine = { i, line -> if (line != null) onLineChange(i, line) else skuPickerLine.value = i },
                    onSave = onSave,
                )
            }
        }
    }
    // The picker is composed after the sheet and shows in its own dialog window. If the index no
    // longer names a line, nothing is shown, but skuPickerLine stays set.
    skuPickerLine.value?.let { i ->
        val line = order.lines.getOrNull(i) ?: return@let
        // Picking copies the SKU's id, name, price and base unit onto the line and keeps its
        // quantity and unit. It then reports the change and closes the picker.
        SkuPicker(current = line.productName, onDismiss = { skuPickerLine.value = null }) { sku ->
            onLineChange(i, line.copy(productId = sku.id, productName = sku.name, pricePerUnit = sku.price, unitLabel = sku.base_unit))
            skuPickerLine.value = null
        }
    }
}

/** The catalogue to pick a line's product from; [current] is checked. */
@Composable
private fun SkuPicker(current: String, onDismiss: () -> Unit, onPick: (SkuDto) -> Unit) {
    val t = tokens()
    // The list is fresh each time the picker opens, so the catalogue is fetched on every opening.
    val skus = remember { mutableStateOf<List<SkuDto>>(emptyList()) }
    // A failed load leaves the list empty, and no error is shown.
    LaunchedEffect(Unit) { runCatching { SanchoRepository.getInstance().catalogue() }.onSuccess { skus.value = it } }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(t.radius.card), color = t.color.elevated) {
            Column(Modifier.padding(t.space.lg)) {
                Text("Pick the product", color = t.color.fg, style = SanchoType.title)
                // The height cap keeps a long catalogue scrolling inside the dialog. The builder
                // is invoked directly on the LazyColumn's scope.
                LazyColumn(Modifier.heightIn(max = 420.dp)) { SkuPickerList(skus, current, t, onPick)(this) }
            }
        }
    }
}

@Composable
private fun Grabber() {
    val t = tokens()
    Box(Modifier.fillMaxWidth().padding(top = t.space.sm), contentAlignment = Alignment.Center) {
        // A pill-shaped bar 36 by 4 dp, centred under the top edge of the sheet.
        Box(Modifier.size(width = 36.dp, height = 4.dp).clip(RoundedCornerShape(t.radius.pill)).background(t.color.borderStrong))
    }
}

@Composable
private fun DocHeader(order: Order, locked: Boolean, onClose: () -> Unit, onOpenChat: () -> Unit) {
    val t = tokens()
    Row(Modifier.fillMaxWidth().padding(horizontal = t.space.lg, vertical = t.space.sm), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(order.customerName, color = t.color.fg, style = SanchoType.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Example: order "A7" with 3 lines and a total of 14.2 reads "Order A7 · 3 lines ·
            // 14.20 €", with " · review" added when the order is not locked. A null total shows as
            // 0.00 €.
            Text(
                "Order ${order.id} · ${order.lines.size} lines · ${eur(order.total ?: 0.0)}" + if (locked) "" else " · review",
                color = t.color.muted, style = SanchoType.dataSm,
            )
        }
        StatusPill(order.status)
        Spacer(Modifier.width(t.space.sm))
        // The size sets the tap target and the padding shrinks the drawn icon inside it, so the
        // touch area is larger than the glyph.
        Icon(Icons.AutoMirrored.Rounded.Chat, "Open the chat", Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onOpenChat).padding(t.space.sm), t.color.fg)
        Icon(Icons.Rounded.Close, "Close", Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onClose).padding(t.space.sm), t.color.fg)
    }
}

/** Slides the document away, then reports the close once the exit has run. */
private fun closeDocumentAction(scope: CoroutineScope, shown: MutableState<Boolean>, onClose: () -> Unit): () -> Unit = {
    shown.value = false
    scope.launch {
        // Waits MotionDur.SURFACE before reporting, so the exit animation can run first. This is a
        // separate constant from the exit tween's durStandard, so the two are set independently.
        delay(MotionDur.SURFACE.toLong())
        onClose()
    }
}

/**
 * onSave runs first and synchronously, and the close starts straight after without waiting for any
 * result of the save.
 */
private fun saveAndCloseAction(onSave: () -> Unit, scope: CoroutineScope, shown: MutableState<Boolean>, onClose: () -> Unit): () -> Unit = {
    onSave()
    closeDocumentAction(scope, shown, onClose)()
}

/** Leaves editing when it is on, enters it when it is off. */
private fun editFooterCancelAction(editing: MutableState<Boolean>): () -> Unit = { editing.value = !editing.value }

/**
 * The document's body: the source messages, one row per line (tap to change the product while
 * editing, with − and + for the quantity), a new-line button, the delivery day and place.
 */
private fun LazyListScope.orderLinesContent(
    sourceMessages: List<MessageDto>,
    onAddLine: () -> Unit,
    locked: Boolean,
    deliveryLabel: String,
    address: String,
    lat: Double,
    lng: Double,
    order: Order,
    tokens: SanchoTokens,
    skuPickerLine: MutableState<Int?>,
    onEditLine: (Int, OrderLine?) -> Unit,
    editing: MutableState<Boolean>,
) {
    // The chat section appears only when there are messages. Its keys carry a "src-" prefix so
    // they stay apart from fixed keys such as "delivery".
    if (sourceMessages.isNotEmpty()) {
        item(key = "src-label") { SectionLabel("From the chat") }
        items(sourceMessages, key = { "src-" + it.id }) { SourceMessageBubble(it) }
    }
    item(key = "lines-label") { SectionLabel("Lines", count = order.lines.size) }
    // Rows have no key, so they are identified by position. The index i is what onEditLine and
    // skuPickerLine both use.
    itemsIndexed(order.lines) { i, line ->
        val canEdit = editing.value && !locked
        Row(
            Modifier.fillMaxWidth()
                .background(if (skuPickerLine.value == i) tokens.color.saffronDim else Color.Transparent, RoundedCornerShape(tokens.radius.sm)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping an editable row sends null, which OrderDocument turns into opening the
            // picker for this index.
            TableRow(line, Modifier.weight(1f), editable = canEdit, onEdit = { onEditLine(i, null) })
            if (canEdit) {
                // Example: a 1.0 kg line goes down to 0.5, then to 0.0, and then stays at 0.0. A
                // piece line goes from 3 to 4 with +. A line at zero is kept, not removed.
                val step = if (line.unit == QtyUnit.Kg) 0.5 else 1.0
                Icon(Icons.Rounded.Remove, "Decrease quantity", Modifier.size(tokens.button.sm).squishClick {
                    onEditLine(i, line.copy(quantity = (line.quantity - step).coerceAtLeast(0.0)))
                }.padding(tokens.space.xs), tokens.color.fg)
                Icon(Icons.Rounded.Add, "Increase quantity", Modifier.size(tokens.button.sm).squishClick {
                    onEditLine(i, line.copy(quantity = line.quantity + step))
                }.padding(tokens.space.xs), tokens.color.fg)
            }
        }
    }
    // Adding does nothing in this file; onAddLine must lead the caller to pass in an order with
    // the new line.
    if (editing.value && !locked) {
        item(key = "add-line") { SquishButton(label = "Add a line", onClick = onAddLine, icon = Icons.Rounded.Add) }
    }
    item(key = "delivery") {
        Column(verticalArrangement = Arrangement.spacedBy(tokens.space.xs)) {
            SectionLabel("Delivery")
            Text(deliveryLabel, color = tokens.color.fg, style = SanchoType.heading)
            // A blank address, as when the location failed or has none, shows no address line.
            if (address.isNotBlank()) Text(address, color = tokens.color.muted, style = SanchoType.bodySm)
            // The map is hidden only when both coordinates are exactly 0.0, which is what a
            // missing location gives. A real point at 0,0 is hidden too.
            if (lat != 0.0 || lng != 0.0) {
                LocationMapLight(lat, lng, Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(tokens.radius.card)))
            }
        }
    }
}

@Composable
private fun StatusFooter(order: Order) {
    val t = tokens()
    // This footer shows only when the order is locked, so the NeedsReview case here means the
    // document was opened read-only.
    val text = when (order.status) {
        OrderStatus.NeedsReview -> "Read only"
        OrderStatus.Approved -> "Approved · ready to send"
        // Example: with a delivery note "DN12" this reads "Sent · delivery note DN12", and with
        // none it reads just "Sent".
        OrderStatus.SentToSage -> "Sent" + (order.deliveryNote?.let { " · delivery note $it" } ?: "")
        OrderStatus.Failed -> "Sending failed"
    }
    Row(Modifier.fillMaxWidth().background(t.color.surface).navigationBarsPadding().padding(t.space.lg), verticalAlignment = Alignment.CenterVertically) {
        StatusPill(order.status)
        Spacer(Modifier.width(t.space.sm))
        Text(text, color = t.color.muted, style = SanchoType.bodySm)
    }
}

@Composable
private fun SaveFooter(onSave: () -> Unit) {
    val t = tokens()
    // Set on the first tap so a second tap cannot call onSave again. It is cleared only if the
    // footer leaves composition.
    val saving = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth().background(t.color.surface).navigationBarsPadding().padding(t.space.lg)) {
        SquishButton(
            label = if (saving.value) "Saving…" else "Save changes",
            onClick = { if (!saving.value) { saving.value = true; onSave() } },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.Check,
            variant = SquishVariant.Primary,
        )
    }
}

@Composable
private fun EditFooter(onEdit: () -> Unit) {
    val t = tokens()
    Box(Modifier.fillMaxWidth().background(t.color.surface).navigationBarsPadding().padding(t.space.lg)) {
        // Here onEdit is editFooterCancelAction, which toggles editing. This footer shows only
        // while editing is off, so the tap turns it on.
        SquishButton(label = "Edit order", onClick = onEdit, modifier = Modifier.fillMaxWidth(), icon = Icons.Rounded.Edit)
    }
}

/** Euros with two decimals, e.g. 14.2 → "14.20 €". */
internal fun eur(v: Double): String = "%,.2f €".format(v)
