/*
 * Shows one message's transcript as a full-screen card with a header, a body chosen by the
 * transcript status and data, and a bottom player bar when the message is audio or a call
 * transcript. The player bar and the utterance list both read and drive the shared VoicePlayback
 * object through its url, playing, positionMs and durationMs. Utterances with start times are
 * listed with timestamps, and the one under the playback position is highlighted. Entity text
 * found in an utterance becomes a tappable span that opens a dialog with the matching order line.
 * Plain text is passed through a small markdown renderer.
 */
package com.telvabex.app.ui.transcript

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.OrderDto
import com.telvabex.app.data.OrderLineDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.TranscriptEntity
import com.telvabex.app.ui.components.FullScreenSheet
import com.telvabex.app.ui.components.VoicePlayback
import com.telvabex.app.ui.components.kit.KitWaveform
import com.telvabex.app.ui.components.kit.WaveformSpec
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.formatMs
import com.telvabex.app.ui.components.waveformFor
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.shortTime
import kotlinx.coroutines.delay

/** Fixed width of the timestamp column beside each utterance. */
private val TIMESTAMP_GUTTER = 40.dp

/**
 * The audio URL is the first media URL, and only audio and call transcripts get one; it is null
 * when there are no media URLs, and then no player bar is shown.
 */
@Composable
fun TranscriptCardScreen(m: MessageDto, contactName: String, onClose: () -> Unit) {
    val audioUrl = if (m.message_type == "audio" || m.message_type == "call_transcript")
        m.media_urls.firstOrNull() else null
    // Leaving the screen stops playback only while the shared player still holds this URL, so
    // sound started from another screen keeps playing.
    DisposableEffect(audioUrl) { onDispose { if (VoicePlayback.url == audioUrl) VoicePlayback.stop() } }
    val t = tokens()
    FullScreenSheet(
        onClose = onClose,
        bottomBar = { audioUrl?.let { TranscriptPlayerBar(it) } },
    ) {
        TranscriptHeader(m, contactName)
        // Only "pending" and "error" replace the body with a status line; any other status value
        // renders the transcript.
        when (m.transcript_status) {
            "pending" -> Text("Transcribing…", modifier = Modifier.padding(t.space.xl),
                color = t.color.muted, style = SanchoType.body)
            "error" -> Text("Couldn't transcribe this.", modifier = Modifier.padding(t.space.xl),
                color = t.color.muted, style = SanchoType.body)
            else -> TranscriptBody(m, contactName, audioUrl)
        }
    }
}

