/*
 * Renders a customer profile screen in Compose in two variants. The phone-keyed screen loads a
 * profile and then the upcoming orders from SanchoRepository inside a LaunchedEffect. It then
 * shows a spinner, an error with retry, the DNA body or the empty state. DnaBody builds one keyed
 * LazyColumn from the profile, and its autoresponder toggle is updated locally first and then
 * saved on a coroutine. The id-keyed screen loads weekly patterns through AppGraph.api into a
 * LoadState and lists weekday DayExpandCards in a scrolling column that fades and rises in.
 * Private string helpers format dates, quantities, cadence and money for both.
 */
package com.telvabex.app.ui.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.AppGraph
import com.telvabex.app.data.ApiError
import com.telvabex.app.data.CustomerPatternsDto
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.data.DayCardDto
import com.telvabex.app.data.OrderDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.TopProductDto
import com.telvabex.app.data.customerPatterns
import com.telvabex.app.ui.components.ProfileLocationCard
import com.telvabex.app.ui.components.kit.DnaStat
import com.telvabex.app.ui.components.kit.OrderingRhythmCard
import com.telvabex.app.ui.components.kit.StreakBanner
import com.telvabex.app.ui.components.kit.TypicalLine
import com.telvabex.app.ui.components.kit.TypicalOrderTile
import com.telvabex.app.ui.settings.SettingsBar
import com.telvabex.app.ui.surfaces.ErrorState
import com.telvabex.app.ui.theme.PhysicalEase
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials
import com.telvabex.app.util.shortTime
import java.time.LocalDate
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

// Indexed by day of week, Monday = 0.
private val DAY_NAMES = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

/**
 * Customer DNA screen for one phone. Loads the customer profile and the upcoming
 * orders; shows the DNA body when the customer has order history, otherwise the
 * empty state. The autopilot toggle updates local state and is saved in the background.
 */
@Composable
fun CustomerDnaLiveScreen(
  phone: String,
  name: String,
  onBack: () -> Unit,
  onOpenOrders: () -> Unit = {},
  onOpenOrder: (OrderDto) -> Unit = {},
  modifier: Modifier = Modifier,
) {
  val t = tokens()
  val repo = remember { SanchoRepository.instance }
  val scope = rememberCoroutineScope()
  // Every state holder is keyed on phone, so opening another customer starts from fresh values
  // instead of showing the previous customer's profile, orders and toggle until the new load ends.
  var profile by remember(phone) { mutableStateOf<CustomerProfileDto?>(null) }
  var upcoming by remember(phone) { mutableStateOf<List<OrderDto>>(emptyList()) }
  var loading by remember(phone) { mutableStateOf(true) }
  var autopilot by remember(phone) { mutableStateOf(false) }
  var failed by remember(phone) { mutableStateOf(false) }
  // Retry only increments reloadKey; its value carries no meaning beyond the fact that a change
  // restarts the LaunchedEffect below.
  var reloadKey by remember(phone) { mutableIntStateOf(0) }

  // Restarts, and cancels any running load, whenever phone changes or a retry bumps reloadKey.
  LaunchedEffect(phone, reloadKey) {
    // Set again on each run so a retry shows the spinner; because loading is checked first in the
    // layout, a leftover failed flag stays hidden until this run finishes.
    loading = true
    // A failed profile load shows the error state; loading still ends.
    runCatching { repo.customerProfile(phone) }.onSuccess {
      profile = it
      // The toggle is seeded from the stored value on every successful load, which overwrites any
      // local change made before the reload.
      autopilot = it.autopilot
      // failed is cleared only here, so a retry whose profile load fails again keeps showing the
      // error.
      failed = false
    }.onFailure { failed = true }
    // The orders call runs after the profile call, not in parallel. A failure here is dropped and
    // leaves upcoming as it was: the empty list for a newly keyed phone, or the previous result on
    // a retry.
    runCatching { repo.customerOrders(phone) }.onSuccess {
      upcoming = it.upcoming
    }
    loading = false
  }

  Column(modifier = modifier.fillMaxSize().background(t.color.bg)) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .statusBarsPadding()
        .height(t.button.lg + t.space.sm)
        .padding(horizontal = t.space.xs),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Box(
        modifier = Modifier
          .size(t.button.md)
          .clip(CircleShape)
          .clickable(onClick = onBack),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back",
          modifier = Modifier.size(t.icon.lg),
          tint = t.color.muted,
        )
      }
      Spacer(Modifier.width(t.space.sm))
      Text(text = "Customer DNA", color = t.color.fg, style = SanchoType.heading)
    }
    // Copied into a local val so the null check below smart-casts it for DnaBody.
    val p = profile
    // Branch order matters: loading wins over failed, and the DNA body needs a loaded profile with
    // a non-zero order count, while a null profile or zero orders falls through to EmptyDna.
    if (loading) {
      Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = t.color.saffronText)
      }
    } else if (failed) {
      // The retry lambda bumps reloadKey, which cancels nothing but restarts the load effect with
      // a fresh run.
      ErrorState("COULDN'T LOAD", "Couldn\u2019t load this customer right now.") { reloadKey++ }
    } else if (p != null && p.stats.order_count != 0) {
      // The autopilot callback changes local state first so the switch moves at once, then saves
      // on scope. Because scope comes from rememberCoroutineScope, leaving the screen cancels a
      // pending save.
      DnaBody(
        p,
        name,
        phone,
        autopilot,
        upcoming,
        onOpenOrders,
        onOpenOrder,
        onAutopilot = { on ->
          autopilot = on
          scope.launch {
            // A failed save puts the toggle back, so it shows what is stored.
            runCatching { repo.setAutopilot(phone, on) }.onFailure { autopilot = !on }
          }
        },
      )
    } else {
      EmptyDna(name, upcoming, onOpenOrders, onOpenOrder)
    }
  }
}

