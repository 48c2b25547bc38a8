package com.telvabex.app.data

import kotlinx.serialization.Serializable

// The ordering pattern for one weekday: an order count and a "typical order" card.
@Serializable
data class DayCardDto(
    val weekday: Int = 0,
    val order_count: Int = 0,
    val typical_order: List<BasketLineDto> = emptyList(),
)
