package com.telvabex.app.ui.conversation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.data.MessageDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Text to copy for a message: its text, else its transcript, else a short snippet. */
private fun copyTextOf(m: MessageDto): String =
    m.message_text?.takeIf { it.isNotBlank() }
        ?: m.transcript?.takeIf { it.isNotBlank() }
        ?: replySnippet(m)

@Composable
private fun DayPill(label: String, elevated: Boolean = false) {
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
    return try {
        // Converting to the local zone first means a message sent late in the day elsewhere can
        // land on a different local day.
        val date = OffsetDateTime.parse(isoText).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        date.toEpochDay()
    } catch (_: Exception) {
        Long.MIN_VALUE
    }
}

/** Label for a day separator; null for today and for unparseable timestamps. */
private fun dayLabelOf(isoText: String): String? {
    val key = dayKeyOf(isoText)
    // Return before subtracting, since today minus Long.MIN_VALUE would overflow and yield a wrong
    // label.
    if (key == Long.MIN_VALUE) return null
    // Uses the system default zone, as dayKeyOf does, so both sides of the difference count days
    // in the same zone.
    val today = LocalDate.now().toEpochDay()
    val diff = today - key
    // A negative diff (a timestamp later than today) falls through to the full-date label.
    return when {
        diff == 0L -> null
        diff == 1L -> "Yesterday"
        // Locale.ENGLISH keeps weekday and month names in English to match "Yesterday", whatever
        // the device locale.
        diff in 2..6 -> LocalDate.ofEpochDay(key).format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH))
        else -> LocalDate.ofEpochDay(key).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH))
    }
}

private fun replySnippet(m: MessageDto): String {
    // Trimming sends whitespace-only text to the type label, so the result is never empty.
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
