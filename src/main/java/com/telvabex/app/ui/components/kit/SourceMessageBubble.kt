/*
 * Renders customer-sent messages in two layouts: a compact chat bubble and an enlarged spotlight
 * card for a lead's detail view. Both hand each message to SourceBody, which chooses between a
 * voice chip with a collapsible transcript and a text row with a timestamp. A large flag switches
 * text styles and is passed on to VoiceChip. All colors, spacing, radii and elevations come from
 * tokens(). Transcript visibility is local per-message state that starts hidden.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telvabex.app.data.MessageDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials
import com.telvabex.app.util.shortTime

/**
 * The source-chat message style: a neutral surface, text + time, voice note
 * via VoiceChip, transcripts hidden by default.
 */
@Composable
fun SourceMessageBubble(m: MessageDto, modifier: Modifier = Modifier) {
    val t = tokens()
    // The Surface takes 90% of the row and the weighted Spacer below fills the rest, so the
    // inbound bubble sits at the start edge.
    Row(modifier = modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.9f),
            // Source (customer) = inbound → firm top-left corner, neutral surface.
            shape = RoundedCornerShape(topStart = t.radius.sm, topEnd = t.radius.card, bottomStart = t.radius.card, bottomEnd = t.radius.card),
            color = t.color.chatInBubble,
            tonalElevation = 0.dp,
            shadowElevation = t.elevation.hairline,
            border = BorderStroke(t.stroke.hairline, t.color.chatInBorder),
        ) {
            Column(
                modifier = Modifier.padding(horizontal = t.space.sm, vertical = t.space.xs),
                verticalArrangement = Arrangement.spacedBy(t.space.xxs),
            ) {
                // SourceBody emits its children straight into this Column, so the xxs spacing also
                // falls between a voice chip and its transcript toggle.
                SourceBody(m, large = false)
            }
        }
        // Weighted children are measured after the unweighted ones, so this spacer only gets the
        // width the 0.9-fraction bubble leaves over.
        Spacer(Modifier.weight(1f))
    }
}

/**
 * The lead-detail "Brief source" module: the customer and the enlarged
 * source messages (voice playable) in one elevated surface.
 */
@Composable
fun BriefSourceSpotlight(
    customerName: String,
    messages: List<MessageDto>,
    onOpenChat: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // The whole card opens the chat. The clip comes before squishClick so anything squishClick
    // draws stays inside the rounded corners.
    Surface(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.card)).squishClick(onClick = onOpenChat),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.elevated,
        tonalElevation = 0.dp,
        shadowElevation = t.elevation.card,
        border = BorderStroke(t.stroke.hairline, t.color.border),
    ) {
        Column(modifier = Modifier.padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Circular avatar showing initials derived from customerName.
                Box(
                    modifier = Modifier.size(t.button.md).clip(CircleShape).background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(initials(customerName), color = t.color.saffronText, style = SanchoType.labelSm)
                }
                Spacer(Modifier.width(t.space.sm))
                // Taking the leftover width with ellipsis keeps the Full chat pill visible even
                // when the name is long.
                Text(
                    text = customerName,
                    modifier = Modifier.weight(1f),
                    color = t.color.fg,
                    style = SanchoType.heading,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The pill runs the same onOpenChat as the surrounding card, so both give the same
                // result.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(t.radius.pill))
                        .border(BorderStroke(t.stroke.hairline, t.color.borderStrong), RoundedCornerShape(t.radius.pill))
                        .squishClick(onClick = onOpenChat)
                        .padding(horizontal = t.space.sm, vertical = t.space.xxs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Rounded.ChatBubbleOutline, contentDescription = "Full chat", modifier = Modifier.size(t.icon.sm), tint = t.color.fg)
                    Spacer(Modifier.width(t.space.xs))
                    Text("Full chat", color = t.color.fg, style = SanchoType.labelSm)
                }
            }
            // Source messages — enlarged, readable, voice note playable.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(t.space.sm),
            ) {
                // Messages render in list order. An empty list leaves an empty column. Each child
                // SourceBody emits, including its own spacer, gets sm spacing here.
                messages.forEach { SourceBody(it, large = true) }
            }
        }
    }
}

@Composable
private fun SourceBody(m: MessageDto, large: Boolean) {
    val t = tokens()
    // Keyed on m.id, so the transcript collapses again whenever this slot shows a different
    // message.
    var showTranscript by remember(m.id) { mutableStateOf(false) }
    // Only the first media URL is used. Any others are ignored.
    val audioUrl = m.media_urls.firstOrNull()
    // An audio message with no media URL falls through to the text branch, which can still show
    // its transcript.
    if (m.message_type == "audio" && audioUrl != null) {
        val dur = m.transcript_meta.duration_sec
        // A missing duration yields an empty string rather than 0:00.
        val duration = dur?.let { fmt(it) } ?: ""
        VoiceChip(audioUrl, duration, shortTime(m.created_at), large = large)
        // Strips a leading speaker label only at the very start: "  Speaker 2: hi " becomes "hi"
        // after trim. Later labels stay.
        val tx = m.transcript?.replaceFirst(Regex("^\\s*Speaker \\d+:\\s*"), "")?.trim()
        if (!tx.isNullOrBlank()) {
            Spacer(Modifier.size(t.space.xs))
            // Tapping toggles between the placeholder link and the full transcript, and the color
            // switches with it.
            Text(
                text = if (showTranscript) tx else "Transcription ›",
                modifier = Modifier
                    .clip(RoundedCornerShape(t.radius.sm))
                    .squishClick { showTranscript = !showTranscript }
                    .padding(vertical = t.space.xxs),
                color = if (showTranscript) t.color.fg else t.color.saffronText,
                style = if (large) SanchoType.bodySm else SanchoType.labelSm,
            )
        }
    } else {
        // Fallback chain: non-blank text, then the stripped transcript (not trimmed here, unlike
        // the audio branch), then a type label such as "Photo" for an image, then an empty string.
        val text = m.message_text?.takeIf { it.isNotBlank() }
            ?: m.transcript?.replaceFirst(Regex("^\\s*Speaker \\d+:\\s*"), "")?.takeIf { it.isNotBlank() }
            ?: when (m.message_type) { "image" -> "Photo"; "document" -> "Document"; else -> "" }
        Row(verticalAlignment = Alignment.Bottom) {
            // weight with fill = false lets long text shrink so the timestamp stays visible, while
            // short text keeps its natural width.
            Text(text, modifier = Modifier.weight(1f, fill = false), color = t.color.fg, style = if (large) SanchoType.body else SanchoType.bodySm)
            Spacer(Modifier.width(t.space.sm))
            Text(shortTime(m.created_at), color = t.color.faint, style = SanchoType.captionTabular)
        }
    }
}

// Formats seconds as m:ss.
private fun fmt(sec: Double): String {
    // toInt truncates fractions: 125.9 becomes 125, which gives "2:05". Minutes are never rolled
    // into hours, so 3700 gives "61:40".
    val s = sec.toInt()
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}
