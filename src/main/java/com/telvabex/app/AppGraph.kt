package com.telvabex.app

import com.telvabex.app.data.ApiClient

/** The app's shared parts, for screens that reach them directly: the API client. */
object AppGraph {
    val api = ApiClient
}
