package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Where a customer is; lat and lng are null until the place is resolved. */
@Serializable
data class CallLocationDto(
    val lat: Double? = null,
    val lng: Double? = null,
    val business: String = "",
    val address: String = "",
    val map_label: String = "",
)
