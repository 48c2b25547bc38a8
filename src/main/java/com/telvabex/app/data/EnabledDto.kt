package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** An on/off flag as the backend reports it. */
@Serializable
data class EnabledDto(val enabled: Boolean = false)
