package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes.
 */
@Serializable
data class CallOrderLineDto(
    val sku_id: String? = null,
    val name: String = "",
    val qty: Double? = null,
    val unit: String = "",
    val price: Double? = null,
    /** Per-line status, "clean" by default. */
    val attention: String = "clean",
    /** Per-line extra guidance. */
    val keep_in_mind: String = "",
)
