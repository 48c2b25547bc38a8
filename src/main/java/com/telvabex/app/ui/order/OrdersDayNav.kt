/*
 * Draws the day-navigation controls for the orders screens: a compact strip, a full-width header
 * and a single-day calendar dialog. The strip and header both label the day with dayTitle and only
 * forward taps to caller callbacks for previous, next, back and pick-date. Neither keeps any date
 * state of its own, so the caller owns the shown date, must move it in those callbacks and decides
 * when to show OrdersCalendarDialog. The dialog turns the picked day into a LocalDate through UTC
 * epoch milliseconds and reports it with onPick.
 */
package com.telvabex.app.ui.order

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

/**
 * Day navigator: a centered row of `ChevronLeft · date · ChevronRight`
 * (the date pill opens a calendar for quick-jump). `today` is used for the
 * relative day title.
 */
@Composable
fun OrdersDayStrip(
    date: LocalDate,
    today: LocalDate,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onPickDate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // spacedBy with CenterHorizontally keeps the three items packed together in the middle of the
    // full-width row instead of spreading them to the edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = t.space.lg, vertical = t.space.xs),
        horizontalArrangement = Arrangement.spacedBy(t.space.xxs, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NavCircle(Icons.Rounded.ChevronLeft, "Previous day", onPrev, big = true)
        // The clip and border come before squishClick and padding, so the padding sits inside the
        // pill border and the whole pill is the tap target, not just the text.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .border(t.stroke.hairline, t.color.borderStrong, RoundedCornerShape(t.radius.pill))
                .squishClick(onClick = onPickDate)
                .padding(horizontal = t.space.md, vertical = t.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = dayTitle(date, today), color = t.color.fg, style = SanchoType.label)
            Spacer(Modifier.width(t.space.xs))
            Icon(
                imageVector = Icons.Rounded.CalendarMonth,
                contentDescription = "Pick a day",
                modifier = Modifier.size(t.icon.sm),
                tint = t.color.faint,
            )
        }
        NavCircle(Icons.Rounded.ChevronRight, "Next day", onNext, big = true)
    }
}

/**
 * Detail-drill header: `back · [ Day | sub ] · next`. Tapping the title
 * cluster (with the calendar glyph as an affordance) opens the calendar so
 * the operator can jump anywhere; without a back action the left button
 * steps to the previous day.
 */
@Composable
fun OrdersDayHeader(
    date: LocalDate,
    today: LocalDate,
    subtitle: String,
    accent: Boolean,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onPickDate: () -> Unit,
    onBack: (() -> Unit)? = null,
) {
    val t = tokens()
    Surface(color = t.color.bg, shadowElevation = t.elevation.hairline) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = t.space.sm, vertical = t.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When onBack is supplied it takes the left slot with the smaller default glyph, and
            // onPrev is then not reachable from this header at all.
            if (onBack != null) {
                NavCircle(Icons.AutoMirrored.Rounded.ArrowBack, "Back", onBack)
            } else {
                NavCircle(Icons.Rounded.ChevronLeft, "Previous day", onPrev, big = true)
            }
            // weight(1f) gives the title cluster all width left between the two fixed-size
            // circles, which keeps the title centred between them.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(t.radius.card))
                    .squishClick(onClick = onPickDate)
                    .padding(vertical = t.space.xxs),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = dayTitle(date, today),
                        color = t.color.fg,
                        style = SanchoType.title,
                    )
                    Spacer(Modifier.width(t.space.xs))
                    Icon(
                        imageVector = Icons.Rounded.CalendarMonth,
                        contentDescription = "Pick a day",
                        modifier = Modifier.size(t.icon.sm),
                        tint = t.color.faint,
                    )
                }
                // The accent flag only switches the subtitle colour from muted to saffronText.
                Text(
                    text = subtitle,
                    color = if (accent) t.color.saffronText else t.color.muted,
                    style = SanchoType.bodySm,
                )
            }
            NavCircle(Icons.Rounded.ChevronRight, "Next day", onNext, big = true)
        }
    }
}

/** Today · Tomorrow · Yesterday · else "Wed 15 Jul" (English names). */
fun dayTitle(date: LocalDate, today: LocalDate): String = when (date) {
    // The branches compare by LocalDate equality and cannot overlap, so their order does not
    // matter; a date two days from today falls through to the else branch.
    today -> "Today"
    today.plusDays(1) -> "Tomorrow"
    today.minusDays(1) -> "Yesterday"
    else -> {
        // Locale.ENGLISH pins the weekday and month names so they do not follow the device
        // language, and dayOfMonth is an Int, so days below ten print without a leading zero.
        val dow = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        val mon = date.month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        "$dow ${date.dayOfMonth} $mon"
    }
}

@Composable
private fun NavCircle(icon: ImageVector, cd: String, onClick: () -> Unit, big: Boolean = false) {
    val t = tokens()
    // Circular tap target sized by the large button token; `big` bumps the glyph one step up.
    Box(
        modifier = Modifier
            .size(t.button.lg)
            .clip(CircleShape)
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Every NavCircle shares the same circular tap size; only the glyph changes, from icon.md
        // to icon.lg when big is true.
        Icon(icon, cd, modifier = Modifier.size(if (big) t.icon.lg else t.icon.md), tint = t.color.muted)
    }
}

/**
 * Single-day picker. Chrome read once via `tokens()` outside the lambdas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersCalendarDialog(
    initial: LocalDate,
    onDismiss: () -> Unit,
    onPick: (LocalDate) -> Unit,
) {
    val t = tokens()
    // The Material3 date picker works in UTC epoch milliseconds, so the day is converted at UTC
    // midnight; remember keyed on initial recomputes this only when the date changes.
    val initialMillis = remember(initial) {
        initial.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
    }
    // rememberDatePickerState uses the initial selection only when it is first created, so a later
    // change to initial does not reselect a day while the dialog stays composed.
    val state = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val onConfirm = remember(state, onPick, onDismiss) {
                {
                    // The millis are read back in UTC, matching the conversion above, so the same
                    // calendar day comes back whatever the device time zone is; if nothing is
                    // selected, onPick is skipped.
                    state.selectedDateMillis?.let { millis ->
                        onPick(Instant.ofEpochMilli(millis).atZone(ZoneId.of("UTC")).toLocalDate())
                    }
                    // onDismiss runs on every confirm, after onPick when a day is selected, so OK
                    // always closes the dialog just as Cancel does.
                    onDismiss()
                }
            }
            TextButton(onClick = onConfirm) {
                Text(text = "OK", color = t.color.saffronText)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Cancel", color = t.color.muted)
            }
        },
    ) {
        // Turning off the mode toggle leaves only the calendar grid, with no text-entry mode.
        DatePicker(state = state, showModeToggle = false)
    }
}
