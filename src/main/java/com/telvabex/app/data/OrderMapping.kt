package com.telvabex.app.data

import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.Unit
import java.time.Instant
import java.time.OffsetDateTime

// Wire -> domain mapping. Timestamps arrive as ISO-8601 strings and become epoch millis;
// unknown statuses fall back to NeedsReview.

fun OrderLineDto.toDomain(): OrderLine = OrderLine(
    id = "",
    name = item,
    qty = qty,
    unit = Unit.Ud, // the wire DTO only carries a free-text unit label
    price = price,
    confidence = when (confidence.lowercase()) {
        "high" -> Confidence.High
        "low" -> Confidence.Low
        else -> Confidence.Medium
    },
    null,
    unitLabel = unit?.ifBlank { null },
    custom = custom,
    note = note,
)

/**
 * Blank or unparseable timestamps all become 0L instead of throwing, so one bad date never fails
 * the whole order.
 */
private fun parseIsoMillis(iso: String): Long =
    iso.takeIf { it.isNotBlank() }?.let {
        // The offset form is tried first, then Instant.parse; if both fail, the result is 0L.
        runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }
            .recoverCatching { Instant.parse(it).toEpochMilli() }
            .getOrDefault(0L)
    } ?: 0L

/**
 * A missing or blank customer name falls back to the phone number. With no source message ids,
 * sourceMessageId becomes an empty string.
 */
fun OrderDto.toDomain(): Order = Order(
    id = id,
    conversationId = phone_number,
    customerName = customer_name?.takeIf { it.isNotBlank() } ?: phone_number,
    status = when (status) {
        "approved" -> OrderStatus.Approved
        "rejected", "failed" -> OrderStatus.Failed
        "sent" -> OrderStatus.SentToSage
        else -> OrderStatus.NeedsReview
    },
    lines = lines.map { it.toDomain() },
    sourceMessageId = source_message_ids.firstOrNull() ?: "",
    sourceMessageIds = source_message_ids,
    receivedAt = parseIsoMillis(created_at),
    deliveryNote = delivery_note,
    deliveryDate = delivery_date?.takeIf { it.isNotBlank() },
    stage = stage,
    deliveryNotes = note,
    fromStorefront = from_storefront,
)
