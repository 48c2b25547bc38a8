/*
 * Renders a customer profile as Compose pieces: a weekday rhythm row, a top-dish tile, a
 * consecutive-weeks banner, a typical-order table and a single stat cell. None of the public
 * composables computes a figure; each lays out the strings and numbers the caller passes in.
 * OrderingRhythmCard, TopItemTile and TypicalOrderTile put their content inside the private
 * RegisterTile shell, while StreakBanner and DnaStat build their own containers. Colours, spacing
 * and radii come from tokens(), read at the top of each composable, and text styles come from
 * SanchoType.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * DNA PROFILE — the aggregate "this customer" profile kit:
 * ordering rhythm · top item · streak · typical order · DNA stats.
 *
 * Every tile carries a plain [source] line telling what its figure is derived from. The composites
 * are pure presentation — every value and `source` is passed in by the caller.
 */

private val WEEK_DAYS = listOf("L", "M", "X", "J", "V", "S", "D")

/**
 * ORDERING RHYTHM — the 7-day rhythm mini (L M X J V S D dots, the active days filled) plus a plain
 * one-line read and its source.
 */
@Composable
fun OrderingRhythmCard(
    activeDays: Set<Int>,
    read: String,
    source: String,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    RegisterTile(modifier) {
        SectionLabel("Their rhythm")
        Spacer(Modifier.height(t.space.md))
        // Each dot gets weight(1f), so the seven cells split the width left after the six sm gaps
        // equally, whatever the screen width.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(t.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // The index into WEEK_DAYS is the day number, from 0 for "L" to 6 for "D". Entries of
            // activeDays outside 0..6 match no dot and are ignored, and an empty set leaves every
            // dot outlined. For example, setOf(0, 1, 3, 4) fills L, M, J and V.
            WEEK_DAYS.forEachIndexed { i, day ->
                DayDot(day, active = i in activeDays, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(t.space.md))
        Text(read, color = t.color.fg, style = SanchoType.body)
        Spacer(Modifier.height(t.space.xxs))
        Text(source, color = t.color.faint, style = SanchoType.caption)
    }
}

/** One day cell of the 7-column rhythm tile: the day letter in a dot, ink-filled when active. */
@Composable
private fun DayDot(
    day: String,
    active: Boolean,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = modifier) {
        // The fixed 28dp circle sits centred in the weighted column, so on a wide screen the dots
        // keep their size and only the gaps between them grow.
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .then(
                    if (active) {
                        Modifier.background(t.color.fg)
                    } else {
                        Modifier.border(1.dp, t.color.border, CircleShape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The letter colour is inverted on an active day (surface on the fg fill) and faint on
            // an outlined one, so it contrasts with its own background.
            Text(
                day,
                color = if (active) t.color.surface else t.color.faint,
                style = SanchoType.dataSm,
            )
        }
    }
}

/**
 * TOP ITEM — the customer's most-ordered dish and the share of their orders it represents, with the
 * source. A typographic tile: the product name in heading style, the share in numerics.
 */
@Composable
fun TopItemTile(
    productName: String,
    shareLabel: String,
    source: String,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    RegisterTile(modifier) {
        SectionLabel("Their product")
        Spacer(Modifier.height(t.space.md))
        Text(productName, color = t.color.fg, style = SanchoType.heading)
        Spacer(Modifier.height(t.space.xs))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // shareLabel is shown verbatim, so the caller formats the percentage, for example
            // "50%". The "of their orders" suffix is fixed English text.
            Text(shareLabel, color = t.color.fg, style = SanchoType.dataLg)
            Spacer(Modifier.width(t.space.sm))
            Text("of their orders", color = t.color.muted, style = SanchoType.bodySm)
        }
        Spacer(Modifier.height(t.space.xs))
        Text(source, color = t.color.faint, style = SanchoType.caption)
    }
}

/**
 * STREAK — a warm consecutive-weeks banner with a flame icon, in the saffron wash.
 */
@Composable
fun StreakBanner(
    weeks: Int,
    source: String,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // Modifier order matters: clip comes before background so the saffron wash has rounded
    // corners, and padding comes last so the lg inset sits inside the wash rather than around it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.saffronDim)
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 40dp surface-coloured circle holds the 22dp flame. Its null contentDescription leaves
        // the icon out of accessibility output, so the text alone carries the meaning.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(t.color.surface),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Rounded.LocalFireDepartment,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = t.color.saffronText,
            )
        }
        Spacer(Modifier.width(t.space.md))
        // weight(1f) gives the text column all the width left after the 40dp badge and the md
        // spacer.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.Bottom) {
                // weeks is printed as given, and the suffix stays plural, so a value of 1 reads "1
                // weeks in a row".
                Text(weeks.toString(), color = t.color.fg, style = SanchoType.display)
                Spacer(Modifier.width(t.space.sm))
                // The row aligns children to the bottom, and the extra xs bottom padding lifts
                // this smaller body text so it sits nearer the baseline of the large display
                // number.
                Text(
                    "weeks in a row",
                    color = t.color.fg,
                    style = SanchoType.body,
                    modifier = Modifier.padding(bottom = t.space.xs),
                )
            }
            Spacer(Modifier.height(t.space.xxs))
            Text(source, color = t.color.saffronText, style = SanchoType.caption)
        }
    }
}

