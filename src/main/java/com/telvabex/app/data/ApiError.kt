package com.telvabex.app.data

import java.io.IOException

/** A request that failed before the backend could answer it. */
sealed class ApiError(cause: Throwable) : IOException(cause.message, cause) {
    /** The connection failed; [isOffline] when the backend could not be reached at all. */
    class Network(val isOffline: Boolean, cause: Throwable) : ApiError(cause)
}
