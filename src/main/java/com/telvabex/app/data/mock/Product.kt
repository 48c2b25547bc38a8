package com.telvabex.app.data.mock

/** A product in the shop's catalogue. */
data class Product(
    val id: String,
    val name: String,
    val unit: Unit,
    /** The default price per unit. */
    val pricePerUnit: Double,
    /** Other names this product may be referred to by. */
    val aliases: List<String> = emptyList(),
)
