package com.telvabex.app.ui.agents

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// A row that shows the current cadence and, when opened, lists every cadence to pick from.
@Composable
private fun CadenceDropdown(
    mode: String,
    onPick: (String) -> Unit,
) {
    val t = tokens()
    // Held with remember, not rememberSaveable, so the list closes again after a configuration
    // change.
    var open by remember { mutableStateOf(false) }
    // CADENCES entries pair a mode key with a (title, subtitle). An unknown mode falls back to the
    // "At a set time" title with an empty subtitle. With duplicate keys, the first match wins.
    val current = CADENCES.firstOrNull { it.first == mode }?.second ?: ("At a set time" to "")
    // Turns the chevron from 0 to 180 degrees while open, so it points up when the list is shown.
    val chev by animateFloatAsState(
        if (open) 180f else 0f,
        t.motion.standardOf(),
        label = "chev",
    )
    Column {
        // The border thickens and turns saffron while open, which marks the header as the active
        // control.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface)
                .border(
                    if (open) t.stroke.thick else t.stroke.hairline,
                    if (open) t.color.saffron else t.color.border,
                    RoundedCornerShape(t.radius.card),
                )
                .squishClick { open = !open }
                .padding(horizontal = t.space.lg, vertical = t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(RoundedCornerShape(t.radius.base))
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Schedule, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
            }
            Spacer(Modifier.width(t.space.md))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Cadence",
                    style = SanchoType.labelSm,
                    color = t.color.faint,
                )
                Text(current.first, style = SanchoType.label, color = t.color.fg)
            }
            Icon(
                Icons.Rounded.ExpandMore,
                null,
                Modifier.size(t.icon.md).rotate(chev),
                tint = t.color.muted,
            )
        }
        AnimatedVisibility(
            visible = open,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = t.space.sm)
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface2)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card)),
            ) {
                CADENCES.forEachIndexed { i, p ->
                    val active = p.first == mode
                    // Keyed on onPick and the key so each row keeps one click lambda across
                    // recompositions. Picking reports the key, then closes the list.
                    val onClick = remember(onPick, p.first) { { onPick(p.first); open = false } }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .squishClick(onClick = onClick)
                            .padding(horizontal = t.space.lg, vertical = t.space.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                p.second.first,
                                style = SanchoType.label,
                                color = if (active) t.color.saffronText else t.color.fg,
                            )
                            Text(p.second.second, style = SanchoType.caption, color = t.color.muted)
                        }
                        if (active) Icon(
                            Icons.Rounded.Check, null, Modifier.size(t.icon.md), tint = t.color.saffronText,
                        )
                    }
                    // Dividers go only between rows, so n cadences draw n - 1 lines and none after
                    // the last.
                    if (i < CADENCES.lastIndex) {
                        // Height comes before padding and background, so the 1dp line is inset by
                        // the horizontal padding rather than running edge to edge.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .padding(horizontal = t.space.lg)
                                .background(t.color.border),
                        )
                    }
                }
            }
        }
    }
}
