package com.telvabex.app.ui.agents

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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// The "How Rocoto talks" section: a vibe picker made of selectable rows,
// followed by a free-text house style field. A blank vibe falls back to "warm".
@Composable
private fun HowRocotoTalks(
    vibe: String,
    houseStyle: String,
    onVibe: (String) -> Unit,
    onHouseStyle: (String) -> Unit,
) {
    val t = tokens()
    // Only the row whose key equals this value is highlighted. A blank vibe highlights "warm" even
    // though onVibe has not been called, so the stored value can stay blank while the UI shows a
    // choice.
    val current = vibe.ifBlank { "warm" }
    SectionBlock(
        label = "How Rocoto talks",
        hint = "His vibe with your customers — set the tone once, or write exactly how he should sound.",
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(t.space.sm),
        ) {
            // Each VIBES entry is destructured as key, title and explainer. A tap only reports the
            // key. The highlight moves only when the caller passes back a new vibe.
            VIBES.forEach { (key, title, explainer) ->
                val isSelected = key == current
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(t.radius.card))
                        .background(if (isSelected) t.color.saffronDim else t.color.surface)
                        .border(
                            if (isSelected) t.stroke.thick else t.stroke.hairline,
                            if (isSelected) t.color.saffron else t.color.border,
                            RoundedCornerShape(t.radius.card),
                        )
                        .squishClick { onVibe(key) }
                        .padding(t.space.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(t.icon.md)
                            .clip(CircleShape)
                            .background(if (isSelected) t.color.saffron else t.color.surface2)
                            .border(
                                t.stroke.hairline,
                                if (isSelected) Color.Transparent else t.color.border,
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isSelected) {
                            Icon(
                                Icons.Rounded.Check,
                                contentDescription = null,
                                tint = t.color.onSaffron,
                                modifier = Modifier.size(t.icon.sm),
                            )
                        }
                    }
                    Spacer(Modifier.width(t.space.md))
                    // With weight(1f), long titles and explainers wrap inside the remaining width
                    // instead of pushing past the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            title,
                            color = if (isSelected) t.color.saffronText else t.color.fg,
                            style = SanchoType.label,
                        )
                        Text(explainer, color = t.color.muted, style = SanchoType.caption)
                    }
                }
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
            Text("House style", color = t.color.faint, style = SanchoType.labelSm)
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .padding(horizontal = t.space.lg, vertical = t.space.md),
                contentAlignment = Alignment.TopStart,
            ) {
                // Placeholder drawn under the field while it is empty
                if (houseStyle.isBlank()) {
                    // This is drawn before the text field, so the field renders on top of it in
                    // the same Box. Because the check is isBlank, the hint also shows when the
                    // text is only whitespace.
                    Text(
                        "e.g. Always greet by name. Never promise a delivery day — say \"lo confirmo\". Sign off \"un saludo\".",
                        color = t.color.faint,
                        style = SanchoType.bodySm,
                    )
                }
                // The field is fully controlled: it shows houseStyle and reports edits through
                // onHouseStyle. If the caller doesn't feed the new value back, typing has no
                // visible effect.
                BasicTextField(
                    value = houseStyle,
                    onValueChange = onHouseStyle,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = SanchoType.bodySm.copy(color = t.color.fg),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                    ),
                    cursorBrush = SolidColor(t.color.saffron),
                )
            }
        }
    }
}
