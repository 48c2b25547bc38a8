package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Reply to storing call windows; the app only carries it. */
@Serializable
class WindowsResponse
