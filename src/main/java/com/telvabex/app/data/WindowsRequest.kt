package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The call windows to store for a customer. */
@Serializable
data class WindowsRequest(val windows: List<CallWindow>)
