package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** One line of a typical basket; qty is null when the amount varies. */
@Serializable
data class BasketLineDto(
    val name: String = "",
    val qty: Double? = null,
    val unit: String = "",
)