// Empty state of the DNA screen: upcoming orders (if any), a link to the
// order history and a placeholder text.
@Composable
private fun EmptyDna(
    name: String,
    upcoming: List<OrderDto>,
    onOpenOrders: () -> Unit,
    onOpenOrder: (OrderDto) -> Unit,
) {
    val t = tokens()
    // Keys must be unique across the whole LazyColumn, and Compose throws on duplicates. Order ids
    // share that key space with the fixed "up-label", "oh" and "empty" keys.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(t.space.lg, t.space.md, t.space.lg, t.space.huge),
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        if (upcoming.isNotEmpty()) {
            item(key = "up-label") {
                Text("Nadcházející objednávky (${upcoming.size})", style = MaterialTheme.typography.titleLarge, color = t.color.onSurface)
            }
            items(upcoming, key = { it.id }) { o ->
                OutlinedCard(onClick = { onOpenOrder(o) }, border = BorderStroke(1.dp, t.color.outlineVariant), modifier = Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(t.space.md), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // Each row reads as the date and line summary. A countdown appears
                            // beneath it only when deliveryCountdownLabel returns non-null,
                            // meaning a parseable delivery date of today or later.
                            Text(comparisonEntryLabel(o), color = t.color.onSurface)
                            deliveryCountdownLabel(o)?.let { lbl ->
                                Text(lbl, color = t.color.primary, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                        Icon(Icons.Outlined.ChevronRight, null, tint = t.color.onSurfaceVariant)
                    }
                }
            }
        }
        item(key = "oh") {
            OutlinedCard(onClick = onOpenOrders, border = BorderStroke(1.dp, t.color.outlineVariant), modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.History, null, tint = t.color.primary)
                    Spacer(Modifier.width(t.space.sm))
                    Column(Modifier.weight(1f)) {
                        Text("Historie objednávek", style = MaterialTheme.typography.titleSmall, color = t.color.onSurface)
                        Text("Zobrazíme po první objednávce", color = t.color.onSurfaceVariant)
                    }
                    Icon(Icons.Outlined.ChevronRight, null, tint = t.color.onSurfaceVariant)
                }
            }
        }
        item(key = "empty") {
            Box(Modifier.fillMaxWidth().padding(vertical = t.space.xl), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.AutoAwesome, null, tint = t.color.primary, modifier = Modifier.size(48.dp))
                Spacer(Modifier.height(t.space.sm))
                // A blank customer name is swapped for the fixed word inside the sentence, so the
                // text never shows an empty gap.
                Text("Jakmile uděláš první objednávku, SUPI tu ukáže VLASTNÍ DNA pizzy ${name.ifBlank { "uživatele" }}.", color = t.color.onSurfaceVariant)
            }
        }
    }
}

