/*
 * Holds the app's sample orders, ingest items and memory facts in three MutableStateFlows, each
 * filled once from a seed function that is timed against a fixed reference instant. Every mutator
 * builds a new list and assigns it, so anything collecting orders(), items() or facts() sees each
 * change as a new emission. The catalogue and customer lists never change. The graph queries
 * derive entities and edges from those lists plus the current order snapshot. commit() writes its
 * result back through setStatus, so the simulated send shows up in the same order flow the screens
 * observe.
 */
package com.telvabex.app.data.mock

import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The in-memory world the whole app runs on:
 *  - an order stream (four awaiting review, two of them with flagged lines, one approved, one sent),
 *  - an ingest inbox with five voice notes and one photo,
 *  - a small knowledge graph,
 *  - memory facts per customer,
 *  - a SageGateway that "syncs" with a short delay.
 *
 * One object, many gateway views: the seam is in the interfaces, not the data.
 */
object MockData : SageGateway, OrderRepo, IngestSource, MemoryRepo, EntityGraph {

    // Fixed reference instant the seed timestamps are based on.
    // 2024-06-10T06:13:20Z ≈ 08:13 Madrid.
    private const val NOW = 1_718_000_000_000L
    /**
     * Milliseconds in an hour (60 × 60 × 1000). Seed timestamps subtract multiples of it from NOW;
     * for example, NOW - 5 * HOUR is 18,000,000 ms earlier.
     */
    private const val HOUR = 3_600_000L
    /**
     * 86,400,000 ms. NOW - DAY puts the sent order and its voice note exactly one day before the
     * reference instant.
     */
    private const val DAY = 24 * HOUR

    // ── Catalogue ───────────────────────────────────────────────────────────

    private val catalogue = listOf(
        Product("JAM-IB-BEL", "Acorn-fed Iberian ham",      Unit.Kg, 89.50, listOf("the Iberian", "acorn-fed ham", "pata negra")),
        Product("JAM-SERR-GR","Serrano ham grand reserve",  Unit.Kg, 18.90, listOf("serrano", "the usual one")),
        Product("CHOR-IB-250","Iberian chorizo (string)",   Unit.Kg, 14.20, listOf("chorizo", "the spicy one", "string chorizo")),
        Product("CHOR-CULAR", "Premium cular chorizo",      Unit.Kg, 16.80, listOf("cular", "thick chorizo")),
        Product("LOMO-IB-CAB","Grain-fed Iberian loin",     Unit.Kg, 32.00, listOf("loin", "loin fillet")),
        Product("SALCH-IB",   "Iberian salchichón",         Unit.Kg, 19.40, listOf("salchichón", "the good salchichón")),
        Product("MORC-BURG",  "Burgos blood sausage",       Unit.Ud,  2.30, listOf("blood sausage", "rice blood sausage")),
        Product("FUET-EXTRA", "Premium fuet (bundle)",      Unit.Ud,  3.10, listOf("fuet", "the fuet")),
    )

    /**
     * These ids are what orders and memory facts use as customerId, and what customer(), entity()
     * and edgesFrom() match against. Each entry's topProductId becomes the target of an "always
     * buys" edge, which entity() resolves only if it is a catalogue id.
     */
    private val customersList = listOf(
        Customer("cust-gil",      "Gil Butchers",       "Alcalá de Henares", "+34 900 000 001", 2017,  7, 23, "CHOR-IB-250", 48_320.0),
        Customer("cust-ruiz",     "Ruiz Butchers",      "Getafe",            "+34 900 000 002", 2019, 10, 11, "JAM-SERR-GR", 27_910.0),
        Customer("cust-moreno",   "Moreno Cured Meats", "Móstoles",          "+34 900 000 003", 2015,  5, 41, "LOMO-IB-CAB", 71_540.0),
        Customer("cust-sanjose",  "San José Tavern",    "Aranjuez",          "+34 900 000 004", 2021, 14,  6, "SALCH-IB",    9_120.0),
    )

