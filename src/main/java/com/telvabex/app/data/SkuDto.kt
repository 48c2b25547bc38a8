/*
 * Holds one SKU record decoded with kotlinx.serialization, with nested customization and envelope
 * DTOs.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Property names double as the JSON keys, so the snake_case spelling must match the payload; every
 * field has a default, so absent keys decode to empty, kg, true/false or null.
 */
@Serializable
data class SkuDto(
    val id: String = "",
    val code: String = "",
    val name: String = "",
    val family: String = "",
    val base_unit: String = "kg",
    val variable_weight: Boolean = false,
    val price: Double? = null,
    val in_assortment: Boolean = true,
    val live_on_ecom: Boolean = false,
    val image_url: String? = null,
    val customizations: List<CustomizationDto> = emptyList(),
    val asap_envelope: AsapEnvelopeDto = AsapEnvelopeDto(),
    val medusa_variant_id: String? = null,
)
