package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The agent's headline metric and its operational stats; absent texts stay null. */
@Serializable
data class AgentMetricsDto(
    val hero_label: String? = null,
    val hero_value: String? = null,
    val hero_sub: String? = null,
    val ops: List<MetricStatDto> = emptyList(),
)