    // ── Orders (the stream) ─────────────────────────────────────────────────
    //
    // Two with flagged lines, two clean drafts awaiting review, one approved,
    // one already sent.

    private val _orders = MutableStateFlow(seedOrders())
    /**
     * Seeded once when the object is first touched, and lost on process restart. Because StateFlow
     * drops a value equal to the current one, a mutation that matches no id produces no emission.
     */
    private val _ingest = MutableStateFlow(seedIngest())
    private val _memory = MutableStateFlow(seedMemory())

    /**
     * Each order's sourceId names a seed ingest item, and its receivedAtMillis equals that item's
     * receivedAtMillis. Keep both in step when editing either list. List order is not creation order.
     */
    private fun seedOrders(): List<Order> = listOf(
        // #1001 — Gil, voice, "NEEDS REVIEW": doubt about 250 g / 2.5 kg.
        Order(
            id = "ord-1001",
            customerId = "cust-gil",
            customerName = "Gil Butchers",
            status = OrderStatus.NeedsReview,
            receivedAtMillis = NOW - 1_500_000L,
            sourceId = "ing-vn-1",
            lines = listOf(
                OrderLine("CHOR-IB-250",  "Iberian chorizo (string)", 12.0, Unit.Kg, 14.20),
                OrderLine("LOMO-IB-CAB",  "Grain-fed Iberian loin",   3.5,  Unit.Kg, 32.00),
                OrderLine("SALCH-IB",     "Iberian salchichón",       250.0, Unit.Kg, 19.40,
                    Confidence.Low, "250 g or 2.5 kg?"),
            ),
        ),
        // #1002 — Moreno, photo of the handwritten note, "NEEDS REVIEW": medium → 24 or 12?
        Order(
            id = "ord-1002",
            customerId = "cust-moreno",
            customerName = "Moreno Cured Meats",
            status = OrderStatus.NeedsReview,
            receivedAtMillis = NOW - 7_200_000L,
            sourceId = "ing-ph-1",
            lines = listOf(
                OrderLine("JAM-IB-BEL",   "Acorn-fed Iberian ham",    2.0,  Unit.Kg, 89.50),
                OrderLine("MORC-BURG",    "Burgos blood sausage",     24.0, Unit.Ud,  2.30, Confidence.Medium, "a dozen or 24 units?"),
                OrderLine("FUET-EXTRA",   "Premium fuet (bundle)",    15.0, Unit.Ud,  3.10),
            ),
        ),
        // #1003 — Gil, second note of the day, a separate batch.
        Order(
            id = "ord-1003",
            customerId = "cust-gil",
            customerName = "Gil Butchers",
            status = OrderStatus.NeedsReview,
            receivedAtMillis = NOW - 2_400_000L,
            sourceId = "ing-vn-4",
            lines = listOf(
                OrderLine("CHOR-IB-250",  "Iberian chorizo (string)", 10.0, Unit.Kg, 14.20),
                OrderLine("SALCH-IB",     "Iberian salchichón",       4.0,  Unit.Kg, 19.40),
            ),
        ),
        // #1004 — Ruiz, reconciled, just waiting for a look.
        Order(
            id = "ord-1004",
            customerId = "cust-ruiz",
            customerName = "Ruiz Butchers",
            status = OrderStatus.NeedsReview,
            receivedAtMillis = NOW - 3_300_000L,
            sourceId = "ing-vn-5",
            lines = listOf(
                OrderLine("JAM-SERR-GR",  "Serrano ham grand reserve", 6.0, Unit.Kg, 18.90),
            ),
        ),
        // #1000 — Ruiz, already approved.
        Order(
            id = "ord-1000",
            customerId = "cust-ruiz",
            customerName = "Ruiz Butchers",
            status = OrderStatus.Approved,
            receivedAtMillis = NOW - 18_000_000L,
            sourceId = "ing-vn-2",
            lines = listOf(
                OrderLine("JAM-SERR-GR",  "Serrano ham grand reserve", 8.0, Unit.Kg, 18.90),
                OrderLine("CHOR-CULAR",   "Premium cular chorizo",     4.0, Unit.Kg, 16.80),
            ),
        ),
        // #0998 — San José, already in SAGE, with its delivery note.
        Order(
            id = "ord-0998",
            customerId = "cust-sanjose",
            customerName = "San José Tavern",
            status = OrderStatus.SentToSage,
            receivedAtMillis = NOW - DAY,
            sourceId = "ing-vn-3",
            deliveryNote = "ALB-2024-0461",
            lines = listOf(
                OrderLine("SALCH-IB",     "Iberian salchichón",   6.0, Unit.Kg, 19.40),
                OrderLine("LOMO-IB-CAB",  "Grain-fed Iberian loin", 2.0, Unit.Kg, 32.00),
                OrderLine("MORC-BURG",    "Burgos blood sausage",  12.0, Unit.Ud,  2.30),
            ),
        ),
    )

