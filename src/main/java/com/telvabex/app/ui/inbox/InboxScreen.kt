/*
 * Shows the inbox list and a message search on one screen. Conversations come from
 * InboxViewModel's state. Search runs in the composable itself through SanchoRepository and is
 * keyed on the query text. While the query has text, the hit list replaces the conversation list.
 * Otherwise the loading, empty or error, and list states are checked in that order. Both paths end
 * in onOpen, with an empty highlight for a plain conversation and the message id for a hit.
 */
package com.telvabex.app.ui.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telvabex.app.data.ConversationDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.SearchHitDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials
import com.telvabex.app.util.shortTime
import kotlinx.coroutines.delay

/**
 * The inbox: every customer conversation, newest first, and a search over all messages. A
 * conversation opens with [onOpen] (phone, name, no highlight); a search hit opens its
 * conversation at the matching message.
 */
@Composable
fun InboxScreen(onOpen: (phone: String, name: String, highlight: String) -> Unit, vm: InboxViewModel = viewModel()) {
    val t = tokens()
    val state by vm.state.collectAsState()
    // The query and hits are held with remember, so they reset when the screen leaves composition.
    var query by remember { mutableStateOf("") }
    var hits by remember { mutableStateOf<List<SearchHitDto>>(emptyList()) }
    // Each query change cancels the running block, so the 300 ms delay debounces typing: only a
    // query left unchanged for 300 ms is searched.
    LaunchedEffect(query) {
        // A blank query clears the hits at once without calling the backend.
        if (query.isBlank()) { hits = emptyList(); return@LaunchedEffect }
        delay(300)
        // The query is trimmed before searching. Any failure gives an empty list, which the UI
        // shows as "No messages match."
        hits = runCatching { SanchoRepository.getInstance().search(query.trim()).messages }.getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        Text("Inbox", Modifier.padding(t.space.lg), color = t.color.fg, style = SanchoType.title)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = t.space.lg),
            placeholder = { Text("Search messages") },
            leadingIcon = { Icon(Icons.Rounded.Search, null) },
            singleLine = true,
        )
        when {
            // The hit list wins whenever the query has text, even while the conversations are
            // still loading.
            query.isNotBlank() -> LazyColumn(Modifier.fillMaxSize()) {
                // Lazy keys must be unique, so each messageId may appear only once in a result.
                // MessageHitItem is given the whole list and an index.
                items(hits.size, key = { hits[it].messageId }) { i ->
                    MessageHitItem(hits, i) { phone, name, messageId -> onOpen(phone, name, messageId) }
                }
                // hits keeps the previous results until new ones arrive. For a first query, this
                // text shows during the 300 ms wait as well.
                if (hits.isEmpty()) item { Text("No messages match.", Modifier.padding(t.space.lg), color = t.color.muted, style = SanchoType.body) }
            }
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Loading…", color = t.color.muted, style = SanchoType.body)
            }
            // An error shows only when there are no conversations; when conversations are present
            // the list is shown and the error is not.
            state.conversations.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(state.error ?: "No conversations yet.", color = t.color.muted, style = SanchoType.body)
            }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by phone number, so each phone may appear only once. Opening a
                // row passes an empty highlight.
                items(state.conversations, key = { it.phone_number }) { c -> ConversationRow(c) { onOpen(c.phone_number, c.name, "") } }
            }
        }
    }
}

/**
 * When the name is blank, the phone number is used for both the initials avatar and the title.
 */
@Composable
private fun ConversationRow(c: ConversationDto, onClick: () -> Unit) {
    val t = tokens()
    Row(
        Modifier.fillMaxWidth().squishClick(onClick = onClick).padding(horizontal = t.space.lg, vertical = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(t.chat.avatar).clip(CircleShape).background(t.color.saffronDim), contentAlignment = Alignment.Center) {
            Text(initials(c.name.ifBlank { c.phone_number }), color = t.color.saffronText, style = SanchoType.label)
        }
        Spacer(Modifier.width(t.space.md))
        // weight(1f) gives the text column whatever width the avatar and time leave, so long text
        // is cut to one line instead of pushing the time off the row.
        Column(Modifier.weight(1f)) {
            Text(c.name.ifBlank { c.phone_number }, color = t.color.fg, style = SanchoType.heading, maxLines = 1)
            // Assistant messages are prefixed with "You: ". Blank text falls back to last_type, so
            // an assistant message with no text shows "You: " followed by its type.
            Text(
                (if (c.last_role == "assistant") "You: " else "") + c.last_text.ifBlank { c.last_type },
                color = t.color.muted, style = SanchoType.bodySm, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        Text(shortTime(c.last_at), color = t.color.faint, style = SanchoType.captionTabular)
    }
}

/** One search hit: who it is from and the matching message. */
@Composable
internal fun MessageHitRow(hit: SearchHitDto, onClick: () -> Unit) {
    val t = tokens()
    // The padding is applied after the click modifier, so the whole padded hit row is tappable.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.sm)).squishClick(onClick = onClick)
            .padding(horizontal = t.space.lg, vertical = t.space.md),
    ) {
        Text(hit.contactName, color = t.color.fg, style = SanchoType.heading)
        Text(hit.text, color = t.color.muted, style = SanchoType.bodySm, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