// Tappable card for an upcoming order: date, optional recurrence label, summary line and total.
@Composable
private fun UpcomingOrderRow(o: OrderDto, onClick: () -> Unit = {}) {
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .clickable(onClick = onClick)
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Recurring orders get a leading icon; the label beside the date additionally needs a
        // non-blank recurring_label.
        if (o.recurring) {
            Icon(Icons.Rounded.Autorenew, contentDescription = "Scheduled",
                modifier = Modifier.size(t.icon.md), tint = t.color.saffronText)
            Spacer(Modifier.width(t.space.sm))
        }
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(t.space.xs)) {
                Text(upcomingDate(o), color = t.color.fg, style = SanchoType.body)
                if (o.recurring && o.recurring_label.isNotBlank()) {
                    Text(o.recurring_label, color = t.color.saffronText, style = SanchoType.labelSm)
                }
            }
            Text(upcomingSummary(o), color = t.color.muted, style = SanchoType.caption,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Lines without a price count as zero.
        val total = o.lines.sumOf { it.qty * (it.price ?: 0.0) }
        // A total of zero hides the amount entirely. Otherwise it is rounded to whole units with
        // the default locale's grouping; for example, one line of qty 3 at price 4.5 gives 13.5,
        // shown as "14 €".
        if (total > 0) Text("%,.0f €".format(total), color = t.color.fg, style = SanchoType.data)
        Spacer(Modifier.width(t.space.xs))
        Icon(Icons.Outlined.ChevronRight, contentDescription = null,
            modifier = Modifier.size(t.icon.md), tint = t.color.muted)
    }
}

// Card listing the top products with their rank and share.
@Composable
private fun TopProductsCard(top: List<TopProductDto>) {
    val t = tokens()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.card)).background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card)).padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.sm),
    ) {
        Text("Top products", color = t.color.muted, style = SanchoType.label)
        // The rank badge comes from list position plus one, not from any field of the product.
        // share is a fraction, so 0.374 shows as "37%".
        top.forEachIndexed { i, p ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(22.dp).clip(CircleShape).background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) { Text("${i + 1}", color = t.color.saffronText, style = SanchoType.labelSm) }
                Spacer(Modifier.width(t.space.sm))
                Text(
                    p.name, color = t.color.fg, style = SanchoType.body, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                )
                Text("${(p.share * 100).roundToInt()}%", color = t.color.muted, style = SanchoType.dataSm)
            }
        }
    }
}

/**
 * A single full-width tappable row that forwards taps to onOpen, drawn with the same radius,
 * surface and border as the other cards.
 */
@Composable
private fun OrderHistoryEntry(onOpen: () -> Unit) {
    val t = tokens()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .clickable(onClick = onOpen)
            .padding(t.space.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Rounded.ReceiptLong,
            contentDescription = null,
            modifier = Modifier.size(t.icon.md),
            tint = t.color.muted,
        )
        Spacer(Modifier.width(t.space.sm))
        Text(
            "Order history",
            style = SanchoType.body,
            color = t.color.fg,
            modifier = Modifier.weight(1f),
        )
        Icon(
            Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(t.icon.md),
            tint = t.color.muted,
        )
    }
}

// Formats the delivery date (or, if missing, the creation date) as "day Mon";
// falls back to the raw date text, or "Upcoming" when there is none.
private fun upcomingDate(o: OrderDto): String {
    // take(10) keeps the leading date part of an ISO timestamp in created_at; a blank
    // delivery_date counts as missing.
    val iso = o.delivery_date?.takeIf { it.isNotBlank() } ?: o.created_at.take(10)
    return runCatching {
        // LocalDate.parse accepts only ISO year-month-day text; anything else throws, and
        // runCatching routes it to the fallback. Month names are always English whatever the
        // device locale, so day 5 in March gives "5 Mar".
        val ld = LocalDate.parse(iso)
        "%d %s".format(ld.dayOfMonth, ld.month.getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH))
    }.getOrElse { if (iso.isBlank()) "Upcoming" else iso }
}