    // ── Ingest (voice notes, photos, messages) ──────────────────────────────

    private fun seedIngest(): List<IngestItem> = listOf(
        IngestItem(
            "ing-vn-1", IngestKind.VoiceNote, "Gil Butchers",
            text = "Hi there, it's Gil. Get me twelve kilos of string chorizo, " +
                "three and a half kilos of loin, and… get me some salchichón too, " +
                "around two hundred and fifty. For tomorrow first thing if you can. Thanks.",
            durationSec = 17, receivedAtMillis = NOW - 1_500_000L,
            amplitudes = fakeWaveform(64, seed = 11),
            uncertainTokens = listOf("two hundred and fifty"),
        ),
        IngestItem(
            "ing-ph-1", IngestKind.Photo, "Moreno Cured Meats",
            text = "Handwritten delivery note: 2 kg acorn-fed ham · 24 blood sausage · 15 fuet",
            receivedAtMillis = NOW - 7_200_000L,
            uncertainTokens = listOf("24"),                                         // 24 vs 12 on the note
        ),
        IngestItem(
            "ing-vn-2", IngestKind.VoiceNote, "Ruiz Butchers",
            text = "Hi, the usual: eight kilos of serrano and four of cular chorizo. Take care.",
            durationSec = 9, receivedAtMillis = NOW - 18_000_000L,
            amplitudes = fakeWaveform(48, seed = 7),
        ),
        IngestItem(
            "ing-vn-3", IngestKind.VoiceNote, "San José Tavern",
            text = "For the tavern: six of salchichón, two of loin and a dozen blood sausages.",
            durationSec = 8, receivedAtMillis = NOW - DAY,
            amplitudes = fakeWaveform(48, seed = 3),
        ),
        IngestItem(
            "ing-vn-4", IngestKind.VoiceNote, "Gil Butchers",
            text = "Hi, the usual for Gil: ten kilos of string chorizo and four of salchichón. " +
                "For early tomorrow. Thanks, see you later.",
            durationSec = 12, receivedAtMillis = NOW - 2_400_000L,
            amplitudes = fakeWaveform(56, seed = 19),
        ),
        IngestItem(
            "ing-vn-5", IngestKind.VoiceNote, "Ruiz Butchers",
            text = "Hi, get me six kilos of serrano grand reserve and that's it for today. Take care.",
            durationSec = 7, receivedAtMillis = NOW - 3_300_000L,
            amplitudes = fakeWaveform(44, seed = 23),
        ),
    )

    // ── Memory (facts per customer) ─────────────────────────────────────────

