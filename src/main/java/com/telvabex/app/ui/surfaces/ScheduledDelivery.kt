/*
 * One delivery entry whose time and weight are preformatted display text.
 */
package com.telvabex.app.ui.surfaces

data class ScheduledDelivery(
    val customer: String,
    val time: String,
    val weight: String,
    val note: String,
)
