package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Shop-payments connection status; the app only carries it. */
@Serializable
class ConnectStatusDto