    private fun seedMemory(): List<MemoryFact> = listOf(
        MemoryFact("mem-1", "Gil always orders string chorizo, never cular.",
            MemorySource.Order,     "Orders · last 8 weeks",   "cust-gil",      NOW - 3 * DAY),
        MemoryFact("mem-2", "Gil wants delivery first thing, before 9:00.",
            MemorySource.VoiceNote, "Voice note · May 14",     "cust-gil",      NOW - 9 * DAY),
        MemoryFact("mem-3", "Moreno pays in 30 days; don't send a reminder before then.",
            MemorySource.Manual,    "Noted by you · Apr 2",    "cust-moreno",   NOW - 40 * DAY),
        MemoryFact("mem-4", "Ruiz says \"the usual\" = serrano + cular chorizo.",
            MemorySource.VoiceNote, "Voice note · May 21",     "cust-ruiz",     NOW - 5 * HOUR),
        MemoryFact("mem-5", "San José raises the order by 40% during Holy Week.",
            MemorySource.Order,     "Orders · annual history", "cust-sanjose",  NOW - 60 * DAY),
    )

    // ── SageGateway ─────────────────────────────────────────────────────────

    /**
     * Simulated Sage sync: waits briefly, then marks the order as sent with a
     * random delivery note number.
     */
    override suspend fun commit(order: Order): SageResult {
        // Suspends the caller's coroutine for about 1.1 s without blocking its thread, which
        // stands in for network latency.
        delay(1_100)
        // nextInt(500, 999) yields 500 to 998, and %04d zero-pads it to four digits; for example,
        // 512 becomes "0512". The number is random, so two commits can produce the same note.
        val note = "ALB-2024-%04d".format(Random.nextInt(500, 999))
        // Passes a non-null note, so it replaces any note the order already had. If order.id
        // matches nothing, no order changes, yet Ok is still returned.
        setStatus(order.id, OrderStatus.SentToSage, note)
        // Ok is the only result this implementation returns.
        return SageResult.Ok(note)
    }

    // ── OrderRepo ───────────────────────────────────────────────────────────

    override fun orders(): Flow<List<Order>> = _orders.asStateFlow()
    /**
     * Reads the current snapshot once. Callers that need later changes must collect orders()
     * instead.
     */
    override fun order(id: String): Order? = _orders.value.firstOrNull { it.id == id }
    /**
     * Not part of OrderRepo; it gives code holding MockData directly the plain current list.
     */
    fun orderSnapshot(): List<Order> = _orders.value

    /**
     * Swaps exactly one line of one order by position. An index outside the order's lines throws
     * IndexOutOfBoundsException, but only when the order id matches; an unknown id is a silent
     * no-op.
     */
    override fun updateLine(orderId: String, lineIndex: Int, line: OrderLine) {
        // The lines are copied into a new mutable list before the set, so the previous emitted
        // list keeps its old lines and the flow sees a different value.
        _orders.value = _orders.value.map { o ->
            if (o.id != orderId) o
            else o.copy(lines = o.lines.toMutableList().also { it[lineIndex] = line })
        }
    }

    /**
     * A null deliveryNote keeps whatever note the order already had. For example, changing the
     * status of an already-sent order with null leaves its note in place.
     */
    override fun setStatus(orderId: String, status: OrderStatus, deliveryNote: String?) {
        _orders.value = _orders.value.map { o ->
            if (o.id != orderId) o
            else o.copy(status = status, deliveryNote = deliveryNote ?: o.deliveryNote)
        }
    }

    // ── IngestSource ────────────────────────────────────────────────────────

    override fun items(): Flow<List<IngestItem>> = _ingest.asStateFlow()
    /**
     * Returns null when no seed item carries the id. Orders reach their source through sourceId
     * with this lookup.
     */
    override fun item(id: String): IngestItem? = _ingest.value.firstOrNull { it.id == id }

    // ── MemoryRepo ──────────────────────────────────────────────────────────