@Composable
private fun TranscriptHeader(m: MessageDto, contactName: String) {
    val t = tokens()
    // Each known message type maps to a title and a channel label; any other type falls back to
    // the generic "Message"/"WhatsApp" pair.
    val (title, channel) = when (m.message_type) {
        "audio" -> "Voice transcript" to "WhatsApp · voice"
        "image" -> "Photo" to "WhatsApp · photo"
        "call_transcript" -> "Call transcript" to "Call"
        "document" -> "Document" to "WhatsApp · document"
        else -> "Message" to "WhatsApp"
    }
    // A blank contact name falls back to a role-based name: "You" for assistant messages and
    // "Customer" otherwise.
    val who = contactName.ifBlank { if (m.role == "assistant") "You" else "Customer" }

    Spacer(Modifier.height(t.space.md))
    Text(title, modifier = Modifier.padding(horizontal = t.space.xl), color = t.color.fg, style = SanchoType.display)
    Row(
        modifier = Modifier.padding(start = t.space.xl, end = t.space.xl, top = t.space.sm, bottom = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(who, color = t.color.muted, style = SanchoType.label)
        DotSep()
        Text("Received ${shortTime(m.created_at)}", color = t.color.muted, style = SanchoType.dataSm)
        DotSep()
        Text(channel, color = t.color.faint, style = SanchoType.dataSm)
    }
    // This empty box is the divider, a full-width strip one hairline high filled with the border
    // color.
    Box(
        modifier = Modifier.fillMaxWidth().padding(bottom = t.space.lg).height(t.stroke.hairline).background(t.color.border),
    )
}

@Composable
private fun DotSep() {
    val t = tokens()
    Text(" · ", color = t.color.faint, style = SanchoType.dataSm)
}

/**
 * When the shared player is on another URL, position and duration read as 0, so this bar shows as
 * reset with an empty waveform.
 */
@Composable
private fun TranscriptPlayerBar(audioUrl: String) {
    val t = tokens()
    val ctx = LocalContext.current
    val isThis = VoicePlayback.url == audioUrl
    val playing = VoicePlayback.playing && isThis
    val pos = if (isThis) VoicePlayback.positionMs else 0L
    val dur = if (isThis) VoicePlayback.durationMs else 0L
    // Holds the scrub fraction while a finger is on the waveform and null at other times; it takes
    // priority over the real position.
    val drag = remember { mutableStateOf<Float?>(null) }
    // The loop restarts whenever isThis or playing changes. It calls tick every 50 ms to refresh
    // the position, skips ticks while scrubbing, and reads VoicePlayback.playing directly so it
    // ends once playback stops.
    LaunchedEffect(isThis, playing) {
        while (isThis && VoicePlayback.playing) {
            if (drag.value == null) VoicePlayback.tick()
            delay(50)
        }
    }
    // For example, pos 3000 with dur 12000 gives 0.25. A zero duration gives 0 instead of dividing
    // by zero.
    val frac = drag.value ?: if (dur > 0) (pos.toFloat() / dur).coerceIn(0f, 1f) else 0f
    // The bar heights are computed once per URL, so recomposing on every tick does not rebuild
    // them.
    val bars = remember(audioUrl) { waveformFor(audioUrl) }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = t.color.elevated,
        shadowElevation = t.elevation.sticky,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding()
                .padding(horizontal = t.space.lg, vertical = t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping toggles play or pause for this URL on the shared player, which can start it
            // even while another note is loaded.
            Box(
                modifier = Modifier.size(t.button.lg).clip(CircleShape)
                    .squishClick(onClick = { VoicePlayback.toggle(ctx, audioUrl) }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    contentDescription = if (playing) "Pause" else "Play",
                    modifier = Modifier.size(t.button.lg * 0.82f),
                    tint = t.color.saffronText,
                )
            }
            Spacer(Modifier.width(t.space.md))
            // Scrub start and move only update the drag fraction. Release seeks to fraction ×
            // duration (0.5 of 20000 ms seeks to 10000 ms) and then clears the drag.
            KitWaveform(
                fractions = bars, progress = frac, playedColor = t.color.saffron, unplayedColor = t.color.faint,
                onScrubStart = { fx -> drag.value = fx },
                onScrub = { fx -> drag.value = fx },
                // Another note on the shared player is left alone: releasing starts this one.
                onScrubEnd = { fx -> if (isThis) VoicePlayback.seekTo((fx * VoicePlayback.durationMs).toLong()) else VoicePlayback.toggle(ctx, audioUrl); drag.value = null },
                modifier = Modifier.weight(1f).height(WaveformSpec.waveHeight),
                true,
            )
            Spacer(Modifier.width(t.space.md))
            // While dragging, the label shows the time under the finger (0.4 of 15000 ms shows
            // 6000 ms). Otherwise it shows the actual position.
            val shown = if (drag.value != null && dur > 0) (frac * dur).toLong() else pos
            Text("${formatMs(shown)} / ${formatMs(dur)}", color = t.color.muted, style = SanchoType.dataSm)
        }
    }
}

