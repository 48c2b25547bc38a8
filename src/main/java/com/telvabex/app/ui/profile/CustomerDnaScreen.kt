/*
 * Renders one customer's profile as a scrolling Compose list built from MockData. The customer
 * record is looked up once, while the order and memory-fact streams are collected as state and
 * filtered to this customer id. Private helpers turn those orders into the displayed figures: the
 * usual products, the top product's share of orders and a fixed weekday set for the cadence. Small
 * private composables draw the cards, kickers and rows, and the screen hands its onEditFact and
 * onForget callbacks to CustomerDnaItem for each fact row. An unknown id returns early with a
 * centred "not found" message, before any stream is collected.
 */
package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarToday
import androidx.compose.material.icons.rounded.LocalBar
import androidx.compose.material.icons.rounded.Psychology
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.Customer
import com.telvabex.app.data.mock.MemoryFact
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.data.mock.Order
import com.telvabex.app.ui.components.kit.DnaStat
import com.telvabex.app.ui.components.kit.TypicalLine
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials
import kotlin.math.roundToInt

/**
 * Customer DNA profile.
 *
 * Composition:
 *  - centred header: 72dp saffron-dim circle (initials or storefront glyph),
 *    name, muted "Customer since … · town"
 *  - 3-stat row: Streak weeks · Cadence days · Lifetime € (accented)
 *  - RHYTHM card with a weekly calendar
 *  - TOP PRODUCT card with its share of the customer's orders
 *  - "What you usually get" list
 *  - Memory section: heading and per-fact rows with edit/forget actions.
 *
 * An empty memory list shows the "no memories yet" message instead of rows.
 */
