package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A customer cart request. */
@Serializable
data class BasketRequestDto(
    val id: String = "",
    val phone_number: String = "",
    val customer_name: String = "",
    val lines: List<BasketLineWidgetDto> = emptyList(),
    val custom_note: String = "",
    val total: Double? = null,
    val status: String = "submitted",
    val pay_link: String = "",
    val version: Int? = null,
    val created_at: String = ""
)
