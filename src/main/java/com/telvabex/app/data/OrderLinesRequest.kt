/*
 * Serializable wrapper holding a list of order line DTOs under one lines field.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderLinesRequest(val lines: List<OrderLineDto>)
