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
    productId = "",
    productName = item,
    quantity = qty,
    unit = Unit.Ud, // the wire DTO only carries a free-text unit label
    pricePerUnit = price,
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
    iso.takeIf { it.isNotBlank() }?.let { s ->
        // The offset form is tried first, then Instant.parse; if both fail, the result is 0L.
        runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
            .recoverCatching { Instant.parse(s).toEpochMilli() }
            .getOrDefault(0L)
    } ?: 0L

/**
 * A missing or blank customer name falls back to the phone number. With no source message ids,
 * sourceId becomes an empty string.
 */
fun OrderDto.toDomain(): Order = Order(
    id = id,
    customerId = phone_number,
    customerName = customer_name?.takeIf { it.isNotBlank() } ?: phone_number,
    status = when (status) {
        "approved" -> OrderStatus.Approved
        "rejected", "failed" -> OrderStatus.Failed
        "sent" -> OrderStatus.SentToSage
        else -> OrderStatus.NeedsReview
    },
    lines = lines.map { it.toDomain() },
    sourceId = source_message_ids.firstOrNull() ?: "",
    sourceIds = source_message_ids,
    receivedAtMillis = parseIsoMillis(created_at),
    deliveryNote = delivery_note,
    deliveryDateIso = delivery_date?.takeIf { it.isNotBlank() },
    stage = stage,
    note = note,
    fromStorefront = from_storefront,
)
