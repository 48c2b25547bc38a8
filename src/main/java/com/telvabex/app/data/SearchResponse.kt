package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Search results: the matching messages, best first. */
@Serializable
data class SearchResponse(val messages: List<SearchHitDto> = emptyList())