// One weekday card; tapping it toggles the list of typical order lines and rotates the chevron.
@Composable
private fun DayExpandCard(day: DayCardDto) {
    val t = tokens()
    // open is not saved, so each card expands independently and resets when it leaves composition.
    var open by remember { mutableStateOf(false) }
    // The chevron angle follows open, animating between 0 and 180 degrees with the standard motion
    // spec.
    val rot by animateFloatAsState(if (open) 180f else 0f, t.motion.standard, label = "chevron")
    Column(modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(t.radius.card))
        .background(t.color.surface)
        .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
        .clickable { open = !open }
        .padding(t.space.lg), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weekday indexes DAY_NAMES directly, so it must be 0 to 6; any other value throws.
            Text(text = DAY_NAMES[day.weekday], color = t.color.fg, style = SanchoType.body, modifier = Modifier.weight(1f))
            Text(text = "${day.order_count} orders", color = t.color.faint, style = SanchoType.caption)
            Spacer(Modifier.width(t.space.sm))
            Icon(Icons.Rounded.ExpandMore, contentDescription = null, tint = t.color.muted,
                modifier = Modifier.size(t.icon.md).rotate(rot))
        }
        // Collapsing uses the micro duration, shorter than the standard duration used to expand.
        AnimatedVisibility(visible = open, enter = expandVertically(tween(t.motion.durStandard, easing = PhysicalEase)) + fadeIn(), exit = shrinkVertically(tween(t.motion.durMicro, easing = PhysicalEase)) + fadeOut()) {
            Column(modifier = Modifier.padding(top = t.space.md), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (day.typical_order.isEmpty()) Text("No consistent order on this day yet", color = t.color.faint, style = SanchoType.caption)
                else day.typical_order.forEachIndexed { i, b ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(b.name, color = t.color.fg, style = SanchoType.bodySm, modifier = Modifier.weight(1f))
                        Spacer(Modifier.width(t.space.sm))
                        Text(qtyLabel(b.qty, b.unit), color = t.color.fg, style = SanchoType.data, textAlign = TextAlign.End)
                    }
                    // Spacers go only between lines, never after the last one.
                    if (i < day.typical_order.lastIndex) Spacer(Modifier.height(t.space.sm))
                }
            }
        }
    }
}


/**
 * A thin vertical rule, 1 by 28 dp, placed between the header stats.
 */
@Composable
private fun HeaderDivider() {
    val t = tokens()
    Box(
        Modifier
            .size(1.dp, 28.dp)
            .background(t.color.border)
    )
}

/**
 * A null first_seen gives "New customer". A first_seen of x with three phone numbers gives
 * "Customer since x · 3 numbers", while a single number adds nothing.
 */
private fun headerSub(p: CustomerProfileDto): String {
    val since = p.stats.first_seen?.let { "Customer since $it" } ?: "New customer"
    val numbers = if (p.phone_numbers.size > 1) " · ${p.phone_numbers.size} numbers" else ""
    return since + numbers
}

/**
 * A cadence of 6.6 rounds to "7 d"; null shows a dash instead of a number.
 */
private fun cadenceLabel(c: Double?): String = c?.let { "${it.roundToInt()} d" } ?: "—"

/**
 * Uses the same rounding as cadenceLabel, so 13.4 gives "every 13 days on average"; null keeps
 * only the source phrase.
 */
private fun cadenceSource(c: Double?): String =
    c?.let { "From their orders · every ${it.roundToInt()} days on average" } ?: "From their orders"

/**
 * Days are sorted first so the text always reads Monday to Sunday whatever the set's order. For
 * example, {4, 0, 2} gives "On Monday, Wednesday and Friday". Values outside 0 to 6 throw.
 */
private fun rhythmRead(days: Set<Int>): String {
    val names = days.sorted().map { DAY_NAMES[it] }
    return when (names.size) {
        0 -> "No fixed rhythm yet"
        1 -> "Every ${names[0]}"
        2 -> "Every ${names[0]} and ${names[1]}"
        else -> "On ${names.dropLast(1).joinToString(", ")} and ${names.last()}"
    }
}

/**
 * A null quantity gives an empty string. 2.0 with "kg" gives "2 kg", and 1.5 with a blank unit
 * gives "1.5". The one-decimal format follows the default locale, so the decimal separator can
 * differ.
 */
