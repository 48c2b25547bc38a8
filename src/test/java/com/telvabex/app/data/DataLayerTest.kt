/*
 * Calls SanchoRepository's suspend methods directly under runBlocking and checks each result
 * against what StandInBackend holds, which some tests read or alter through
 * StandInBackend.inspect. It covers sending, versioned basket acceptance, skipping list entries
 * that cannot decode, task runs and connect status, and the mapping of orders to the domain model.
 */
package com.telvabex.app.data

import com.telvabex.app.BackendRule
import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.stub.StandInBackend
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** The rules the data layer states, through SanchoRepository against the stand-in backend. */
class DataLayerTest {
    @get:Rule val backend = BackendRule()
    private val repo = SanchoRepository.getInstance()

    @Test fun sendAppendsTheMessageAndThrowsOnRefusal() = runBlocking {
        val r = repo.send("+34600111002", "Your order leaves at 8")
        assertTrue(r.ok)
        assertEquals("Your order leaves at 8", repo.messages("+34600111002").last().message_text)
        // A blank body is expected to be refused; runCatching keeps the throwable so its type can
        // be checked instead of failing the test.
        val refused = runCatching { repo.send("+34600111002", " ") }.exceptionOrNull()
        assertTrue("non-2xx must raise IOException, got $refused", refused is IOException)
    }

    @Test fun acceptBasketWithAStaleVersionKeepsTheServersBasket() = runBlocking {
        // Expected version 0 does not match the server's 1, so the call returns the server's
        // unchanged basket instead of throwing; passing that basket's version then succeeds and
        // moves the version from 1 to 2.
        val stale = repo.acceptBasket("b-1", expectedVersion = 0)
        assertEquals("submitted", stale.status)
        assertEquals(1, stale.version)
        val accepted = repo.acceptBasket("b-1", stale.version)
        assertEquals("accepted", accepted.status)
        assertEquals(2, accepted.version)
        assertEquals("accepted", repo.conversationBaskets("+34600111003").single { it.id == "b-1" }.status)
    }

    @Test fun listEndpointsSkipEntriesThatDoNotDecode() = runBlocking {
        // Appends one entry per list whose shape cannot decode: an object id, a numeric lines
        // field and a string payload. The lists below must still hold just the seeded ids, in
        // order.
        StandInBackend.inspect { s ->
            s.skus += JsonObject(mapOf("id" to JsonObject(emptyMap())))
            s.baskets += JsonObject(mapOf("id" to JsonPrimitive("b-x"), "phone_number" to JsonPrimitive("+34600111003"), "lines" to JsonPrimitive(3)))
            s.recommendations += JsonObject(mapOf("id" to JsonPrimitive("rec-x"), "status" to JsonPrimitive("open"), "payload" to JsonPrimitive("x")))
        }
        assertEquals(listOf("JAM-IB-BEL", "JAM-SERR-GR", "CHOR-IB-250", "CHOR-CULAR", "LOMO-IB-CAB", "MORC-BURG"), repo.catalogue().map { it.id })
        assertEquals(listOf("b-1"), repo.conversationBaskets("+34600111003").map { it.id })
        assertEquals(listOf("rec-1", "rec-2", "rec-3"), repo.recommendations("orders").map { it.id })
    }

    @Test fun connectStatusFallsBackWhileATaskRunThatFailsThrows() = runBlocking {
        assertTrue(runCatching { repo.runAgentTask("orders", "no.such.task") }.exceptionOrNull() is IOException)
        assertTrue(repo.runAgentTask("orders", "orders.autoaccept_patterns").status.startsWith("ok: "))
        // ApiClient.base is used by every later request, so it is saved here and restored in
        // finally even when the assertion fails.
        val base = ApiClient.base
        ApiClient.base = "http://127.0.0.1:1"
        try {
            assertTrue(runCatching { repo.connectStatus() }.isSuccess)
        } finally {
            ApiClient.base = base
        }
    }

    @Test fun ordersMapToTheDomainModel() = runBlocking {
        val orders = repo.orders().associateBy { it.id }.mapValues { it.value.toDomain() }
        val gil = orders.getValue("o-101")
        assertEquals("+34600111001", gil.customerId)
        assertEquals("m-3", gil.sourceId)
        assertEquals(OrderStatus.NeedsReview, gil.status)
        assertEquals(listOf(Confidence.High, Confidence.Low), gil.lines.map { it.confidence })
        // The total is the sum of quantity times price: 12.0 × 14.2 + 3.5 × 32.0 = 170.4 + 112.0 =
        // 282.4, checked within 0.001 to allow for floating-point rounding.
        assertEquals(12.0 * 14.2 + 3.5 * 32.0, gil.total!!, 0.001)
        assertEquals("kg", gil.lines[0].unitText)
        assertTrue(gil.receivedAtMillis > 0)
        assertEquals(OrderStatus.Approved, orders.getValue("o-102").status)
        assertEquals(OrderStatus.SentToSage, orders.getValue("o-103").status)
        assertEquals(OrderStatus.Failed, orders.getValue("o-105").status)
        // o-104's source maps to an empty string rather than null, while o-105's delivery date
        // maps to null.
        assertEquals("", orders.getValue("o-104").sourceId)
        assertNull(orders.getValue("o-105").deliveryDateIso)
    }
}
