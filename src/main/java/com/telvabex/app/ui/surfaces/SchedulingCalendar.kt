/*
 * Builds a month-by-month delivery calendar screen whose state is an integer month offset and a
 * nullable selected day, both held in SchedulingCalendar. The offset is looked up through
 * ScheduleMock to get a month with its layout numbers and a day-to-deliveries map. A scrolling
 * column shows a title, a month header with arrow buttons, a swipeable day grid and an agenda for
 * the chosen day. Arrows, swipes and day taps all go through the same state, and every month
 * change clears the selection, so the agenda always reads from the month on screen.
 */
package com.telvabex.app.ui.surfaces

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.OutlineFillRole
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.outlineFill
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.rememberOutlineFillStyle
import com.telvabex.app.ui.theme.tokens

@Composable
fun SchedulingCalendar() {
    val t = tokens()
    // Obtained once here and shared by the arrow buttons, the drag handler and day taps, so every
    // change of month or day gives the same tick feedback.
    val haptics = rememberHaptics()
    // Offset 0 is treated below as the current month: it enables the today highlight and the
    // "Today" agenda label, and arrows and swipes move it by whole months.
    var monthOffset by remember { mutableIntStateOf(0) }
    var lastOffset by remember { mutableIntStateOf(0) }
    // Keyed on the offset, so the month is rebuilt only when the offset changes and not on every
    // recomposition.
    val month = remember(monthOffset) { ScheduleMock.month(monthOffset) }
    // Today only exists on the current month; everything else starts unselected.
    var selectedDay by remember { mutableStateOf<Int?>(if (monthOffset == 0) 18 else null) }

    // Items in order are the title, the month header with its grid, the agenda header and the
    // agenda body, spaced evenly by the large spacing token.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(t.color.bg),
        contentPadding = PaddingValues(
            start = t.space.lg,
            top = t.space.md,
            end = t.space.lg,
            bottom = t.space.huge,
        ),
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
    ) {
        item {
            Text(
                "Schedule",
                style = SanchoType.title,
                color = t.color.fg,
                maxLines = 1,
            )
        }

        // Title row and grid share one item so they scroll together and read the same reduceMotion
        // value.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
                // Read once and used by both transitions below, so the title and the grid always
                // pick the same kind of animation.
                val reduceMotion = reducedMotion()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Moves back one month and drops the selection, since a day number belongs
                    // only to the month it was picked in.
                    MonthNav(Icons.Rounded.ChevronLeft, "Previous month") {
                        haptics.tick()
                        lastOffset = monthOffset
                        monthOffset -= 1
                        selectedDay = null
                    }
                    // Animates on the bare offset integer, so the title moves only when the month
                    // changes and its direction comes from comparing the two offsets.
                    AnimatedContent(
                        targetState = month.offset,
                        modifier = Modifier.weight(1f),
                        transitionSpec = {
                            if (reduceMotion) {
                                fadeIn(tween(180)) togetherWith fadeOut(tween(180))
                            } else {
                                // Going forward (for example offset 0 to 1), the new title comes
                                // in from below (full height, positive) while the old one leaves
                                // upward; going back reverses both.
                                val forward = targetState > initialState
                                (slideInVertically(
                                    initialOffsetY = { if (forward) it else -it },
                                ) + fadeIn(tween(160))) togetherWith
                                    (slideOutVertically(
                                        targetOffsetY = { if (forward) -it else it },
                                    ) + fadeOut(tween(160)))
                            }
                        },
                        label = "MonthTitle",
                    ) { offset ->
                        val m = ScheduleMock.month(offset)
                        // Each title looks up its own month from the offset it is given, so during
                        // a transition the outgoing and incoming titles each show their own month
                        // name and year.
                        Text(
                            "${t.dict.monthNames[m.monthIndex]} ${m.year}",
                            style = SanchoType.heading,
                            color = t.color.fg,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Mirror of the previous-month button: one month forward, selection cleared.
                    MonthNav(Icons.Rounded.ChevronRight, "Next month") {
                        haptics.tick()
                        lastOffset = monthOffset
                        monthOffset += 1
                        selectedDay = null
                    }
                }
                // The grid rolls with its month: swiping sideways advances by
                // a month (dx < 0 = next, finger right-to-left), in lockstep
                // with the title and the nav buttons.
                AnimatedContent(
                    targetState = month,
                    transitionSpec = {
                        if (reduceMotion) {
                            fadeIn(tween(180)) togetherWith fadeOut(tween(180))
                        } else {
                            // Same direction rule as the title but on the horizontal axis: forward
                            // brings the new grid in from the right edge and pushes the old one
                            // out to the left.
                            val forward = targetState.offset > initialState.offset
                            (slideInHorizontally(
                                initialOffsetX = { if (forward) it else -it },
                            ) + fadeIn(tween(160))) togetherWith
                                (slideOutHorizontally(
                                    targetOffsetX = { if (forward) -it else it },
                                ) + fadeOut(tween(160)))
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        // A leftward swipe moves to the next month. Day numbers belong to a
                        // month, so a selection never carries over to another month.
                        .draggableMonth(haptics) {
                            // The drag callback passes a signed month step that is added straight
                            // to the offset, so negative values move back just as the left arrow
                            // does.
                            lastOffset = monthOffset
                            monthOffset += it
                            selectedDay = null
                        },
                    label = "Month",
                ) { m ->
                    MonthGrid(m, selectedDay, m.offset == 0, month.todayDom) {
                        // Selection is plain state, so tapping the selected day again keeps it
                        // selected rather than clearing it.
                        haptics.tick()
                        selectedDay = it
                    }
                }
            }
        }

        // Copied into a local val so it can be smart-cast to non-null below, which a delegated var
        // does not allow.
        val chosen = selectedDay
        // Empty both when no day is chosen and when the chosen day has no entry in the month's
        // map.
        val deliveries = chosen?.let { month.deliveries[it] } ?: emptyList()

        item {
            val t = tokens()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    when {
                        // With day 5 chosen the label is the month's short name followed by 5;
                        // with no choice it shows "Today" on offset 0 and the full month name on
                        // any other offset.
                        chosen != null -> "${month.shortName} $chosen"
                        month.offset == 0 -> "Today"
                        else -> t.dict.monthNames[month.monthIndex]
                    },
                    style = SanchoType.heading,
                    color = t.color.fg,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // Zero whenever nothing is chosen, because deliveries is then the empty list;
                // otherwise the number of deliveries for the day.
                val agendaCount = when {
                    chosen == null -> 0
                    else -> deliveries.size
                }
                // Spoken text for the pill; mergeDescendants makes screen readers announce the
                // whole pill as this one description.
                val countDescription = when (agendaCount) {
                    0 -> "Empty"
                    1 -> "1 delivery"
                    else -> "$agendaCount deliveries"
                }
                Box(
                    modifier = Modifier
                        .semantics(mergeDescendants = true) {
                            contentDescription = countDescription
                        }
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.surface2)
                        .padding(horizontal = t.space.md, vertical = t.space.xs),
                ) {
                    // Uses the same mapping as countDescription, so the two must be changed
                    // together to keep the visible and spoken text matching.
                    Text(
                        when (agendaCount) {
                            0 -> "Empty"
                            1 -> "1 delivery"
                            else -> "$agendaCount deliveries"
                        },
                        style = SanchoType.dataSm,
                        color = t.color.muted,
                        maxLines = 1,
                    )
                }
            }
        }

        // Three states: no day chosen gives a hint, a chosen day without deliveries gives the
        // empty card, and otherwise one row per delivery.
        if (chosen == null) {
            item {
                val t = tokens()
                Text(
                    "Tap a day to see its deliveries.",
                    style = SanchoType.bodySm,
                    color = t.color.muted,
                    modifier = Modifier.fillMaxWidth().padding(vertical = t.space.xl),
                    textAlign = TextAlign.Center,
                )
            }
        } else if (deliveries.isEmpty()) {
            item { DayAgendaEmpty("Nothing scheduled") }
        } else {
            // Compose requires lazy keys to be unique; adding the index keeps keys distinct even
            // when two deliveries share customer and time on the same day.
            items(
                count = deliveries.size,
                key = { i -> "${chosen}-${deliveries[i].customer}-${deliveries[i].time}-$i" },
            ) { i ->
                DeliveryRow(deliveries[i])
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Private atoms.
// ---------------------------------------------------------------------------

@Composable
internal fun MonthNav(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    // The shape is clipped to a circle before squishClick, and the icon stays at a fixed 22dp
    // whatever size the button token gives.
    val t = tokens()
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(CircleShape)
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(22.dp), tint = t.color.muted)
    }
}

