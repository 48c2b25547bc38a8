package com.telvabex.app.util

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val HM = DateTimeFormatter.ofPattern("HH:mm")

/** ISO offset date-time → "HH:mm" in the device's local timezone; "" if it can't be parsed. */
fun shortTime(iso: String): String = try {
    OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).format(HM)
} catch (e: Exception) {
    ""
}

/** Initials for an avatar: first char of the first two words, or the first two chars of a single word. */
fun initials(name: String): String {
    // Repeated separators leave blank entries, which are dropped.
    val parts = name.trim().split(" ", "\u00b7", ",").filter { it.isNotBlank() }
    return when {
        parts.isEmpty() -> "#"
        parts.size == 1 -> parts[0].take(2).uppercase(Locale.ROOT)
        else -> (parts[0].take(1) + parts[1].take(1)).uppercase(Locale.ROOT)
    }
}

/** E.164 → readable "+CC NNN NNN ..." (1-digit country code when it starts with 1, else 2 digits). */
fun formatPhone(raw: String): String {
    val s = raw.trim()
    // Input without a leading "+" or with fewer than 7 digits is returned as given, untrimmed.
    if (!s.startsWith("+")) return raw
    val digits = s.drop(1).filter { it.isDigit() }
    if (digits.length < 7) return raw
    // One digit after 1, else two: "+14155550123" gives "+1 415 555 012 3".
    val ccLen = if (digits.startsWith("1")) 1 else 2
    val cc = digits.take(ccLen)
    val rest = digits.drop(ccLen)
    return "+" + cc + " " + rest.chunked(3).joinToString(" ")
}
