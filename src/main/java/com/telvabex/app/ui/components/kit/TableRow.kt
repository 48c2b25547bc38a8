/*
 * Renders one order line as a row: the product name with an optional query chip, a quantity
 * coloured by confidence, a euro total and, when editable, an edit icon. TableRow builds its cells
 * from the private QueryChip, qtyLabel and eurLabel helpers. One remembered interaction source is
 * shared between squishClick and the pressed-state highlight.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.Unit as QtyUnit
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

@Composable
fun TableRow(
    line: OrderLine,
    modifier: Modifier = Modifier,
    editable: Boolean = true,
    onEdit: (() -> Unit)? = null,
) {
    val t = tokens()
    // Remembered so the same source survives recomposition; it is only passed to a click handler
    // when the row can be tapped, so otherwise pressed stays false and no highlight appears.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val bg = if (pressed && editable) t.color.surface2 else Color.Transparent

    Row(
        modifier
            .let {
                // Both conditions are required: an editable row with no onEdit still shows the
                // edit icon but takes no clicks.
                if (editable && onEdit != null) {
                    // The click sits before clip, background and padding, so the whole padded row
                    // is the touch target.
                    it.squishClick(interactionSource = interaction, onClick = onEdit)
                } else {
                    it
                }
            }
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.sm))
            .background(bg)
            .padding(horizontal = t.space.xs, vertical = t.space.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the name column whatever width remains after the fixed 76 dp and 80 dp
        // cells, so long names wrap to two lines and then ellipsize.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                line.productName,
                style = SanchoType.bodySm,
                color = t.color.fg,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The chip is red only for Low confidence; every other level gets saffron.
            line.query?.let { q ->
                QueryChip(q, lowConfidence = line.confidence == Confidence.Low)
            }
        }
        Spacer(Modifier.width(t.space.sm))
        // cantidad con confianza
        Box(Modifier.width(76.dp), contentAlignment = Alignment.CenterEnd) {
            ConfidenceText(qtyLabel(line.quantity, line.unitText), line.confidence, style = SanchoType.data)
        }
        Spacer(Modifier.width(t.space.sm))
        Text(
            text = eurLabel(line.lineTotal),
            style = SanchoType.data,
            color = t.color.fg,
            textAlign = TextAlign.End,
            modifier = Modifier.width(80.dp),
        )
        // The spacer and icon are dropped together, so a read-only row ends flush with the total
        // column.
        if (editable) {
            Spacer(Modifier.width(t.space.xs))
            Icon(Icons.Rounded.Edit, "Edit", tint = t.color.faint, modifier = Modifier.width(16.dp))
        }
    }
}

@Composable
private fun QueryChip(query: String, lowConfidence: Boolean) {
    val t = tokens()
    Box(
        Modifier
            .padding(top = t.space.xxs)
            .clip(RoundedCornerShape(t.radius.pill))
            .background(if (lowConfidence) t.color.redDim else t.color.saffronDim)
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
    ) {
        Text(
            query,
            style = SanchoType.labelSm,
            color = if (lowConfidence) t.color.redText else t.color.saffronText,
        )
    }
}

private fun qtyLabel(v: Double, unit: String): String {
    // Whole values print without decimals and others with one: 4.0 gives "4 uds", while 2.25
    // rounds to "2.3", or "2,3" under a comma-decimal default locale.
    val n = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)
    return "$n $unit"
}

/**
 * A null total shows a dash; otherwise the total has two decimals with locale grouping, so 1234.5
 * becomes "1,234.50 €" under an English locale.
 */
private fun eurLabel(v: Double?): String = if (v == null) "—" else "%,.2f €".format(v)

@Preview(backgroundColor = 0xFF0E0E10, showBackground = true)
@Composable
private fun TableRowPreview() {
    // The two rows differ in confidence, High then Low, so both chip colours and the editable icon
    // layout appear side by side.
    SanchoTheme {
        TableRow(
            line = OrderLine(
                productId = "p01", productName = "Queso brie president redondo 0.5 kg", query = "queso brie",
                quantity = 4.0, unit = QtyUnit.Ud, pricePerUnit = 5.5, confidence = Confidence.High, unitLabel = "uds",
            ),
            modifier = Modifier.padding(12.dp),
        )
        TableRow(
            line = OrderLine(
                productId = "p05", productName = "Aceite oliva virgen extra hacendado 1 l", query = "aceite oliva",
                quantity = 2.0, unit = QtyUnit.Ud, pricePerUnit = 6.25, confidence = Confidence.Low, unitLabel = "uds",
            ),
            modifier = Modifier.padding(12.dp),
        )
    }
}
