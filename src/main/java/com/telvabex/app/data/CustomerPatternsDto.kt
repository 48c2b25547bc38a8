package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A customer's weekly order patterns: a card per weekday, and how much history they rest on. */
@Serializable
data class CustomerPatternsDto(
    val name: String = "",
    val insufficient: Boolean = false,
    val day_cards: List<DayCardDto> = emptyList(),
    val basis_orders: Int = 0,
    val days_observed: Int = 0,
)
