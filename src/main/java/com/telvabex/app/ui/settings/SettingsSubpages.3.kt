package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * A settings row with a title, a subtitle and a switch. The switch state is kept
 * locally, starting from [initial]. A hairline divider follows unless [last] is set.
 */
@Composable
private fun ToggleRow(
    title: String,
    subtitle: String,
    initial: Boolean,
    last: Boolean,
) {
    val t = tokens()
    // The initial value is read only on first composition, so later changes to initial leave the
    // switch as it is. The state resets when the row leaves composition.
    var on by remember { mutableStateOf(initial) }
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text column takes the leftover width, so long titles wrap instead of pushing the
            // switch off the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = SanchoType.body, color = t.color.fg)
                Text(subtitle, style = SanchoType.caption, color = t.color.muted)
            }
            // Keeps a fixed gap so wrapped text never touches the switch.
            Spacer(Modifier.width(t.space.md))
            Switch(
                checked = on,
                onCheckedChange = { on = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = t.color.onSaffron,
                    checkedTrackColor = t.color.saffron,
                    checkedBorderColor = t.color.saffron,
                    uncheckedThumbColor = t.color.surface,
                    uncheckedTrackColor = t.color.surface2,
                    uncheckedBorderColor = t.color.borderStrong,
                ),
            )
        }
        // The final row gets no divider, so none shows below it.
        if (!last) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(t.stroke.hairline)
                    .background(t.color.border),
            )
        }
    }
}
