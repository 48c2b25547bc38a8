/*
 * Shows and edits the hours during which calls to one phone number get answered, as a card of
 * windows that each have a set of weekday indices and a start and end in minutes after midnight.
 * The windows are loaded once per phone from the repository, and until that load succeeds every
 * edit is ignored. Each edit builds a whole new list, shows it at once, and hands it to the
 * repository. If that save fails, the list goes back to what it was. The rows hold no state of
 * their own and report every change through callbacks up to the card.
 */
package com.telvabex.app.ui.profile

import android.app.TimePickerDialog
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import com.telvabex.app.data.CallWindow
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * A window stores the index into this list, not the letter. The index is what tells the two "T"
 * and two "S" chips apart.
 */
private val DAYS = listOf("M", "T", "W", "T", "F", "S", "S")
/**
 * Turns minutes after midnight into 24-hour text; 570 gives "09:30", and 1500 wraps the hour
 * through % 24 to "01:00".
 */
private fun fmt(min: Int) = "%02d:%02d".format(min / 60 % 24, min % 60)

@Composable
fun CallWindowsCard(phone: String, modifier: Modifier = Modifier) {
    val t = tokens()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { SanchoRepository.getInstance() }
    // Keyed on phone, so a different number starts again with an empty list and a fresh load
    // state.
    val windows = remember(phone) { mutableStateOf<List<CallWindow>>(emptyList()) }
    // Null while the saved windows load, false when that failed. Edits wait for a load, since a
    // save replaces every stored window.
    val loaded = remember(phone) { mutableStateOf<Boolean?>(null) }

    // Load the customer's saved windows; a failure leaves the list empty and says so.
    LaunchedEffect(phone) {
        // Any thrown error becomes null here, so a failed load and a missing customer are treated
        // the same way.
        val cust = runCatching { repo.customer(phone) }.getOrNull()
        if (cust != null) windows.value = cust.auto_windows
        loaded.value = cust != null
    }

    // Local state changes first so the UI updates at once. A failed save rolls the local list back
    // and says so, so the screen shows what is stored.
    fun save(next: List<CallWindow>) {
        if (loaded.value != true) return
        val before = windows.value
        windows.value = next
        // The save runs in the composition's scope, so it is cancelled if the card leaves the
        // screen.
        scope.launch {
            runCatching { repo.setWindows(phone, next) }.onFailure {
                // A cancelled save is not a failed one, so it is rethrown instead of rolling the
                // list back and showing the toast.
                if (it is CancellationException) throw it
                windows.value = before
                Toast.makeText(ctx, "Couldn't save the hours. Try again.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = t.space.md)
            .clip(RoundedCornerShape(t.radius.sheet))
            .background(t.color.surface)
            .border(BorderStroke(t.stroke.hairline, t.color.border), RoundedCornerShape(t.radius.sheet))
            .padding(
                start = t.space.xl + t.space.xxs, top = t.space.xl,
                end = t.space.lg + t.space.xxs, bottom = t.space.lg,
            )
            .then(modifier),
    ) {
        Text("When Rocoto answers", color = t.color.fg, style = SanchoType.heading)
        Spacer(Modifier.size(t.space.xs))
        // The load failure is checked first, so the empty-list text never hides a failed load.
        Text(
            if (loaded.value == false) "Couldn't load the saved hours. Open this again to retry."
            else if (windows.value.isEmpty()) "Any time the toggle is on. Add hours to limit when Rocoto picks up."
            else "Rocoto only answers inside these hours.",
            color = t.color.muted, style = SanchoType.bodySm,
        )
        Spacer(Modifier.size(t.space.lg + t.space.xxs))

        // Both callbacks read windows.value when they are tapped, so they act on the current list.
        // Removing i = 1 from three windows keeps the ones at 0 and 2.
        windows.value.forEachIndexed { i, w ->
            WindowRow(
                w = w,
                onChange = { nw -> save(windows.value.toMutableList().also { it[i] = nw }) },
                onRemove = { save(windows.value.filterIndexed { j, _ -> j != i }) },
                pickTime = { initial, onPicked ->
                    TimePickerDialog(ctx, { _, h, m -> onPicked(h * 60 + m) }, initial / 60, initial % 60, true).show()
                },
            )
            Spacer(Modifier.size(t.space.lg + t.space.xxs))
        }

        Row(
            modifier = Modifier
                .clip(CircleShape)
                .border(BorderStroke(t.stroke.thick, t.color.saffronDim), CircleShape)
                .squishClick(
                    onClick = {
                        val next = windows.value + CallWindow(start = 0, end = 240)
                        save(next)
                    },
                )
                .padding(horizontal = t.space.lg + t.space.xxs, vertical = t.space.sm + t.space.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier.size(t.icon.md), tint = t.color.saffronText,
            )
            Spacer(Modifier.width(t.space.sm))
            Text("Add hours", color = t.color.saffronText, style = SanchoType.label)
        }
    }
}

/**
 * Draws one window. Every edit is sent to onChange as a copy of w with a single field replaced.
 */
@Composable
private fun WindowRow(
    w: CallWindow,
    onChange: (CallWindow) -> Unit,
    onRemove: () -> Unit,
    pickTime: (initial: Int, onPicked: (Int) -> Unit) -> Unit,
) {
    val t = tokens()
    Column {
        // Day chips
        Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm), verticalAlignment = Alignment.Top) {
            DAYS.forEachIndexed { d, label ->
                val on = d in w.days
                Box(
                    modifier = Modifier
                        .size(t.button.sm + t.space.xs)
                        .clip(CircleShape)
                        .background(if (on) t.color.saffron else t.color.surface2)
                        .squishClick(
                            onClick = {
                                val next = w.days.toMutableSet().apply { if (on) remove(d) else add(d) }.sorted()
                                onChange(w.copy(days = next))
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        label,
                        color = if (on) t.color.onSaffron else t.color.muted,
                        style = SanchoType.label,
                    )
                }
            }
        }
        Spacer(Modifier.size(t.space.md))

        // Time pills + remove
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each picker opens at the time it shows. The start and end are set on their own, and
            // each change is saved at once.
            TimePill(min = w.start, onClick = { pickTime(w.start) { onChange(w.copy(start = it)) } })
            Text("  \u2013  ", color = t.color.muted, style = SanchoType.body)
            TimePill(min = w.end, onClick = { pickTime(w.end) { onChange(w.copy(end = it)) } })
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(t.button.sm + t.space.xxs)
                    .clip(CircleShape)
                    .squishClick(onClick = onRemove),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Remove",
                    modifier = Modifier.size(t.icon.md), tint = t.color.muted,
                )
            }
        }
    }
}

/**
 * A tappable pill that shows a minute count through fmt.
 */
@Composable
private fun TimePill(min: Int, onClick: () -> Unit) {
    val t = tokens()
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(t.color.surface2)
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.lg + t.space.xxs, vertical = t.space.sm),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(fmt(min), color = t.color.fg, style = SanchoType.data)
    }
}
