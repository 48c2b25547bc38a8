package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** One line of a customer's basket request. */
@Serializable
data class BasketLineWidgetDto(
    val item: String = "",
    val qty: Double = 0.0,
    val unit: String = "",
    val custom: Boolean = false,
)