    override fun facts(): Flow<List<MemoryFact>> = _memory.asStateFlow()
    /**
     * Returns a one-off filtered copy, not a flow. An unknown customer gives an empty list.
     */
    override fun factsForCustomer(customerId: String): List<MemoryFact> =
        _memory.value.filter { it.customerId == customerId }

    /**
     * Removes every fact with that id. Other facts keep their relative order.
     */
    override fun forget(factId: String) {
        _memory.value = _memory.value.filterNot { it.id == factId }
    }

    /**
     * Only the statement changes; the source, label, customer and timestamp are carried over by
     * copy().
     */
    override fun edit(factId: String, statement: String) {
        _memory.value = _memory.value.map { if (it.id == factId) it.copy(statement = statement) else it }
    }

    // ── EntityGraph ─────────────────────────────────────────────────────────

    override fun customers(): List<Customer> = customersList
    /**
     * A linear search over the four customers; returns null on a miss.
     */
    override fun customer(id: String): Customer? = customersList.firstOrNull { it.id == id }
    override fun products(): List<Product> = catalogue
    /**
     * A linear search over the catalogue; returns null for any id not listed there.
     */
    override fun product(id: String): Product? = catalogue.firstOrNull { it.id == id }

    /**
     * Resolves an id by searching customers first, then products, then orders, and the first hit
     * wins. The seed ids use distinct prefixes, so no id matches two kinds.
     */
    override fun entity(id: String): Entity? {
        customersList.firstOrNull { it.id == id }?.let {
            return Entity(it.id, EntityType.Customer, it.name)
        }
        catalogue.firstOrNull { it.id == id }?.let {
            return Entity(it.id, EntityType.Product, it.name)
        }
        _orders.value.firstOrNull { it.id == id }?.let {
            // takeLast(4) keeps the numeric suffix, so "ord-1001" is labelled "Order 1001" and
            // "ord-0998" is labelled "Order 0998".
            return Entity(it.id, EntityType.Order, "Order ${it.id.takeLast(4)}")
        }
        // The id is in none of the three sources, including ingest items and memory facts, which
        // are never graph entities.
        return null
    }

    /**
     * Customers and orders have outgoing edges; everything else has none. For cust-gil the result
     * is "ordered" to ord-1001, "ordered" to ord-1003 (in list order, not by time), then one
     * "always buys" edge.
     */
    override fun edgesFrom(entityId: String): List<GraphEdge> {
        customersList.firstOrNull { it.id == entityId }?.let { c ->
            val orders = _orders.value.filter { it.customerId == c.id }
                .map { GraphEdge(c.id, "ordered", it.id) }
            // The "always buys" edge is always last, and it is added even when the customer has no
            // orders.
            return orders + GraphEdge(c.id, "always buys", c.topProductId)
        }
        // Produces one "contains" edge per line, so a product appearing on two lines of the same
        // order yields two identical edges.
        _orders.value.firstOrNull { it.id == entityId }?.let { o ->
            return o.lines.map { GraphEdge(o.id, "contains", it.productId) }
        }
        // Products, ingest items and unknown ids all fall through to here.
        return emptyList()
    }

    // ── a tiny deterministic waveform ───────────────────────────────────────

    private fun fakeWaveform(n: Int, seed: Int): List<Float> {
        // A seeded Random replays the same sequence on every run, so each voice note draws the
        // same bars across launches.
        val rnd = Random(seed)
        // The envelope sin(i·π/n) rises from 0 at i = 0 to 1 at i = n/2 and falls back toward 0.
        // Each bar is a random factor in [0.25, 1.0) times an envelope factor in [0.4, 1.0],
        // giving values in [0.1, 1.0). For n = 64: at i = 0 a bar lies between 0.1 and 0.4, and at
        // i = 32 it lies between 0.25 and 1.0.
        return List(n) { i ->
            val envelope = sin(i * PI / n).toFloat()
            (0.25f + 0.75f * rnd.nextFloat()) * (0.4f + 0.6f * envelope)
        }
    }
}
