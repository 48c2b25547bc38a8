package com.telvabex.app.data.mock

import java.time.LocalDate

/** True when the order's delivery date is in the past or, without a date, it was already sent to Sage. */
val Order.isPast: Boolean
    get() { return when (status) {
        // Other statuses compare ISO date strings, which sort like dates, so a delivery dated
        // today is not past.
        OrderStatus.NeedsReview -> false   // un borrador sin revisar no es un pedido pasado
        else -> (deliveryDateIso ?: return status == OrderStatus.SentToSage)
            .compareTo(LocalDate.now().toString()) < 0
    } }

/**
 * Customization text: a per-line customization note wins over the order note;
 * the "Pedido web" prefix is stripped from the order note.
 */
val Order.customizationText: String
    get() {
        // Only the first custom line with a note counts.
        val lineNote = lines.firstOrNull { it.custom && it.note.isNotBlank() }?.note
        if (!lineNote.isNullOrBlank()) return lineNote.trim()
        // Longer prefixes go first: stripping "Pedido web" first would leave " —" behind.
        return note
            .removePrefix("Pedido web —")
            .removePrefix("Pedido web.")
            .removePrefix("Pedido web")
            .trim()
    }

/** True when the order has a custom line or a non-blank customization text. */
val Order.hasCustomization: Boolean
    get() = lines.any { it.custom } || customizationText.isNotBlank()