/**
 * TYPICAL ORDER — the "usual" tile: a ruled table of the customer's recurring lines
 * (dish · quantity) with the source.
 */
@Composable
fun TypicalOrderTile(
    lines: List<TypicalLine>,
    source: String,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    RegisterTile(modifier) {
        // The line count goes to SectionLabel, so the header reflects lines.size even when the
        // list is empty.
        SectionLabel("Their usual order", count = lines.size)
        Spacer(Modifier.height(t.space.md))
        // The dish name takes weight(1f) and pushes the quantity to the row's end. A long name
        // therefore wraps instead of displacing the quantity column.
        lines.forEachIndexed { i, line ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    line.productName,
                    color = t.color.fg,
                    style = SanchoType.bodySm,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(t.space.sm))
                Text(line.quantityLabel, color = t.color.fg, style = SanchoType.data, textAlign = TextAlign.End)
            }
            // A rule is drawn only between rows, never after the last one. With three lines,
            // indices 0 and 1 get a divider and index 2 does not. With an empty list, lastIndex is
            // -1 and no rows or rules are drawn.
            if (i < lines.lastIndex) {
                Spacer(Modifier.height(t.space.sm))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(t.color.border),
                )
                Spacer(Modifier.height(t.space.sm))
            }
        }
        Spacer(Modifier.height(t.space.md))
        Text(source, color = t.color.faint, style = SanchoType.caption)
    }
}

/**
 * DNA STAT — one stat cell: the figure in numerics, its key below in the label register, and an
 * optional trend arrow.
 */
@Composable
fun DnaStat(
    value: String,
    key: String,
    modifier: Modifier = Modifier,
    trend: Boolean = false,
) {
    val t = tokens()
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The trend flag only adds an upward arrow; there is no downward variant. The
            // auto-mirrored icon flips in right-to-left layouts.
            if (trend) {
                Icon(
                    Icons.AutoMirrored.Rounded.TrendingUp,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = t.color.greenText,
                )
                Spacer(Modifier.width(t.space.xxs))
            }
            Text(value, color = t.color.fg, style = SanchoType.dataLg)
        }
        Spacer(Modifier.height(t.space.xxs))
        // Kotlin's uppercase() is locale-invariant, so the key is upper-cased the same way on
        // every device.
        Text(key.uppercase(), color = t.color.faint, style = SanchoType.labelSm)
    }
}

// ── Shared: the tile shell — a token-bordered, rounded surface tile ────────────────

@Composable
private fun RegisterTile(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Shell shared by three tiles. The caller's modifier comes first, then full width, clip,
    // surface fill and a border using the same rounded shape so the outline follows the corners.
    // The lg padding comes last, so content is inset inside the border.
    val t = tokens()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        // Content is placed in a Column with Start alignment, so each child of the tile stacks top
        // to bottom, left-aligned.
        content()
    }
}

@Preview(showBackground = true, name = "Vale · DNA Profile — English")
@Composable
private fun DnaProfilePreview() {
    // The preview stacks four composites, omitting DnaStat, with a 12dp gap between them. With
    // activeDays setOf(0, 1, 3, 4) it fills the L, M, J and V dots, and the three typical lines
    // produce two divider rules.
    SanchoTheme {
        // Representative figures only.
        androidx.compose.foundation.layout.Column(
            Modifier.padding(16.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
        ) {
            OrderingRhythmCard(
                activeDays = setOf(0, 1, 3, 4),
                read = "Lunch regular",
                source = "Derived from 12 vales · GPS · IST",
            )
            TopItemTile(
                productName = "Lomo Saltado",
                shareLabel = "50%",
                source = "Derived from their 12 vales",
            )
            StreakBanner(
                weeks = 6,
                source = "Consecutive weeks with a vale",
            )
            TypicalOrderTile(
                lines = listOf(
                    TypicalLine("Lomo Saltado", "×1"),
                    TypicalLine("Chicha Morada", "×2"),
                    TypicalLine("Tirado", "×1"),
                ),
                source = "Derived from their last 5 vales",
            )
        }
    }
}