@Composable
fun CustomerDnaScreen(
    customerId: String,
    modifier: Modifier = Modifier,
    onForget: (String) -> Unit = {},
    onEditFact: (MemoryFact) -> Unit = {},
) {
    val t = tokens()
    val customer = MockData.customer(customerId)
    // The lookup is nullable. Returning early here keeps the rest of the body free of null checks,
    // and none of the stream collection below runs for an unknown id.
    if (customer == null) {
        Box(
            Modifier
                .fillMaxSize()
                .background(t.color.bg),
            contentAlignment = Alignment.Center,
        ) {
            Text("Customer not found", color = t.color.muted, style = SanchoType.body)
        }
        return
    }

    // collectAsState starts from an empty list, so the first frame shows no orders, and therefore
    // no "usual" lines and a 0% top share, until the stream emits. The filter is recomputed on
    // every recomposition.
    val orders by MockData.orders().collectAsState(initial = emptyList())
    val customerOrders = orders.filter { it.customerId == customerId }
    // Facts are filtered the same way as orders. The resulting list size drives both the heading
    // count and the choice between the empty panel and the per-fact rows.
    val facts by MockData.facts().collectAsState(initial = emptyList())
    val customerFacts = facts.filter { it.customerId == customerId }

    // The product may be missing. The "top" item is still emitted in that case, but with no
    // content.
    val topProduct = MockData.product(customer.topProductId)

    // "What you usually get" — derived from the customer's orders: each product
    // that appears in at least half of the orders (and at least twice), with
    // its most-common qty.
    val typical = typicalLines(customerOrders)
    // Reading-only rhythm reduces to a plain weekly day set; a small fixed
    // mapping (Mon/Wed/Fri · Tue/Fri etc.) keeps the calendar deterministic.
    val activeDays = rhythmDays(customer.cadenceDays)

    // Every key in this list must be unique, including the fixed string keys and every fact id,
    // because LazyColumn rejects duplicate keys.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(t.color.bg),
        contentPadding = PaddingValues(
            start = t.space.lg,
            top = t.space.xl,
            end = t.space.lg,
            bottom = t.space.huge,
        ),
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
    ) {
        // ── Centred header ───────────────────────────────────────────────
        item("header") { DnaHeader(customer) }

        // ── Streak + cadence + lifetime stat row ─────────────────────────
        item("streak") {
            // This card repeats the stats that DnaHeader also draws, with trend set explicitly on
            // each stat.
            GlassCard(
                modifier = Modifier.fillMaxWidth(),
                shape = t.shape.cardLarge,
                tint = t.color.glassBgTint,
                borderAlpha = GlassBorderStrong,
                innerGlow = false,
                contentPadding = t.space.lg,
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each stat gets weight 1f, so the three share the row equally. The 1dp
                    // dividers take only their own fixed width.
                    DnaStat(
                        value = customer.streakWeeks.toString(),
                        key = "Streak (wks)",
                        modifier = Modifier.weight(1f),
                        trend = false,
                    )
                    // hairline divider between stats
                    Box(
                        Modifier
                            .size(width = 1.dp, height = 28.dp)
                            .background(t.color.border)
                    )
                    DnaStat(
                        value = "${customer.cadenceDays} d",
                        key = "Cadence",
                        modifier = Modifier.weight(1f),
                        trend = false,
                    )
                    Box(
                        Modifier
                            .size(width = 1.dp, height = 28.dp)
                            .background(t.color.border)
                    )
                    // Only the lifetime value stat has trend true.
                    DnaStat(
                        value = eur0(customer.lifetimeEur),
                        key = "Value",
                        modifier = Modifier.weight(1f),
                        trend = true,
                    )
                }
            }
        }

        // ── RHYTHM card (days-of-week calendar) ──────────────────────────
        item("rhythm") {
            GlassCard(
                modifier = Modifier.fillMaxWidth(),
                shape = t.shape.cardLarge,
                tint = t.color.glassBgTint,
                borderAlpha = GlassBorderStrong,
                innerGlow = false,
                contentPadding = t.space.lg,
            ) {
                Leading(icon = Icons.Rounded.CalendarToday, text = "RHYTHM")
                Spacer(Modifier.height(t.space.sm))
                Text(
                    text = rhythmRead(customer.cadenceDays, activeDays),
                    color = t.color.fg,
                    style = SanchoType.bodySm,
                )
                Spacer(Modifier.height(t.space.md))
                // 7-cell weekly calendar; cells in `activeDays` fill saffron.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The index i is a weekday position, 0 for Monday through 6 for Sunday,
                    // matching the numbers that rhythmDays returns. A cell is highlighted exactly
                    // when its index is in activeDays.
                    DAY_NAMES.forEachIndexed { i, d ->
                        Box(
                            Modifier
                                .weight(1f)
                                .height(44.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (i in activeDays) t.color.saffronDim
                                    else t.color.bg.copy(alpha = 0.5f)
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = d,
                                color = if (i in activeDays) t.color.saffronText else t.color.muted,
                                style = SanchoType.micro,
                            )
                        }
                    }
                }
            }
        }

        // ── TOP PRODUCT card ─────────────────────────────────────────────
        item("top") {
            // When the top product id has no match, the card is skipped, along with its share and
            // average-order lines.
            if (topProduct != null) {
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    shape = t.shape.cardLarge,
                    tint = t.color.glassBgTint,
                    borderAlpha = GlassBorderStrong,
                    innerGlow = false,
                    contentPadding = t.space.lg,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Leading(icon = Icons.Rounded.LocalBar, text = "TOP PRODUCT")
                        // The share counts orders that contain the product, not quantities or
                        // euros. For example, 3 of 8 orders gives 38.
                        val share = topShare(customerOrders, topProduct.id)
                        Spacer(Modifier.weight(1f))
                        Text(
                            text = "$share% of basket",
                            color = t.color.saffronText,
                            style = SanchoType.caption,
                        )
                    }
                    Spacer(Modifier.height(t.space.sm))
                    Text(
                        text = topProduct.name,
                        color = t.color.fg,
                        style = SanchoType.bodyLg,
                    )
                    Spacer(Modifier.height(t.space.xxs))
                    Text(
                        text = "${eur0(customer.avgOrderEur)} avg order",
                        color = t.color.muted,
                        style = SanchoType.bodySm,
                    )
                }
            }
        }

        // ── What you usually get ─────────────────────────────────────────
        if (typical.isNotEmpty()) {
            item("typical") {
                Column {
                    Text(
                        text = "What you usually get",
                        color = t.color.muted,
                        style = SanchoType.sublabel,
                    )
                    Spacer(Modifier.height(t.space.xs))
                    Column(verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
                        typical.forEach { l ->
                            TypicalLineRow(l)
                        }
                    }
                }
            }
        }

        // ── Memory section heading ───────────────────────────────────────
        item("mem-label") {
            Column {
                // The count is the number of facts after filtering to this customer.
                Text(
                    text = "Memory \u00b7 ${customerFacts.size} facts",
                    color = t.color.muted,
                    style = SanchoType.sublabel,
                )
                Spacer(Modifier.height(t.space.xxs))
                Text(
                    text = "What I remember from this order — opt-in, yours to edit",
                    color = t.color.muted,
                    style = SanchoType.bodySm,
                )
            }
        }

        // Empty memory state.
        if (customerFacts.isEmpty()) {
            item("mem-empty") {
                GlassPanel(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    contentPadding = PaddingValues(24.dp),
                ) {
                    Column(
                        Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            Icons.Rounded.Psychology,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = t.color.muted,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = "No memories yet. I'll learn as you ring.",
                            color = t.color.muted,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        } else {
            // Each row is keyed by fact id, so edits and removals keep each row's state attached
            // to the right fact. CustomerDnaItem receives the whole filtered list and is then
            // invoked with this item scope and the row index.
            items(
                count = customerFacts.size,
                key = { customerFacts[it].id },
            ) { idx ->
                CustomerDnaItem(customerFacts, onEditFact, onForget)(this, idx)
            }
        }
    }
}

/** Centred 72dp saffron-dim circle + name + subtitle + the 3-stat row. */
@Composable
private fun DnaHeader(customer: Customer) {
    val t = tokens()
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 72dp circle, saffron-dim fill; initials when present, else the
        // storefront glyph.
        Box(
            Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(t.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            val ini = initials(customer.name)
            // initials can yield a blank string or "#". Both fall back to the storefront icon
            // instead of showing a meaningless glyph.
            if (ini.isNotBlank() && ini != "#") {
                Text(text = ini, color = t.color.saffronText, style = SanchoType.title)
            } else {
                Icon(
                    Icons.Rounded.Storefront,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = t.color.saffronText,
                )
            }
        }

        Spacer(Modifier.height(t.space.md))
        Text(
            text = customer.name,
            color = t.color.fg,
            style = SanchoType.title,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(t.space.xxs))
        Text(
            text = "Customer since ${customer.since} \u00b7 ${customer.town}",
            color = t.color.muted,
            style = SanchoType.bodySm,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(t.space.lg))

        // ── 3-stat row + hairline dividers ──────────────────────────────
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DnaStat(customer.streakWeeks.toString(), "Streak (wks)", Modifier.weight(1f))
            HeaderDivider()
            DnaStat("${customer.cadenceDays} d", "Cadence", Modifier.weight(1f))
            HeaderDivider()
            // The fourth positional argument is the trend flag, set only for the value stat, as in
            // the screen's stat card.
            DnaStat(eur0(customer.lifetimeEur), "Value", Modifier.weight(1f), true)
        }
    }
}

