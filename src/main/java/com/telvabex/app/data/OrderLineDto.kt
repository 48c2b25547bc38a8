package com.telvabex.app.data

import kotlinx.serialization.Serializable

// Field names use snake_case so they match the JSON keys directly;
// kotlinx.serialization maps by exact name.

@Serializable
data class OrderLineDto(
    val raw_text: String = "",
    val item: String = "",
    val qty: Double = 0.0,
    val unit: String = "",
    val price: Double? = null,
    val note: String = "",
    val custom: Boolean = false,
    val confidence: String = "medium",
)
