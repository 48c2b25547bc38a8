/*
 * Renders a customer's basket request as a card: a header with the customer name, one row per
 * basket line, an optional note, the total with a status, and a single accept button. A local
 * accepted flag drives both the status wording and which button shows. Tapping Accept sets that
 * flag before handing the basket to onAccept. Because the flag is remembered per basket id and
 * version, a new version of the same basket recomputes it from its status.
 */
package com.telvabex.app.ui.conversation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.BasketRequestDto
import com.telvabex.app.ui.agents.feature.euro
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Action card showing a customer's basket request, with a single accept action.
 */
@Composable
fun BasketRequestCard(
  basket: BasketRequestDto,
  onAccept: (BasketRequestDto) -> Unit,
  modifier: Modifier = Modifier,
) {
  val t = tokens()
  // Starts accepted when the basket is already accepted or paid; re-initialised per basket id and
  // version, so a basket the server sends back after a refused accept shows as it is.
  var accepted by remember(basket.id, basket.version) { mutableStateOf(basket.status == "accepted" || basket.status == "paid") }
  Surface(
    modifier = modifier.fillMaxWidth(),
    shape = RoundedCornerShape(t.radius.card),
    color = t.color.elevated,
    shadowElevation = t.elevation.toast,
    border = BorderStroke(t.stroke.hairline, t.color.border),
  ) {
    // The size animation covers changes in the column's height, such as the button swap. It uses
    // the theme's standard motion.
    Column(Modifier.fillMaxWidth().animateContentSize(animationSpec = t.motion.standardOf()).padding(t.space.md)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
          Modifier.size(26.dp).clip(RoundedCornerShape(t.radius.base)).background(t.color.surface2),
          contentAlignment = Alignment.Center,
        ) { Icon(Icons.Rounded.Storefront, contentDescription = "From your shop", Modifier.size(t.icon.sm), tint = t.color.fg) }
        Spacer(Modifier.width(t.space.sm))
        // The weight lets the name column fill whatever width the fixed 26dp icon box and spacer
        // leave.
        Column(Modifier.weight(1f)) {
          Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Custom order", color = t.color.muted, style = SanchoType.labelSm)
            Spacer(Modifier.width(t.space.xs))
            Text("· Shop", color = t.color.faint, style = SanchoType.dataSm)
          }
          // Blank or whitespace-only names fall back to the generic label.
          Text(basket.customer_name.ifBlank { "A customer" }, color = t.color.fg, style = SanchoType.heading)
        }
      }
      Spacer(Modifier.height(t.space.sm))
      // Each line: qty [unit] · item, with a "custom" tag on the right for custom items.
      basket.lines.forEach { ln ->
        Row(Modifier.fillMaxWidth().padding(vertical = 1.dp), verticalAlignment = Alignment.CenterVertically) {
          // The unit is appended only when it is non-blank. For example, qty 2.0 with unit "kg"
          // gives "2 kg", and qty 1.5 with a blank unit gives "1.5".
          val qty = formatQty(ln.qty) + (if (ln.unit.isNotBlank()) " ${ln.unit}" else "")
          // The weighted text takes the remaining width, which keeps the custom tag against the
          // right edge even for long item names.
          Text("$qty · ${ln.item}", Modifier.weight(1f), color = t.color.fg, style = SanchoType.bodySm)
          if (ln.custom) {
            Box(
              Modifier.clip(RoundedCornerShape(t.radius.pill)).background(t.color.surface2)
                .padding(horizontal = t.space.sm, vertical = 1.dp),
            ) { Text("custom", color = t.color.muted, style = SanchoType.labelSm) }
          }
        }
      }
      // The note block and its spacer appear only for a non-blank note, and the note is wrapped in
      // curly quotes.
      if (basket.custom_note.isNotBlank()) {
        Spacer(Modifier.height(t.space.sm))
        Box(
          Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.base)).background(t.color.surface2).padding(t.space.md),
        ) { Text("“${basket.custom_note}”", color = t.color.muted, style = SanchoType.bodySm) }
      }
      Spacer(Modifier.height(t.space.sm))
      // When total is null, the whole status line is skipped, so "accepted" or "awaiting your
      // reply" appears only alongside a total.
      basket.total?.let {
        Text(
          euro(it) + " · " + if (accepted) "accepted" else "awaiting your reply",
          color = if (accepted) t.color.greenText else t.color.saffronText,
          style = SanchoType.data,
        )
      }
      Spacer(Modifier.height(t.space.md))
      // The single action: Accept, switching to a disabled "Accepted" state.
      AnimatedContent(
        targetState = accepted,
        label = "basketAccept",
        transitionSpec = { fadeIn() togetherWith fadeOut() },
      ) { isAccepted ->
        if (isAccepted) {
          // This button is disabled and has an empty handler. Once the card shows Accepted, it
          // offers no way back until a different id or version resets the flag.
          OutlinedButton(onClick = {}, Modifier.fillMaxWidth().height(48.dp), enabled = false) {
            Icon(Icons.Rounded.Check, contentDescription = null, Modifier.size(t.icon.sm), tint = t.color.muted)
            Spacer(Modifier.width(t.space.xs))
            Text("Accepted", style = SanchoType.button)
          }
        } else {
          // The flag flips before onAccept runs, so the card shows Accepted at once without
          // waiting on whatever the callback does.
          FilledTonalButton(
            onClick = { accepted = true; onAccept(basket) },
            Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(t.radius.pill),
            colors = ButtonDefaults.filledTonalButtonColors(containerColor = t.color.primary, contentColor = t.color.onPrimary),
          ) { Text("Accept", style = SanchoType.button) }
        }
      }
    }
  }
}

/**
 * A whole value survives the round trip through Long: 3.0 becomes "3", while 2.5 becomes "2.5".
 * Values outside Long's range, and NaN, fail the equality check and print through Double.toString.
 */
private fun formatQty(q: Double): String = if (q == q.toLong().toDouble()) q.toLong().toString() else q.toString()
