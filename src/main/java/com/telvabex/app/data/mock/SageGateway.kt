package com.telvabex.app.data.mock

/** Commits orders to Sage. */
interface SageGateway {
    /**
     * Suspends, so call from a coroutine; the outcome comes back as SageResult.
     */
    suspend fun commit(order: Order): SageResult
}