private fun qtyLabel(qty: Double?, unit: String): String {
    if (qty == null) return ""
    // Whole quantities without decimals, others with one.
    val whole = if (qty == qty.toLong().toDouble()) qty.toLong().toString() else "%.1f".format(qty)
    // trim removes the trailing space left when the unit is blank, so a bare number has no
    // dangling space.
    return "$whole ${unit.ifBlank { "" }}".trim()
}

/**
 * Rounds to whole euros with the default locale's grouping; for example, 1234.6 gives "1,235 €" in
 * an English locale.
 */
private fun eur0(v: Double): String = "%,.0f €".format(v)

// Autoresponder card: a bordered panel with a title, a caption, a toggle and,
// while it is on, the active-hours section with the call windows card.
@Composable
private fun AutoresponderCard(phone: String, on: Boolean, onToggle: (Boolean) -> Unit) {
    val t = tokens()
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Rocoto autoresponder", color = t.color.fg, style = SanchoType.body)
                Text("Rocoto replies to this customer for you", color = t.color.muted, style = SanchoType.caption)
            }
            // The switch only reports changes; its checked state comes from on, so it moves only
            // when the caller updates that value.
            Switch(
                checked = on,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = t.color.surface,
                    checkedTrackColor = t.color.saffronText,
                    uncheckedThumbColor = t.color.surface,
                    uncheckedTrackColor = t.color.border,
                ),
            )
        }

        // Active hours — only relevant while the autoresponder is on.
        AnimatedVisibility(visible = on) {
            Column(Modifier.padding(top = t.space.md), verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
                Text("Active hours — Rocoto only auto-replies within these", color = t.color.muted, style = SanchoType.caption)
                // CallWindowsCard is composed only while on is true, so it leaves composition when
                // the toggle turns off.
                CallWindowsCard(phone)
            }
        }
    }
}

// One-line summary of an order's lines; an em dash when the order has none.
private fun upcomingSummary(o: OrderDto): String =
    if (o.lines.isEmpty()) "\u2014"
    else o.lines.joinToString(", ") { "${qtyLabel(it.qty, it.unit)} ${it.item.ifBlank { it.raw_text }}" }

/**
 * Builds the profile body as one keyed LazyColumn. The header, the order-history link and the
 * autoresponder card are always present; every other section appears only when its data is
 * non-empty.
 */
