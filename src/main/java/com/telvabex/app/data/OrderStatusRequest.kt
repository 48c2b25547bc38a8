/*
 * Serializable payload carrying one status as a free string, with no value check.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderStatusRequest(val status: String)
