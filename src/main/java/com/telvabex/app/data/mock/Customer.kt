package com.telvabex.app.data.mock

import java.time.Year

/**
 * A customer of the shop: a regular since [since] (a year), ordering every [cadenceDays] days,
 * with [lifetimeEur] spent so far.
 */
data class Customer(
    val id: String,
    val name: String,
    val town: String,
    val phone: String,
    val since: Int,
    val cadenceDays: Int,
    val streakWeeks: Int,
    val topProductId: String,
    val lifetimeEur: Double,
) {
    /** Lifetime spend over the orders the cadence implies since the customer's first year. */
    val avgOrderEur: Double
        get() = lifetimeEur / ((Year.now().value - since) * 365 / cadenceDays).coerceAtLeast(1)
}
