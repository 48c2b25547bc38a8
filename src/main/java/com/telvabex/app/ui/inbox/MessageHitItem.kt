package com.telvabex.app.ui.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.telvabex.app.data.SearchHitDto

@Composable
fun LazyItemScope.MessageHitItem(
    items: List<SearchHitDto>,
    index: Int,
    onOpen: (String, String, String) -> Unit,
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val m = items[index]
    // Memoize the click handler used by MessageHitRow; it only changes with onOpen or the hit.
    val onClick = remember(onOpen, m) { { onOpen(m.conversationId, m.contactName, m.messageId) } }
    // The hit and the memoized click handler go to MessageHitRow.
    MessageHitRow(m, onClick)
}
