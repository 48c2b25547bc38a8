/*
 * Holds one order record for kotlinx serialization; every field except id has a default, so
 * decoding accepts input that omits it.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the snake_case property names; a missing status becomes needs_review, and
 * the three nullable fields become null.
 */
@Serializable
data class OrderDto(
    val id: String,
    val phone_number: String = "",
    val customer_name: String = "",
    val source_message_ids: List<String> = emptyList(),
    val status: String = "needs_review",
    val lines: List<OrderLineDto> = emptyList(),
    val note: String = "",
    val created_at: String = "",
    val updated_at: String = "",
    val dispatched_at: String? = null,
    val delivery_note: String? = null,
    val delivery_date: String? = null,
    val recurring: Boolean = false,
    val recurring_label: String = "",
    val stage: String = "",
    val from_storefront: Boolean = false
)