@Composable
private fun MonthGrid(
    month: ScheduleMonth,
    selectedDay: Int?,
    isCurrentMonth: Boolean,
    todayDom: Int,
    onSelect: (Int) -> Unit,
) {
    val t = tokens()
    // Nulls fill the weekday slots before day 1. For example, 3 leading blanks and 30 days give 33
    // cells, which chunked(7) splits into 5 weeks, the last holding 5 cells.
    val cells = List(month.leadingBlanks) { null } + (1..month.daysInMonth).map { it as Int? }
    val weeks = cells.chunked(7)
    Column(verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
        // Weeks are laid out top to bottom, with each cell given an equal weight and a square
        // aspect ratio.
        weeks.forEach { week ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(t.space.xs),
                verticalAlignment = Alignment.Top,
            ) {
                week.forEach { dom ->
                    Box(modifier = Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                        // A blank slot keeps its square box but draws nothing, so day 1 falls
                        // under the right weekday column.
                        if (dom != null) DayCell(
                            dom,
                            selected = dom == selectedDay,
                            isToday = isCurrentMonth && dom == todayDom,
                            deliveryCount = month.deliveries[dom]?.size ?: 0,
                            onClick = { onSelect(dom) },
                        )
                    }
                }
                // Pads a short last week with weighted boxes: in the 33-cell example the last row
                // gets 2, so its five cells stay as wide as those in full rows.
                repeat(7 - week.size) { Box(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
internal fun DayCell(
    dom: Int,
    selected: Boolean,
    isToday: Boolean,
    deliveryCount: Int,
    onClick: () -> Unit,
) {
    val t = tokens()
    // Today uses the Secondary role whether or not it is selected; the selected flag decides
    // whether the fill is drawn.
    val role = if (isToday) OutlineFillRole.Secondary else OutlineFillRole.Unselected
    val style = rememberOutlineFillStyle(selected, role)
    // Only a selected cell uses the style's content color, which matches the selection fill behind
    // the number.
    val numberColor = if (selected) style.content else t.color.fg
    // Priority is selected, then today, then the faint default, so a selected today cell shows
    // onSaffron dots.
    val dotColor = if (selected) t.color.onSaffron.copy(alpha = 0.9f)
        else if (isToday) t.color.saffron
        else t.color.faint
    // A fixed 40dp circle centred inside the weighted square, with the outline or fill drawn
    // before the click handling.
    Box(
        modifier = Modifier
            .size(40.dp)
            .outlineFill(
                selected = selected,
                shape = CircleShape,
                emphasis = role,
            )
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(dom.toString(), style = SanchoType.dataSm, color = numberColor)
            Spacer(Modifier.height(t.space.xxs))
            // One dot per delivery, capped at three.
            Row(
                horizontalArrangement = Arrangement.spacedBy(t.space.xxs),
                verticalAlignment = Alignment.Top,
            ) {
                // Five deliveries still draw three dots, and a day with none draws an empty row
                // under the number.
                repeat(deliveryCount.coerceAtMost(3)) {
                    Box(
                        modifier = Modifier
                            .size(t.space.xs)
                            .clip(CircleShape)
                            .background(dotColor),
                    )
                }
            }
        }
    }
}

@Composable
private fun DeliveryRow(d: ScheduledDelivery) {
    val t = tokens()
    // Time column, thin divider, customer and note, then weight, all on one card-shaped surface.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .squishClick {}
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 56dp width lines up the dividers and customer names across rows whatever the
        // time text is.
        Text(
            d.time,
            style = SanchoType.data,
            color = t.color.fg,
            modifier = Modifier.width(56.dp),
        )
        Spacer(Modifier.width(t.space.md))
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(28.dp)
                .background(t.color.border),
        )
        Spacer(Modifier.width(t.space.md))
        // Takes all width left over after the time column and the weight text, so long names and
        // notes are cut with an ellipsis on one line.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(t.space.xxs)) {
            Text(
                d.customer,
                style = SanchoType.heading,
                color = t.color.fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                d.note,
                style = SanchoType.caption,
                color = t.color.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        // Shown at its natural width, so a longer weight string narrows the customer column
        // instead of wrapping.
        Text(d.weight, style = SanchoType.dataSm, color = t.color.muted)
    }
}

@Composable
private fun DayAgendaEmpty(text: String) {
    val t = tokens()
    // Uses the second surface color and card radius, set apart from the delivery rows, which use
    // the plain surface color.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface2)
            .padding(t.space.xl),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            style = SanchoType.bodySm,
            color = t.color.muted,
            textAlign = TextAlign.Center,
        )
    }
}
