package com.telvabex.app.ui.agents

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens

// Numeric stepper row: a label, minus and plus buttons around the current value,
// and a suffix. The value stays within [min, max].
@Composable
private fun Stepper(
    label: String,
    value: Int,
    suffix: String,
    min: Int,
    max: Int,
    onChange: (Int) -> Unit,
) {
    val t = tokens(); val h = rememberHaptics()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = t.color.muted, style = SanchoType.bodySm)
        // Keyed on value so the lambda steps from the current number rather than a stale capture.
        // At the lower bound the tap does nothing and gives no haptic tick: with min 1 and value
        // 1, pressing minus leaves 1.
        StepBtn(Icons.Rounded.Remove, remember(value, min, onChange, h) { { if (value > min) { onChange(value - 1); h.tick() } } })
        Text("$value", Modifier.padding(horizontal = t.space.md), color = t.color.fg, style = SanchoType.dataLg)
        // Same rule at the top: with max 5 and value 5, plus is ignored silently.
        StepBtn(Icons.Rounded.Add, remember(value, max, onChange, h) { { if (value < max) { onChange(value + 1); h.tick() } } })
        Spacer(Modifier.width(t.space.sm))
        Text(suffix, color = t.color.muted, style = SanchoType.bodySm)
    }
}
