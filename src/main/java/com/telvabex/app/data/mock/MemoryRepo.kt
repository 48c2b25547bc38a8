package com.telvabex.app.data.mock

import kotlinx.coroutines.flow.Flow

/** The memory store. Live list, manual edit, forget. */
interface MemoryRepo {
    fun facts(): Flow<List<MemoryFact>>
    /**
     * Unlike facts(), a one-off snapshot; it won't update after edit or forget.
     */
    fun factsForCustomer(customerId: String): List<MemoryFact>

    /** Update the statement (manual edit). */
    fun edit(factId: String, statement: String)

    /** Forget the fact (remove it from memory). */
    fun forget(factId: String)
}
