package com.telvabex.app.ui.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.DayCardDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.PhysicalEase
import com.telvabex.app.ui.theme.tokens

@Composable
fun CustomerDnaLiveScreen(customerId: String, onBack: () -> Unit) {
  val t = tokens()
  var state by remember { mutableStateOf<LoadState<CustomerPatternsDto>>(LoadState.Loading) }
  var reloadKey by remember { mutableIntStateOf(0) }
  // Keyed on customerId and reloadKey, so bumping reloadKey from the retry button runs the fetch
  // again, and a new customer cancels the old fetch.
  LaunchedEffect(customerId, reloadKey) {
    // Reset first so that a retry shows the loading view again instead of the old error.
    state = LoadState.Loading
    // Only an ApiError.Network whose isOffline is true counts as offline; any other failure gets
    // the generic "COULDN'T LOAD" label.
    state = runCatching { AppGraph.api.pantryPatterns(customerId) }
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
    MobileHeader(title = "Customer \u25D6", onBack = onBack)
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
  // A blank name ends the body at once, before the insufficient or empty-card checks are made.
  if (d.name.isBlank()) { LiveEmpty("This account has no profile name on file.", "No pattern data"); return }
  // When insufficient is set or there are no day cards, only the name and a note are shown, with
  // no counts and no scrolling.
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
  // Only this full layout scrolls, because any number of day cards can be stacked under the
  // header.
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

/**
 * Order matters: position 0 is Monday and position 6 is Sunday.
 */
private val DAY_NAMES = listOf("Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday")

private fun qtyLabel(qty: Double?, unit: String): String {
    // A missing quantity shows as an em dash, and the unit is left off.
    if (qty == null) return "\u2014"
    // Whole values drop the decimal and others keep one place, so 2.0 gives "2" and 1.75 gives
    // "1.8". The separator follows the default locale.
    val n = if (qty == Math.floor(qty)) qty.toLong().toString() else String.format("%.1f", qty)
    // A blank unit leaves just the number, so 3.0 with "kg" gives "3 kg" but with "" gives "3".
    return if (unit.isNotBlank()) "$n $unit" else n
}

// One weekday card; tapping it toggles the list of typical order lines and rotates the chevron.
@Composable
private fun DayExpandCard(day: DayCardDto) {
    val t = tokens()
    var open by remember { mutableStateOf(false) }
    // The chevron turns 180° while the card is open and back to 0° when it closes.
    val rot by animateFloatAsState(if (open) 180f else 0f, t.motion.standard, label = "chevron")
    Column(modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(t.radius.card))
        .background(t.color.surface)
        .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
        .clickable { open = !open }
        .padding(t.space.lg), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weekday indexes DAY_NAMES, so it must be in 0..6 with 0 as Monday; any other value
            // throws.
            Text(text = DAY_NAMES[day.weekday], color = t.color.fg, style = SanchoType.body, modifier = Modifier.weight(1f))
            Text(text = "${day.order_count} orders", color = t.color.faint, style = SanchoType.caption)
            Spacer(Modifier.width(t.space.sm))
            Icon(Icons.Rounded.ExpandMore, contentDescription = null, tint = t.color.muted,
                modifier = Modifier.size(t.icon.md).rotate(rot))
        }
        // Expanding uses durStandard and collapsing uses the shorter durMicro, so the card closes
        // faster than it opens.
        AnimatedVisibility(visible = open, enter = expandVertically(tween(t.motion.durStandard, easing = PhysicalEase)) + fadeIn(), exit = shrinkVertically(tween(t.motion.durMicro, easing = PhysicalEase)) + fadeOut()) {
            Column(modifier = Modifier.padding(top = t.space.md), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (day.typical_order.isEmpty()) Text("No consistent order on this day yet", color = t.color.faint, style = SanchoType.caption)
                else day.typical_order.forEachIndexed { i, b ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(b.name, color = t.color.fg, style = SanchoType.bodySm, modifier = Modifier.weight(1f))
                        Spacer(Modifier.width(t.space.sm))
                        Text(qtyLabel(b.qty, b.unit), color = t.color.fg, style = SanchoType.data, textAlign = TextAlign.End)
                    }
                    // The spacer goes only between rows, so no gap is left after the last line.
                    if (i < day.typical_order.lastIndex) Spacer(Modifier.height(t.space.sm))
                }
            }
        }
    }
}
