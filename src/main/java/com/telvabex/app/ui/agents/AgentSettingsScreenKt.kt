package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import com.telvabex.app.data.ExcelColumnDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// One editable export column: header input, move and remove buttons,
// and a scrollable strip of field choices.
@Composable
private fun ColumnEditRow(
    col: ExcelColumnDto, isFirst: Boolean, isLast: Boolean,
    onHeader: (String) -> Unit, onField: (String) -> Unit,
    onUp: () -> Unit, onDown: () -> Unit, onRemove: () -> Unit,
) {
    val t = tokens()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface).border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.md), verticalArrangement = Arrangement.spacedBy(t.space.sm)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the header field whatever width the three buttons and the spacer
            // leave.
            Box(Modifier.weight(1f)) {
                // Placeholder shown under the field while the header is blank
                if (col.header.isBlank()) {
                    Text("Column header", color = t.color.faint, style = SanchoType.data)
                }
                // The placeholder is declared first so the text field draws over it in the same
                // Box. It also stays visible for a header of only spaces, because isBlank treats
                // whitespace as empty.
                BasicTextField(
                    col.header, onHeader, Modifier.fillMaxWidth(),
                    textStyle = SanchoType.data.copy(color = t.color.fg),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                    cursorBrush = SolidColor(t.color.saffron)
                )
            }
            Spacer(Modifier.width(t.space.sm))
            // The up and down buttons are disabled at the ends of the list, so onUp is never
            // offered for the first column and onDown never for the last.
            IconMiniBtn(Icons.Rounded.KeyboardArrowUp, enabled = !isFirst, onClick = onUp)
            IconMiniBtn(Icons.Rounded.KeyboardArrowDown, enabled = !isLast, onClick = onDown)
            // Remove is always enabled, so any column can be removed, including the only one.
            IconMiniBtn(Icons.Rounded.Close, enabled = true, onClick = onRemove)
        }
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(t.space.xs), verticalAlignment = Alignment.CenterVertically
        ) {
            // Each pair is (stored value, shown label), and only the value is compared with
            // col.field. If col.field matches no entry, no chip is highlighted. Tapping the
            // selected chip calls onField again with the same value.
            EXPORT_FIELDS.forEach { (value, label) ->
                val on = value == col.field
                Box(
                    Modifier.clip(RoundedCornerShape(t.radius.pill)).background(if (on) t.color.saffron else t.color.surface2)
                        .border(t.stroke.hairline, if (on) Color.Transparent else t.color.border, RoundedCornerShape(t.radius.pill))
                        .squishClick { onField(value) }.padding(horizontal = t.space.md, vertical = t.space.xs)
                ) { Text(label, color = if (on) t.color.onSaffron else t.color.muted, style = SanchoType.labelSm) }
            }
        }
    }
}
