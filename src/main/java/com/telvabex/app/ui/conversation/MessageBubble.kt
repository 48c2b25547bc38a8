/*
 * Draws conversation messages as chat bubbles. MessageRow finds the quoted message by WhatsApp id,
 * then adds the selection background, swipe-to-reply, long-press and spacing before handing
 * everything to MessageBubble. MessageBubble takes side, shape and colours from the role. It shows
 * a quote if there is one, then media by message_type, then text, then the time and ticks.
 * CardLink is the tappable label used to open the transcript, call and document cards.
 */
package com.telvabex.app.ui.conversation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import com.telvabex.app.data.MessageDto
import com.telvabex.app.ui.components.ProtectedImage
import com.telvabex.app.ui.components.QuotedReply
import com.telvabex.app.ui.components.TickState
import com.telvabex.app.ui.components.WaTicks
import com.telvabex.app.ui.components.formatMs
import com.telvabex.app.ui.components.kit.VoiceChip
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.swipeToReply
import com.telvabex.app.ui.components.waBubbleShape
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.shortTime

/**
 * One chat message as a bubble: the customer's on the left, ours on the right. Photos open
 * through [onOpenImage]; voice notes, call transcripts and documents open their card through
 * [onOpenCard]. A message that answers another shows the quoted one on top.
 */
@Composable
fun MessageBubble(
    m: MessageDto,
    onOpenCard: (MessageDto) -> Unit,
    onOpenImage: (String) -> Unit,
    customerName: String,
    modifier: Modifier = Modifier,
    showTail: Boolean = true,
    quoted: MessageDto? = null,
) {
    val t = tokens()
    val ctx = LocalContext.current
    // Only the assistant role counts as outgoing. Every other role, unknown ones included, is
    // drawn as the customer's on the left.
    val outgoing = m.role == "assistant"
    // Without the tail, a bubble gets plain rounded corners with the same radius.
    val shape = if (showTail) waBubbleShape(outgoing, t.chat.bubbleRadius) else RoundedCornerShape(t.chat.bubbleRadius)
    Row(modifier.fillMaxWidth(), horizontalArrangement = if (outgoing) Arrangement.End else Arrangement.Start) {
        // Image messages are capped at imageMaxWidth and all other types at bubbleMaxWidth.
        Surface(
            modifier = Modifier.widthIn(max = if (m.message_type == "image") t.chat.imageMaxWidth else t.chat.bubbleMaxWidth),
            shape = shape,
            color = if (outgoing) t.color.chatOutBubble else t.color.chatInBubble,
            border = BorderStroke(t.stroke.hairline, if (outgoing) t.color.chatOutBorder else t.color.chatInBorder),
        ) {
            Column(Modifier.padding(horizontal = t.space.sm, vertical = t.space.xs), verticalArrangement = Arrangement.spacedBy(t.space.xxs)) {
                // A resolved quoted message wins, using its text or else its transcript. Otherwise
                // the message's own reply_to_text is used, so a quote still shows when the
                // original is not in the loaded list.
                val replyText = quoted?.let { it.message_text ?: it.transcript } ?: m.reply_to_text
                if (!replyText.isNullOrBlank()) {
                    // Only a resolved quote can be credited to "You". A quote built from
                    // reply_to_text alone is always shown under the customer's name.
                    val author = quoted?.let { if (it.role == "assistant") "You" else customerName } ?: customerName
                    QuotedReply(author, replyText, onClick = {})
                }
                // Unknown message types draw no media and go straight to the text below.
                when (m.message_type) {
                    "image" -> m.media_urls.forEach { url ->
                        ProtectedImage(
                            ctx, listOf(url), "Photo",
                            Modifier.fillMaxWidth().heightIn(max = t.chat.imageMaxHeight).clip(RoundedCornerShape(t.radius.sm))
                                .squishClick { onOpenImage(url) },
                            ContentScale.Crop, 1024,
                        )
                    }
                    "audio" -> {
                        // duration_sec is in seconds, so 65 becomes 65000 ms and shows as "1:05".
                        // With no duration the chip gets an empty label.
                        val dur = m.transcript_meta.duration_sec?.let { formatMs((it * 1000).toLong()) }.orEmpty()
                        // The chip gets the first media URL, or null when the message has none.
                        VoiceChip(m.media_urls.firstOrNull(), dur, "", Modifier.width(t.chat.vnWidth))
                        // The transcript link appears once a transcript exists, and also while its
                        // status is still "pending".
                        if (!m.transcript.isNullOrBlank() || m.transcript_status == "pending") {
                            CardLink("Transcript ›") { onOpenCard(m) }
                        }
                    }
                    "call_transcript" -> CardLink("Call transcript ›", Icons.Rounded.Call) { onOpenCard(m) }
                    "document" -> CardLink("Document ›", Icons.Rounded.Description) { onOpenCard(m) }
                }
                // Blank message text is ignored. Only a call transcript falls back to its
                // transcript text, so other types with blank text show no body.
                val text = m.message_text?.takeIf { it.isNotBlank() }
                    ?: m.transcript?.takeIf { m.message_type == "call_transcript" }
                if (text != null) {
                    // Call transcripts are cut to three lines with an ellipsis; all other text is
                    // shown in full.
                    Text(text, color = t.color.fg, style = SanchoType.body, maxLines = if (m.message_type == "call_transcript") 3 else Int.MAX_VALUE, overflow = TextOverflow.Ellipsis)
                }
                // The time and the ticks sit together at the bubble's bottom right.
                Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                    Text(shortTime(m.created_at), color = t.color.faint, style = SanchoType.captionTabular)
                    if (outgoing) {
                        Spacer(Modifier.width(t.space.xxs))
                        // Shows delivered once the message has a WhatsApp id and sent before that;
                        // no read state is derived here.
                        WaTicks(if (m.wa_message_id != null) TickState.DELIVERED else TickState.SENT)
                    }
                }
            }
        }
    }
}

