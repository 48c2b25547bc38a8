package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Lifetime figures of a customer; first_seen is an ISO date or null. */
@Serializable
data class ProfileStatsDto(
    val order_count: Int = 0,
    val lifetime_value: Double = 0.0,
    val first_seen: String? = null,
)
