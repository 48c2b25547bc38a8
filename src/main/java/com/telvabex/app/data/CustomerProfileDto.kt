/*
 * Declares a serializable customer profile record whose snake_case property names serve directly
 * as serialized keys, with nested product, basket, media, day-card, stats and location records.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any key missing from the input, leaving
 * cadence_days and updated_at null.
 */
@Serializable
data class CustomerProfileDto(
    val phone_number: String = "",
    val display_name: String = "",
    val typical_days: List<Int> = emptyList(),
    val cadence_days: Double? = null,
    val streak_weeks: Int = 0,
    val top_products: List<TopProductDto> = emptyList(),
    val typical_basket: List<BasketLineDto> = emptyList(),
    val usual_personalisations: List<String> = emptyList(),
    val phone_numbers: List<String> = emptyList(),
    val shared_media_refs: List<SharedMediaDto> = emptyList(),
    val autopilot: Boolean = false,
    val narrative: String = "",
    val days: Map<String, DayCardDto> = emptyMap(),
    val stats: ProfileStatsDto = ProfileStatsDto(),
    val location: CallLocationDto = CallLocationDto(),
    val updated_at: String? = null,
)