@Composable
private fun TranscriptBody(m: MessageDto, contactName: String, audioUrl: String? = null) {
    val t = tokens()
    val outgoing = m.role == "assistant"
    val utts = m.transcript_meta.utterances
    val entities = m.transcript_meta.entities
    // Speaker labels appear only when there are utterances and more than one speaker; a null
    // speaker count counts as one.
    val diarized = utts.isNotEmpty() && (m.transcript_meta.num_speakers ?: 1) > 1
    // Timed utterances need both an audio URL and at least one utterance with a start time; this
    // also guarantees audioUrl is non-null inside that branch.
    val seekable = audioUrl != null && utts.any { it.start != null }
    val ctx = LocalContext.current
    // -1 marks that the player is on another URL, so no utterance window can match and nothing is
    // highlighted.
    val posSec = if (VoicePlayback.url == audioUrl) VoicePlayback.positionMs / 1000.0 else -1.0
    // The speaker at index 0 is the message's own side, so the names swap for outgoing messages.
    val primary = if (outgoing) "You" else contactName.ifBlank { "Customer" }
    val secondary = if (outgoing) contactName.ifBlank { "Customer" } else "You"

    var order by remember { mutableStateOf<OrderDto?>(null) }
    // Reloads when the message id changes and takes the first order whose source message ids
    // include this message.
    LaunchedEffect(m.id) {
        try {
            order = SanchoRepository.instance.orders().firstOrNull { m.id in it.source_message_ids }
        } catch (e: Exception) {
            // The linked order stays unknown when loading fails.
        }
    }
    // A non-null entity opens the provenance dialog, and dismissing it resets this to null.
    var tapped by remember { mutableStateOf<TranscriptEntity?>(null) }

    Column(modifier = Modifier.padding(horizontal = t.space.xl, vertical = t.space.xxs)) {
        when {
            // activeIdx is the last utterance whose window contains posSec, or -1 if none does.
            // For example, at posSec 5.2 an utterance starting at 3.0 with no end covers 3.0–7.0
            // and is active. indexOfLast makes the later utterance win when windows overlap.
            seekable -> {
                // Utterances without an end are treated as lasting four seconds.
                val activeIdx = utts.indexOfLast { posSec >= 0 && it.start != null && posSec >= it.start!! && posSec < (it.end ?: (it.start!! + 4.0)) }
                // A label is drawn before every utterance, even when the speaker repeats; only the
                // first gets the smaller top gap.
                utts.forEachIndexed { i, u ->
                    if (diarized) SpeakerLabel(speakerName(primary, secondary, u.speaker), speakerDot(u.speaker), if (i == 0) t.space.xxs else t.space.lg)
                    val start = u.start
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        // Start times are in seconds and are converted to milliseconds for
                        // formatMs. A missing start leaves the gutter blank, which keeps the text
                        // aligned.
                        Text(
                            start?.let { formatMs((it * 1000).toLong()) } ?: "", modifier = Modifier.width(TIMESTAMP_GUTTER).padding(top = t.space.xs),
                            color = t.color.faint, style = SanchoType.captionTabular,
                        )
                        // Tapping outside an entity plays from this utterance's start; utterances
                        // without a start ignore the tap.
                        EntityText(
                            text = u.text, entities = entities,
                            modifier = Modifier.weight(1f).clip(RoundedCornerShape(t.radius.base))
                                .background(if (activeIdx == i) t.color.saffronDim else Color.Transparent)
                                .padding(top = t.space.xxs2, end = t.space.sm, bottom = t.space.xxs2),
                            onSeek = { if (start != null) VoicePlayback.playFromMs(ctx, audioUrl!!, (start * 1000).toLong()) },
                            onEntityTap = { tapped = it },
                        )
                    }
                }
            }
            // An audio transcript with no timed utterances is shown as one block under the primary
            // speaker, and tapping it does not seek.
            m.message_type == "audio" || m.message_type == "call_transcript" -> {
                SpeakerLabel(primary, speakerDot(0), t.space.xxs)
                EntityText(
                    text = stripSpeakerTags(m.transcript ?: ""), entities = entities,
                    modifier = Modifier.fillMaxWidth().padding(start = t.space.lg),
                    onSeek = {}, onEntityTap = { tapped = it },
                )
            }
            else -> Text(renderDoc(stripSpeakerTags(m.transcript ?: "")), color = t.color.fg, style = SanchoType.body)
        }
        Spacer(Modifier.height(t.space.md))
    }
    tapped?.let { e -> ProvenanceDialog(e, order) { tapped = null } }
}

