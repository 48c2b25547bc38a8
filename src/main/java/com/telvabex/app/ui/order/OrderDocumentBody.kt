package com.telvabex.app.ui.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.ui.theme.SanchoTokens

import kotlinx.coroutines.CoroutineScope

/**
 * Lays out the order document: a drag grabber, the header, one scrolling list, then a footer
 * picked from the lock and edit state.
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
    // fillMaxSize lets the weighted list take whatever height the header and footer leave, so the
    // footer stays at the bottom.
    Column(Modifier.fillMaxSize()) {
        Grabber()
        // Closing goes through closeDocumentAction with scope and shown instead of calling onClose
        // directly.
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
            // The list receives the same locked and editing state that picks the footer below.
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
            // locked is tested first, so a locked order shows StatusFooter even while editing is
            // true.
            locked -> StatusFooter(order)
            // Saving reuses the close path; the cancel action below is remembered per editing
            // state rather than rebuilt on every recomposition.
            editing.value -> SaveFooter(saveAndCloseAction(onSave, scope, shown, onClose))
            else -> EditFooter(remember(editing) { editFooterCancelAction(editing) })
        }
    }
}
