/*
 * Holds a tenant's billing summary for one period, with every money amount kept as whole cents in
 * Long fields.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding accepts JSON missing any key; the snake_case names
 * serve directly as JSON keys.
 */
@Serializable
data class BillingDto(
    val tenant: String = "",
    val period: String = "",
    val credit_cents: Long = 0,
    val period_gmv_cents: Long = 0,
    val period_commission_cents: Long = 0,
    val next_charge_cents: Long = 0,
    val unsnapshotted: Int = 0,
    val last_billed_period: String = "",
    val last_state: String = "",
    val last_gmv_cents: Long = 0,
    val last_commission_cents: Long = 0,
    val last_credit_debited_cents: Long = 0,
    val last_invoiced_cents: Long = 0
)