/**
 * Indices past 1 are shown one-based, so index 2 becomes "Speaker 3".
 */
private fun speakerName(primary: String, secondary: String, idx: Int) = when (idx) { 0 -> primary; 1 -> secondary; else -> "Speaker ${idx + 1}" }

/**
 * Every case-insensitive occurrence of each entity's trimmed text is styled and tagged with an
 * "ent" annotation holding category|order_line_index|needle. A tap on an annotation is decoded
 * back into an entity; any other tap calls onSeek.
 */
@Composable
private fun EntityText(text: String, entities: List<TranscriptEntity>, modifier: Modifier, onSeek: () -> Unit, onEntityTap: (TranscriptEntity) -> Unit) {
    val t = tokens()
    val b = AnnotatedString.Builder()
    b.append(text)
    for (e in entities) {
        val needle = e.text.trim()
        // An empty needle would match at the same index forever, because the next search would
        // start where it began.
        if (needle.isEmpty()) continue
        var idx = text.indexOf(needle, ignoreCase = true)
        while (idx >= 0) {
            // The colors depend only on the category: "fecha" and "cliente" have their own pair,
            // and every other category uses green.
            val (bg, fg) = when (e.category) {
                "fecha" -> t.color.saffronDim to t.color.saffronText
                "cliente" -> t.color.surface2 to t.color.fg
                else -> t.color.greenDim to t.color.greenText
            }
            b.addStyle(SpanStyle(color = fg, background = bg, textDecoration = TextDecoration.Underline), idx, idx + needle.length)
            b.addStringAnnotation("ent", "${e.category}|${e.order_line_index}|$needle", idx, idx + needle.length)
            // The search resumes after the end of the match, so occurrences of one entity never
            // overlap, though spans from different entities can.
            idx = text.indexOf(needle, idx + needle.length, ignoreCase = true)
        }
    }
    val annotated = b.toAnnotatedString()
    ClickableText(text = annotated, modifier = modifier, style = SanchoType.body.copy(color = t.color.fg), onClick = { offset ->
        val hit = annotated.getStringAnnotations("ent", offset, offset).firstOrNull()
        if (hit != null) {
            // The fields are restored from the annotation by position, and missing parts default
            // to an empty text, the "producto" category and line index 0.
            val p = hit.item.split("|")
            onEntityTap(TranscriptEntity(text = p.getOrElse(2) { "" }, category = p.getOrElse(0) { "producto" }, order_line_index = p.getOrElse(1) { "0" }.toIntOrNull() ?: 0))
        } else onSeek()
    })
}

@Composable
private fun ProvenanceDialog(e: TranscriptEntity, order: OrderDto?, onDismiss: () -> Unit) {
    val t = tokens()
    val label = when (e.category) { "cantidad" -> "Quantity"; "fecha" -> "Delivery"; "cliente" -> "Customer"; else -> "Product" }
    // Null when there is no linked order or the index is out of range; the dialog then shows the
    // entity text.
    val line: OrderLineDto? = order?.lines?.getOrNull(e.order_line_index)
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(t.radius.card), color = t.color.elevated, shadowElevation = t.elevation.sheet) {
            Column(modifier = Modifier.width(300.dp).padding(horizontal = t.space.lg, vertical = t.space.md)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(label, modifier = Modifier.weight(1f), color = t.color.fg, style = SanchoType.title)
                    Box(modifier = Modifier.clip(RoundedCornerShape(t.radius.pill)).background(t.color.greenDim).padding(horizontal = t.space.sm, vertical = t.space.xxs)) {
                        Text("From the dialogue", color = t.color.greenText, style = SanchoType.caption)
                    }
                }
                Spacer(Modifier.height(t.space.sm))
                Text(line?.raw_text ?: e.text, color = t.color.fg, style = SanchoType.displayXl)
            }
        }
    }
}

