package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Whether demo locations are seeded for customers. */
@Serializable
data class LocationSeedDto(val enabled: Boolean = false)