/**
 * A small saffron link row. The padding comes after the click modifier, so the padded area is part
 * of the tap target.
 */
@Composable
private fun CardLink(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector? = null, onClick: () -> Unit) {
    val t = tokens()
    Row(Modifier.clip(RoundedCornerShape(t.radius.sm)).squishClick(onClick = onClick).padding(vertical = t.space.xxs), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            // The icon has no content description; the label carries the meaning.
            Icon(icon, null, Modifier.size(t.icon.sm), tint = t.color.saffronText)
            Spacer(Modifier.width(t.space.xs))
        }
        Text(label, color = t.color.saffronText, style = SanchoType.labelSm)
    }
}

/**
 * One message in the conversation: its bubble, flush left for the customer and right for us, with
 * the tail only on the first of a run ([showTail]). Long-press selects it, a swipe right quotes it
 * in a reply, and the message it answers (found by WhatsApp id in [allMessages]) shows on top.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageRow(
    msg: MessageDto,
    next: MessageDto?,
    showTail: Boolean,
    customerName: String,
    selected: Boolean,
    onOpenCard: () -> Unit,
    onOpenImageFor: (String) -> Unit,
    allMessages: List<MessageDto>,
    onReplyTo: (MessageDto) -> Unit,
    onLongPress: () -> Unit,
) {
    val t = tokens()
    // Scans allMessages in order for the first message with the quoted WhatsApp id. With no match,
    // quoted stays null and the bubble falls back to reply_to_text.
    val quoted = msg.reply_to_wa_id?.let { id -> allMessages.firstOrNull { it.wa_message_id == id } }
    // The background comes first, so the selection tint covers the whole padded row.
    // combinedClickable needs an onClick, hence the empty one. A message followed by one of the
    // same role gets half the vertical padding, xxs/2 instead of xxs, which tightens a run.
    MessageBubble(
        m = msg,
        onOpenCard = { onOpenCard() },
        onOpenImage = onOpenImageFor,
        customerName = customerName,
        modifier = Modifier
            .background(if (selected) t.color.saffronDim else Color.Transparent)
            .swipeToReply { onReplyTo(msg) }
            .combinedClickable(onClick = {}, onLongClick = onLongPress)
            .padding(
                horizontal = t.space.sm,
                vertical = if (next != null && next.role == msg.role) t.space.xxs / 2 else t.space.xxs,
            ),
        showTail = showTail,
        quoted = quoted,
    )
}