/**
 * The same 1×28dp bar in the border colour that the screen's stat card draws inline between its
 * stats.
 */
@Composable
private fun HeaderDivider() {
    val t = tokens()
    Box(
        Modifier
            .size(width = 1.dp, height = 28.dp)
            .background(t.color.border)
    )
}

// ───── Derivations from mock data ───────────────────────────────────────

/**
 * "What you usually get" — up to three products that appear in at least half
 * of the customer's orders (and in at least two lines), most frequent first,
 * each with its most-common quantity. Returns an empty list when there are no
 * orders, so the caller omits the section.
 */
private fun typicalLines(orders: List<Order>): List<TypicalLine> {
    // Returning early here also keeps the threshold from being computed against zero orders.
    if (orders.isEmpty()) return emptyList()
    // Flatten the lines of every order.
    val productLines = orders.flatMap { it.lines }
    // groupBy keeps the order in which products first appear. Because sortedByDescending is
    // stable, tied products stay in that order.
    val byProduct = productLines.groupBy { it.productId }
    // The threshold counts lines, not distinct orders, and the integer division rounds half down,
    // with a floor of 2. For example, 5 orders gives 5/2 = 2, so the threshold is 2; 9 orders
    // gives 4. A product repeated within one order counts once per line.
    val threshold = maxOf(2, orders.size / 2)
    return byProduct.entries
        .filter { it.value.size >= threshold }
        .sortedByDescending { it.value.size }
        .take(3)
        .map { (_, lines) ->
            // Most-common quantity among this product's lines (mode).
            val qty = lines
                .groupingBy { it.quantity }
                .eachCount()
                .maxByOrNull { it.value }!!
                .key
            // The name and unit shown come from the product's first line. Any later lines are
            // assumed to carry the same name and unit.
            val first = lines.first()
            TypicalLine(
                productName = first.productName,
                quantityLabel = qtyLabel(qty, first.unit),
            )
        }
}

/** Share-of-basket percentage for a product across the customer's orders. */
private fun topShare(orders: List<Order>, topProductId: String): Int {
    // Without this guard, 0 / 0 would produce NaN, and roundToInt throws on NaN.
    if (orders.isEmpty()) return 0
    val withTop = orders.count { o -> o.lines.any { it.productId == topProductId } }
    // roundToInt rounds halves up, so 1 of 8 orders, which is 12.5, becomes 13. The coerceIn only
    // bounds the result, since the count can never exceed the number of orders.
    val pct = (withTop.toDouble() / orders.size * 100).roundToInt()
    return pct.coerceIn(0, 100)
}

