/*
 * Draws a dialog body with an uppercased label and the message text. When an order line is
 * present, a hairline divider follows, then the line's item, quantity, unit and, if a price is
 * known, a computed total. When no order line is present, a generic sentence replaces those
 * details.
 */
package com.telvabex.app.ui.transcript

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.telvabex.app.data.OrderLineDto
import com.telvabex.app.data.TranscriptEntity
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType

private class ProvenanceDialogContent(
    private val tokens: SanchoTokens,
    private val label: String,
    private val entity: TranscriptEntity,
    private val dto: OrderLineDto?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(tokens.space.xl), verticalArrangement = Arrangement.spacedBy(tokens.space.sm)) {
            Text(label.uppercase(), color = tokens.color.faint, style = SanchoType.labelSm)
            Text(entity.text, color = tokens.color.fg, style = SanchoType.heading)
            // With no order line, no item, quantity or total is drawn.
            if (dto == null) {
                Text("An order was extracted from this message.", color = tokens.color.muted, style = SanchoType.bodySm)
            } else {
                Box(Modifier.fillMaxWidth().height(tokens.stroke.hairline).background(tokens.color.border))
                Text("From this message:", color = tokens.color.muted, style = SanchoType.bodySm)
                // Total is qty times price with grouping and two decimals, so qty 3 and price
                // 1234.5 give " · 3,703.50 €" in an English locale; a null price gives an empty
                // suffix.
                val total = dto.price?.let { " · ${"%,.2f".format(dto.qty * it)} €" } ?: ""
                // Whole quantities drop their decimals (2.0 prints "2"), while others keep one
                // decimal (1.5 prints "1.5").
                val qty = if (dto.qty == dto.qty.toLong().toDouble()) dto.qty.toLong().toString() else "%.1f".format(dto.qty)
                Text(
                    "${dto.item}  ·  $qty ${dto.unit}$total",
                    color = tokens.color.fg,
                    style = SanchoType.data,
                )
            }
        }
    }
}
