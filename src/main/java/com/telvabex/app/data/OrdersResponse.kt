package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A list of orders; a reply without orders decodes as empty. */
@Serializable
data class OrdersResponse(val orders: List<OrderDto> = emptyList())