@Composable
private fun SpeakerLabel(name: String, dot: Color, top: Dp) {
    val t = tokens()
    Row(modifier = Modifier.padding(top = top, bottom = t.space.xs), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(t.space.sm).clip(CircleShape).background(dot))
        Spacer(Modifier.width(t.space.sm))
        Text(name, color = t.color.fg, style = SanchoType.label)
    }
}

@Composable
private fun speakerDot(idx: Int): Color { val t = tokens(); return when (idx) { 0 -> t.color.greenText; 1 -> t.color.saffronText; else -> t.color.muted } }

/**
 * Removes "Speaker N:" prefixes at the start of any line, ignoring case, then trims. For example,
 * "speaker 1: hola" becomes "hola".
 */
private fun stripSpeakerTags(text: String): String = text.replace(Regex("(?im)^\\s*speaker\\s*\\d+\\s*:\\s*"), "").trim()

/**
 * Double markers are listed before the single asterisk, so "**x**" is read as bold, not as italic
 * around "*x*". Groups 1–2 are bold, 3 is italic and 4 is code.
 */
private val MD_INLINE = Regex("\\*\\*(.+?)\\*\\*|__(.+?)__|\\*(.+?)\\*|`(.+?)`")
/**
 * A line of three or more -, * or _ characters, with nothing else but spaces.
 */
private val MD_RULE = Regex("^\\s*[-*_]{3,}\\s*$")
private val MD_HEADING = Regex("^(#{1,6})\\s+(.*)$")
private val MD_BULLET = Regex("^\\s*[-*•]\\s+(.*)$")

/**
 * Works line by line after converting CRLF to LF. Rules become empty lines, headings lose their
 * hashes and become semibold, bullets get a "•" prefix, and inline markers are replaced by styled
 * text.
 */
@Composable
private fun renderDoc(src: String): AnnotatedString {
    val b = AnnotatedString.Builder()
    val t = tokens()
    val lines = src.replace("\r\n", "\n").trim().split("\n")
    lines.forEachIndexed { i, raw ->
        var line = raw
        // A rule adds only the line break, so it renders as an empty line; like every line, the
        // last one gets no trailing break.
        if (MD_RULE.matches(line)) { if (i < lines.size - 1) b.append("\n"); return@forEachIndexed }
        var isHeading = false
        // The bullet pattern runs on the heading's remaining text, so "# - item" becomes a bold
        // bullet.
        MD_HEADING.find(line)?.let { line = it.groupValues[2]; isHeading = true }
        MD_BULLET.find(line)?.let { line = "•  " + it.groupValues[1] }
        val start = b.length
        var cursor = 0
        // Text between matches is copied as it is, and each match is appended without its markers.
        // For example, "a **b** c" becomes "a b c" with b in semibold.
        for (mt in MD_INLINE.findAll(line)) {
            b.append(line.substring(cursor, mt.range.first))
            val bold = mt.groupValues[1].ifEmpty { mt.groupValues[2] }
            val ital = mt.groupValues[3]
            val code = mt.groupValues[4]
            when {
                bold.isNotEmpty() -> b.withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(bold) }
                ital.isNotEmpty() -> b.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(ital) }
                code.isNotEmpty() -> b.withStyle(SpanStyle(fontWeight = FontWeight.Medium, background = t.color.highlight)) { append(code) }
                else -> b.append(mt.value)
            }
            cursor = mt.range.last + 1
        }
        if (cursor < line.length) b.append(line.substring(cursor))
        // The heading style covers everything this line appended, inline spans included.
        if (isHeading) b.addStyle(SpanStyle(fontWeight = FontWeight.SemiBold), start, b.length)
        if (i < lines.size - 1) b.append("\n")
    }
    return b.toAnnotatedString()
}
