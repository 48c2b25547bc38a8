package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A customer's orders, split into upcoming deliveries and past ones. */
@Serializable
data class CustomerOrdersDto(
    val upcoming: List<OrderDto> = emptyList(),
    val past: List<OrderDto> = emptyList(),
)