@Composable
private fun DnaBody(
    dto: CustomerProfileDto,
    name: String,
    phone: String,
    autopilot: Boolean,
    upcoming: List<OrderDto>,
    onOpenOrders: () -> Unit,
    onOpenOrder: (OrderDto) -> Unit,
    onAutopilot: (Boolean) -> Unit,
) {
    val t = tokens()
    // A blank profile display_name falls back to the name the caller passed in.
    val displayName = dto.display_name.ifBlank { name }
    // Turned into a set, dropping duplicate weekdays, before feeding both the rhythm card and
    // rhythmRead.
    val typicalDays = dto.typical_days.toSet()
    val topProduct = dto.top_products.firstOrNull()
    // Each basket entry becomes a name plus formatted quantity for TypicalOrderTile; a null qty
    // gives an empty quantity text.
    val typical = dto.typical_basket.map {
        TypicalLine(it.name, qtyLabel(it.qty, it.unit))
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = t.space.lg,
            end = t.space.lg,
            top = t.space.md,
            bottom = t.space.huge,
        ),
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
    ) {
        item(key = "header") {
            DnaBodyItem(t, displayName, dto)
        }

        // Map section; rendered only when both coordinates are present.
        if (dto.location.lat != null && dto.location.lng != null) {
            item(key = "loc") {
                val ctx = LocalContext.current
                Box { ProfileLocationCard(dto.location, OpenMapAction(this, dto.location, ctx, displayName)) }
            }
        }

        // Upcoming orders. Empty list → no section, no header.
        if (upcoming.isNotEmpty()) {
            item(key = "up-label") {
                Text(
                    "Próximos pedidos (${upcoming.size})",
                    style = SanchoType.heading,
                    color = t.color.fg,
                )
            }
            // Keyed by order id so rows keep their identity, and any remembered state, when the
            // list changes.
            items(
                count = upcoming.size,
                key = { index -> upcoming[index].id },
            ) { index ->
                val o = upcoming[index]
                UpcomingOrderRow(o, onClick = { onOpenOrder(o) })
            }
        }

        // Order history link — single tap target.
        item(key = "orderhistory") {
            OrderHistoryEntry(onOpen = onOpenOrders)
        }

        if (dto.streak_weeks > 0) {
            item(key = "streak") { StreakBanner(dto.streak_weeks, cadenceSource(dto.cadence_days)) }
        }

        if (typicalDays.isNotEmpty()) {
            item(key = "rhythm") {
                Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
                    OrderingRhythmCard(typicalDays, rhythmRead(typicalDays), cadenceSource(dto.cadence_days))
                    // Day cards come from dto.days sorted by weekday, so map order does not
                    // matter. They sit inside the single "rhythm" item, so they show only when
                    // typical_days is non-empty.
                    dto.days.values.sortedBy { it.weekday }.forEach { DayExpandCard(it) }
                }
            }
        }

        // At most three products are shown, in the order the profile lists them.
        val topThree = dto.top_products.take(3)
        if (topThree.isNotEmpty()) {
            item(key = "top") { TopProductsCard(topThree) }
        }

        if (typical.isNotEmpty()) {
            item(key = "typical") { TypicalOrderTile(typical, "From their orders") }
        }

        // Autoresponder toggle — always shown.
        item(key = "autoresponder") {
            AutoresponderCard(phone = phone, on = autopilot, onToggle = onAutopilot)
        }

        // Customer memory: the narrative followed by the usual
        // personalisations. The section header is skipped entirely when
        // both narrative and usual_personalisations are empty.
        if (dto.narrative.isNotBlank() || dto.usual_personalisations.isNotEmpty()) {
            item(key = "mem-label") {
                Text("Lo tienes usual", style = SanchoType.heading, color = t.color.fg)
            }
            if (dto.narrative.isNotBlank()) {
                item(key = "narrative") {
                    NarrativeRow(dto, t)
                }
            }
            // Keys are positional, so inserting an entry shifts the key of every later one.
            items(
                count = dto.usual_personalisations.size,
                key = { index -> "usual-$index" },
            ) { index ->
                UsualPersonalisationRow(dto.usual_personalisations[index], t)
            }
        }

        // Shared media, only when the customer has any references.
        if (dto.shared_media_refs.isNotEmpty()) {
            item(key = "media") {
                SharedMediaStrip(dto, t)
            }
        }

    }
}

/**
 * Header item of the DNA body: a saffron disc with the initials of [display]
 * (or a storefront icon when there are none), the display name, the header subline
 * and a row of three stats taken from [CustomerProfileDto]: streak (weeks), cadence
 * and lifetime value.
 */
@Composable
internal fun LazyItemScope.DnaBodyItem(tokens: SanchoTokens, display: String, dto: CustomerProfileDto) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(tokens.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            val ini = initials(display)
            // When initials() returns blank or exactly "#", the storefront icon is drawn instead
            // of text.
            if (ini.isNotBlank() && ini != "#") {
                Text(
                    text = ini,
                    color = tokens.color.saffronText,
                    style = SanchoType.title,
                )
            } else {
                Icon(
                    Icons.Rounded.Storefront,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = tokens.color.saffronText,
                )
            }
        }
        Spacer(Modifier.height(tokens.space.md))
        Text(
            text = display,
            color = tokens.color.fg,
            textAlign = TextAlign.Center,
            style = SanchoType.title,
        )
        Spacer(Modifier.height(tokens.space.xxs))
        Text(
            text = headerSub(dto),
            color = tokens.color.muted,
            textAlign = TextAlign.Center,
            style = SanchoType.bodySm,
        )
        Spacer(Modifier.height(tokens.space.lg))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The three stats share the row width equally through weight, with fixed-width
            // dividers between them.
            DnaStat(dto.streak_weeks.toString(), "Streak (wk)", Modifier.weight(1f))
            HeaderDivider()
            DnaStat(cadenceLabel(dto.cadence_days), "Cadence", Modifier.weight(1f))
            HeaderDivider()
            DnaStat(eur0(dto.stats.lifetime_value), "Value", Modifier.weight(1f), true)
        }
    }
}

