package com.telvabex.app.ui.conversation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telvabex.app.data.BasketRequestDto
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.mock.Order

// Read and write accessors for the conversation screen's state cells (open
// message, image index, overflow and panel visibility flags, orders, baskets,
// jump request, card height and the working order).
private fun readConvState(s: State<ConvState>) = s.value

/**
 * Reading .value inside a composable or snapshot-observing scope subscribes that scope, so later
 * writes through the matching writer recompose it.
 */
private fun readOpenMsg(openMsg: MutableState<MessageDto?>) = openMsg.value
/**
 * Assigning .value is what notifies readers; changing a held object in place is not seen.
 */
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
/**
 * Replaces the whole list; an update has to pass a new list here to reach observers.
 */
private fun writeOrders(orders: MutableState<List<Order>>, value: List<Order>) {
    orders.value = value
}

private fun readBaskets(baskets: MutableState<List<BasketRequestDto>>) = baskets.value
/**
 * Same as orders: only a new list assigned here is observed.
 */
private fun writeBaskets(baskets: MutableState<List<BasketRequestDto>>, value: List<BasketRequestDto>) {
    baskets.value = value
}

/**
 * The Order and its Boolean are stored and cleared together, so the flag can never be set without
 * an Order; null clears both.
 */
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

/**
 * Read-only here: this is a State, not a MutableState, so no writer exists beside it.
 */
private fun readStickyLabel(stickyLabel: State<String>) = stickyLabel.value

private fun readWorking(working: MutableState<Order?>) = working.value
private fun writeWorking(working: MutableState<Order?>, value: Order?) {
    working.value = value
}