/** Deterministic Mon..Sun activity for a cadence (reading-only model). */
private fun rhythmDays(cadenceDays: Int): Set<Int> = when {
    // The values are weekday indices into DAY_NAMES, with 0 for Monday. A cadence of zero or less
    // also lands in this first branch.
    cadenceDays <= 4 -> setOf(0, 2, 4)          // Mon/Wed/Fri
    // A cadence of 5 to 7 days maps to Tuesday and Friday; 8 to 11 maps to Wednesday only;
    // anything longer maps to Monday only. Each branch returns at least one day.
    cadenceDays <= 7 -> setOf(1, 4)
    cadenceDays <= 11 -> setOf(2)
    else -> setOf(0)
}

/**
 * These full names label both the calendar cells and the rhythm sentence, so the order must stay
 * Monday first to match the indices.
 */
private val DAY_NAMES = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

private fun rhythmRead(cadenceDays: Int, days: Set<Int>): String {
    // Sorting makes the sentence follow weekday order regardless of set iteration order.
    val names = days.sorted().map { DAY_NAMES[it] }
    // For example, {1, 4} gives "every Tuesday and Friday", and {0, 2, 4} gives "Monday, Wednesday
    // and Friday". The zero-day case falls back to the cadence number.
    val list = when (names.size) {
        0 -> "every $cadenceDays days"
        1 -> "every ${names[0]}"
        2 -> "every ${names[0]} and ${names[1]}"
        else -> "${names.dropLast(1).joinToString(", ")} and ${names.last()}"
    }
    // Only the "every ..." forms need this, since the three-day form already starts with a
    // capitalised day name.
    return list.replaceFirstChar { it.uppercase() }
}

private fun qtyLabel(v: Double, unit: com.telvabex.app.data.mock.Unit): String {
    // Whole numbers drop the decimals (2.0 gives "2"). Other values keep one decimal place (1.25
    // gives "1.3"), formatted with the default locale's decimal separator.
    val n = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)
    // Any unit other than Kg is labelled "ea".
    val u = if (unit == com.telvabex.app.data.mock.Unit.Kg) "kg" else "ea"
    return "$n $u"
}

/** Whole-euro rendering, e.g. "240 €". */
private fun eur0(v: Double): String = "%,.0f \u20ac".format(v)

/** How strongly a glass card's edge shows: the border colour at this alpha. */
private const val GlassBorderStrong = 0.9f

/** A tinted card with a soft edge; [innerGlow] adds a light wash along its top. */
@Composable
private fun GlassCard(
    modifier: Modifier,
    shape: Shape,
    tint: Color,
    borderAlpha: Float,
    innerGlow: Boolean,
    contentPadding: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Order matters here. The clip comes first so every fill follows the shape; the tint is
    // painted over the opaque surface; and the padding comes last so the border hugs the outer
    // edge rather than the content. Every call in this file passes innerGlow false.
    val t = tokens()
    Column(
        modifier
            .clip(shape)
            .background(t.color.surface)
            .background(tint)
            .then(if (innerGlow) Modifier.background(Brush.verticalGradient(listOf(t.color.elevated, Color.Transparent))) else Modifier)
            .border(t.stroke.hairline, t.color.border.copy(alpha = borderAlpha), shape)
            .padding(contentPadding),
        content = content,
    )
}

/** A plain glass surface for empty states. */
@Composable
private fun GlassPanel(modifier: Modifier, shape: Shape, contentPadding: PaddingValues, content: @Composable BoxScope.() -> Unit) {
    val t = tokens()
    // Unlike GlassCard, this panel has no opaque surface underneath. The tint is drawn directly,
    // and the border uses the full border colour.
    Box(modifier.clip(shape).background(t.color.glassBgTint).border(t.stroke.hairline, t.color.border, shape).padding(contentPadding), content = content)
}

/** A card's kicker: a small icon and an upper-case label. */
@Composable
private fun Leading(icon: ImageVector, text: String) {
    val t = tokens()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description, leaving the label text beside it to carry the
        // meaning.
        Icon(icon, null, Modifier.size(t.icon.sm), tint = t.color.saffronText)
        Spacer(Modifier.width(t.space.xs))
        Text(text, color = t.color.saffronText, style = SanchoType.kicker)
    }
}

/** One "what you usually get" line: the product and its usual quantity. */
@Composable
private fun TypicalLineRow(l: TypicalLine) {
    val t = tokens()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the product name take the remaining width and pushes the quantity to the
        // right edge.
        Text(l.productName, Modifier.weight(1f), color = t.color.fg, style = SanchoType.bodySm)
        Text(l.quantityLabel, color = t.color.fg, style = SanchoType.data)
    }
}