// What Rocoto has noted about the customer, in its own words.
@Composable
private fun NarrativeRow(dto: CustomerProfileDto, t: SanchoTokens) {
    Text(dto.narrative, color = t.color.fg, style = SanchoType.body)
}

// One personalisation the customer usually asks for.
@Composable
private fun UsualPersonalisationRow(text: String, t: SanchoTokens) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.Autorenew, null, Modifier.size(t.icon.sm), tint = t.color.saffronText)
        Spacer(Modifier.width(t.space.sm))
        Text(text, color = t.color.fg, style = SanchoType.bodySm)
    }
}

// The photos, notes and files the customer has shared, newest first, as small labelled chips.
@Composable
private fun SharedMediaStrip(dto: CustomerProfileDto, t: SanchoTokens) {
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        Text("Shared with you (${dto.shared_media_refs.size})", color = t.color.muted, style = SanchoType.label)
        Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
            // Sorting compares the raw at strings, with null treated as empty so those sort last.
            // Only the first four become chips, while the label counts every ref. A chip joins the
            // capitalised type with shortTime(at) and drops blank parts, so type "photo" with no
            // time reads "Photo".
            dto.shared_media_refs.sortedByDescending { it.at.orEmpty() }.take(4).forEach { m ->
                Text(
                    listOf(m.type.replaceFirstChar { it.uppercase() }, m.at?.let { shortTime(it) }.orEmpty())
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    Modifier.clip(RoundedCornerShape(t.radius.pill)).background(t.color.surface2)
                        .padding(horizontal = t.space.sm, vertical = t.space.xxs),
                    color = t.color.fg, style = SanchoType.labelSm,
                )
            }
        }
    }
}

// An upcoming order as one line: its day and what it holds, e.g. "12 Mar · 2 kg Chorizo".
private fun comparisonEntryLabel(o: OrderDto): String = "${upcomingDate(o)} · ${upcomingSummary(o)}"

// How far off the delivery is ("Today", "Tomorrow", "In 3 days"); null without a date.
private fun deliveryCountdownLabel(o: OrderDto): String? {
    // A missing or unparseable delivery_date gives null rather than throwing.
    val day = o.delivery_date?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
    // Counted in whole days from the device's current date, so a delivery three days ahead gives
    // "In 3 days" and a past one gives null.
    val days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), day)
    return when {
        days < 0 -> null
        days == 0L -> "Today"
        days == 1L -> "Tomorrow"
        else -> "In $days days"
    }
}

/** A customer's weekly order patterns, loaded by id: a card per weekday that expands to its typical order. */
@Composable
fun CustomerDnaLiveScreen(customerId: String, onBack: () -> Unit) {
  val t = tokens()
  // State is held by plain remember, not keyed by customerId; the effect below resets it to
  // Loading whenever the id or reloadKey changes.
  var state by remember { mutableStateOf<LoadState<CustomerPatternsDto>>(LoadState.Loading) }
  var reloadKey by remember { mutableIntStateOf(0) }
  LaunchedEffect(customerId, reloadKey) {
    state = LoadState.Loading
    // Only an ApiError.Network whose isOffline is true marks the failure as offline; any other
    // exception shows the generic error.
    state = runCatching { AppGraph.api.customerPatterns(customerId) }
      .fold(
        onSuccess = { r -> LoadState.Loaded(r) },
        onFailure = { e -> LoadState.Failed((e as? ApiError.Network)?.isOffline == true) },
      )
  }

  Column(
    modifier = Modifier.fillMaxSize().background(t.color.bg),
    verticalArrangement = Arrangement.spacedBy(t.space.sm),
    horizontalAlignment = Alignment.Start
  ) {
    SettingsBar(title = "Customer \u25D6", onBack = onBack)
    // The when is exhaustive over the sealed LoadState, so adding a subtype requires a new branch
    // here.
    when (val s = state) {
      LoadState.Loading -> Loading()
      is LoadState.Failed -> ErrorState(if (s.offline) "OFFLINE" else "COULDN'T LOAD", "Couldn\u2019t load this customer\u2019s patterns right now.") { reloadKey++ }
      is LoadState.Loaded -> CustomerDnaLiveBody(s.data, onBack)
    }
  }
}

