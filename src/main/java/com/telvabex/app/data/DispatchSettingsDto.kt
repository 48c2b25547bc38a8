package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** How the orders agent talks and sends its Excel queue. */
@Serializable
data class DispatchSettingsDto(
    val mode: String = "each_order",
    val every_n: Int = 5,
    val scheduled_time: String = "",
    val recipient_email: String = "",
    val filename_prefix: String = "",
    val filename_date_pattern: String = "yyyy-MM-dd",
    val vibe: String = "warm",
    val house_style: String = "",
    val default_columns: List<ExcelColumnDto> = emptyList(),
)
