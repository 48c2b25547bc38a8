package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.data.OrderDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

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
  // Keyed on phone so that switching customers resets these values instead of briefly showing the
  // previous customer's data.
  var profile by remember(phone) { mutableStateOf<CustomerProfileDto?>(null) }
  var upcoming by remember(phone) { mutableStateOf<List<OrderDto>>(emptyList()) }
  var loading by remember(phone) { mutableStateOf(true) }
  var autopilot by remember(phone) { mutableStateOf(false) }

  // Restarts, and cancels any running load, whenever phone changes.
  LaunchedEffect(phone) {
    loading = true
    // Failures leave the previous values in place; loading still ends.
    runCatching { repo.customerProfile(phone) }.onSuccess {
      profile = it
      // The toggle is seeded from the stored profile, so a loaded profile replaces any local
      // toggle value.
      autopilot = it.autopilot
    }
    // Runs after the profile request finishes and runs even if that request failed.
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
    // A local copy lets the null check smart-cast, which the delegated property does not allow.
    val p = profile
    if (loading) {
      Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = t.color.saffronText)
      }
    } else if (p != null && p.stats.order_count != 0) {
      DnaBody(
        p,
        name,
        phone,
        autopilot,
        upcoming,
        onOpenOrders,
        onOpenOrder,
        onAutopilotChange = { on ->
          autopilot = on
          scope.launch {
            runCatching { repo.setAutopilot(phone, on) }
          }
        },
      )
    } else {
      EmptyDna(name, upcoming, onOpenOrders, onOpenOrder)
    }
  }
}