@Composable
private fun CustomerDnaLiveBody(d: CustomerPatternsDto, onBack: () -> Unit) {
  val t = tokens()
  val c = t.motion.durEnter
  // A blank name short-circuits before any pattern check, showing only the note.
  if (d.name.isBlank()) { LiveEmpty("This account has no profile name on file.", "No pattern data"); return }
  // Insufficient data or an empty day_cards list shows the name with an explanation instead of
  // cards, in a column that does not scroll.
  if (d.insufficient || d.day_cards.isEmpty()) {
    Column(
        modifier = Modifier.fillMaxWidth()
          .enterAnim(12.dp, tween(c, easing = PhysicalEase))
          .padding(horizontal = t.space.lg, vertical = t.space.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
          ) {
      Text(text = "PATTERNS", color = t.color.accent, style = SanchoType.kicker)
      Spacer(Modifier.height(t.space.sm))
      Text(text = d.name, color = t.color.fg, style = SanchoType.display)
      Spacer(Modifier.height(t.space.sm))
      Text(text = "Not enough order history yet to show weekly patterns.", color = t.color.muted, style = SanchoType.caption)
    }
    return
  }
  // enterAnim sits before verticalScroll in the chain, so the whole scrolling column fades and
  // rises as one piece.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .enterAnim(12.dp, tween(c, easing = PhysicalEase))
      .verticalScroll(rememberScrollState())
      .padding(horizontal = t.space.lg, vertical = t.space.lg),
    verticalArrangement = Arrangement.spacedBy(t.space.lg),
    horizontalAlignment = Alignment.Start
  ) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Text(text = "PATTERNS", color = t.color.accent, style = SanchoType.kicker)
      Spacer(Modifier.height(t.space.sm))
      Text(text = d.name, color = t.color.fg, style = SanchoType.display)
      // For example, 14 basis orders over 60 observed days read "14 orders · 60 days observed".
      Text(text = "${d.basis_orders} orders \u00B7 ${d.days_observed} days observed", color = t.color.muted, style = SanchoType.bodySm)
    }
    var firstCardBraced = false
    d.day_cards.forEach { day ->
        DayExpandCard(day)
        firstCardBraced = true
    }
    if (!firstCardBraced) LiveEmpty("No weekly pattern yet.", "Nothing to show")

  }
}

/** The patterns screen's load: in flight, done, or failed (offline or otherwise). */
private sealed interface LoadState<out T> {
  /**
   * Loading and Failed are typed with Nothing, which the covariant out T lets stand in for any
   * LoadState<T>.
   */
  data object Loading : LoadState<Nothing>
  data class Loaded<T>(val data: T) : LoadState<T>
  data class Failed(val offline: Boolean) : LoadState<Nothing>
}

/**
 * A full-size centred spinner, matching the phone-keyed screen's loading view.
 */
@Composable
private fun Loading() {
  val t = tokens()
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    CircularProgressIndicator(color = t.color.saffronText)
  }
}

// A note in place of the patterns: what is missing ([label]) and why ([text]).
@Composable
private fun LiveEmpty(text: String, label: String) {
  val t = tokens()
  // label is drawn as the heading and text below it in the muted style, despite the parameter
  // order.
  Column(Modifier.fillMaxWidth().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
    Text(text = label, color = t.color.fg, style = SanchoType.heading)
    Text(text = text, color = t.color.muted, style = SanchoType.bodySm)
  }
}

/** Enters once: fades in while rising [offset] into place, over [spec]. */
private fun Modifier.enterAnim(offset: Dp, spec: AnimationSpec<Float>): Modifier = composed {
  // composed gives each modified element its own Animatable, which starts fully hidden at 0.
  val shown = remember { Animatable(0f) }
  // Keyed on Unit, the effect runs once when the element enters composition, so recompositions do
  // not replay the entrance.
  LaunchedEffect(Unit) { shown.animateTo(1f, spec) }
  val rise = with(LocalDensity.current) { offset.toPx() }
  // The graphicsLayer block reads shown.value during the layer phase, so each frame updates alpha
  // and offset without recomposing. At 0.5, with 12 dp at density 2, the content sits 12 px below
  // its final place.
  graphicsLayer { alpha = shown.value; translationY = (1f - shown.value) * rise }
}
