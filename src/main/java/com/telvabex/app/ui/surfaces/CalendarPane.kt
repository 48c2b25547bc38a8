/*
 * Draws a month calendar: a title row with previous and next buttons, a row of weekday labels,
 * then an animated grid of day cells. CalendarPane is a composable function object that holds
 * state handles owned by its caller. The buttons and horizontal swipes change monthOffset.
 * AnimatedContent is keyed on that offset, so each change slides in a page built from
 * ScheduleMock.month for the new offset. Tapping a day toggles selectedDay, which stores only a
 * day number, so the same number stays highlighted after the month changes.
 */
package com.telvabex.app.ui.surfaces

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.Haptics
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType

internal class CalendarPane(
    private val tokens: SanchoTokens,
    private val month: ScheduleMonth,
    private val haptics: Haptics,
    private val monthOffset: MutableIntState,
    private val lastOffset: MutableIntState,
    private val selectedDay: MutableState<Int?>,
) : @Composable () -> Unit {
    @Composable
    @Suppress("LongMethod")
    override fun invoke() {
        Column(modifier = Modifier.padding(tokens.space.md)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    month.title,
                    color = tokens.color.fg,
                    style = SanchoType.heading,
                    modifier = Modifier.weight(1f),
                )
                MonthNav(
                    icon = Icons.Rounded.ChevronLeft,
                    contentDescription = "Previous month",
                    onClick = remember(haptics) {
                        {
                            lastOffset.intValue = monthOffset.intValue
                            monthOffset.intValue -= 1
                            haptics.tick()
                        }
                    },
                )
                Spacer(Modifier.width(tokens.space.xs))
                MonthNav(
                    icon = Icons.Rounded.ChevronRight,
                    contentDescription = "Next month",
                    onClick = remember(haptics) {
                        {
                            lastOffset.intValue = monthOffset.intValue
                            monthOffset.intValue += 1
                            haptics.tick()
                        }
                    },
                )
            }
            Spacer(Modifier.height(tokens.space.md))
            // Weekday header
            Row(Modifier.fillMaxWidth()) {
                // Each label takes weight 1f, as every day slot below does, so the header columns
                // line up with the grid columns.
                ScheduleMock.weekdays.forEach { wd ->
                    Text(
                        wd,
                        color = tokens.color.faint,
                        style = SanchoType.labelSm,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            Spacer(Modifier.height(tokens.space.sm))

            // Reading monthOffset here makes this composable recompose whenever the offset
            // changes, which in turn starts the page transition.
            AnimatedContent(
                targetState = currentMonthOffset(monthOffset),
                transitionSpec = monthTransition,
                label = "monthPage",
                content = monthPageContent(haptics, monthOffset, selectedDay),
            )
        }
    }
}

@Composable
private fun dayCellTapAction(
    day: Int,
    haptics: Haptics,
    selectedDay: MutableState<Int?>,
): () -> Unit {
    return {
        // Tapping the already-selected day clears it (toggle).
        selectedDay.value = if (selectedDay.value == day) null else day
        // The haptic tick fires both when a day is selected and when it is cleared.
        haptics.tick()
    }
}

/**
 * Moving from offset 0 to 1 counts as forward: the new page enters from a full width to the right
 * and the old page leaves to the left. A smaller target mirrors both directions.
 */
private val monthTransition: AnimatedContentTransitionScope<Int>.() -> ContentTransform = {
    val forward = targetState > initialState
    (slideInHorizontally { if (forward) it else -it } + fadeIn())
        .togetherWith(slideOutHorizontally { if (forward) -it else it } + fadeOut())
}

private fun currentMonthOffset(monthOffset: MutableIntState): Int {
    return monthOffset.intValue
}

@Composable
private fun monthPageContent(
    haptics: Haptics,
    monthOffset: MutableIntState,
    selectedDay: MutableState<Int?>,
): @Composable AnimatedContentScope.(Int) -> Unit {
    // Each page gets the offset AnimatedContent assigned to it. During a transition, the outgoing
    // and incoming pages therefore each build their own month.
    return { offset ->
        val page = ScheduleMock.month(offset)
        // The deliveries lookup is remembered per page value, so it is read again only when
        // month(offset) returns a different page.
        val specialsFor = remember(page) { page.deliveries }
        Column(
            modifier =
                Modifier.draggableMonth(
                    haptics = haptics,
                    onOffsetChange = { monthOffset.intValue += it },
                ),
        ) {
            page.weeks.forEach { week ->
                Row(Modifier.fillMaxWidth()) {
                    week.forEach { day ->
                        if (day == null) {
                            // A null day becomes an empty slot with the same weight and a 40dp
                            // minimum height, so the day numbers in partial weeks stay in their
                            // weekday columns.
                            Box(modifier = Modifier.weight(1f).heightIn(min = 40.dp))
                        } else {
                            // A day with no entry in the map gets an empty list, which shows as
                            // zero dots.
                            val specials = specialsFor[day] ?: emptyList()
                            DayCell(
                                day = day,
                                specials = specials,
                                selected = selectedDay.value == day,
                                onClick = dayCellTapAction(day, haptics, selectedDay),
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A sideways swipe past 120 raw pixels (so the distance varies with screen density) steps the month
 * by one: leftward (negative dx) to the next, rightward back.
 */
internal fun Modifier.draggableMonth(haptics: Haptics, onOffsetChange: (Int) -> Unit): Modifier = pointerInput(Unit) {
    // The total drag for a gesture is reset when the gesture starts. For example, moves of -80 and
    // -50 add up to -130, which is past the limit and negative, so the offset goes up by 1. A
    // total of exactly 120 does nothing, because the check is strictly greater than.
    var drag = 0f
    detectHorizontalDragGestures(
        onDragStart = { drag = 0f },
        onHorizontalDrag = { _, dx -> drag += dx },
        onDragEnd = { if (kotlin.math.abs(drag) > 120f) { haptics.tick(); onOffsetChange(if (drag < 0f) 1 else -1) } },
    )
}

/** A day of the pane's grid: its number with one dot per delivery. */
@Composable
private fun DayCell(day: Int, specials: List<ScheduledDelivery>, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // The outer Box centres the cell in its weighted slot. The inner overload gets the number
        // of deliveries as its dot count, and this path always passes isToday as false.
        DayCell(day, selected, isToday = false, deliveryCount = specials.size, onClick = onClick)
    }
}
