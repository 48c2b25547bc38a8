package com.telvabex.app.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.telvabex.app.data.SkuDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType

/**
 * Supplies the content of a lazy list: one tappable row per SKU, followed by a hairline divider.
 * The SKU whose name equals current shows a check mark.
 */
private class SkuPickerList(
    private val skusState: MutableState<List<SkuDto>>,
    private val current: String,
    private val tokens: SanchoTokens,
    private val onPick: (SkuDto) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Read the list once, so the count, the keys and each row's lookup all index the same
        // list.
        val skus = skusState.value
        listScope.items(
            count = skus.size,
            key = { skus[it].id },
        ) { index: Int ->
            val sku = skus[index]
            // Matching is by name, not id, so every SKU sharing the current name shows as
            // selected.
            val selected = sku.name == current
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(tokens.radius.sm))
                    .squishClick(onClick = { onPick(sku) })
                    .padding(horizontal = tokens.space.xs, vertical = tokens.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted text column takes the leftover width, which keeps the check icon at
                // the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = sku.name,
                        color = tokens.color.fg,
                        style = SanchoType.bodySm,
                    )
                    Spacer(Modifier.height(tokens.space.xxs))
                    // Code (falling back to the id) and unit price, whichever are present
                    Text(
                        text = listOfNotNull(
                            sku.code.takeIf { it.isNotBlank() } ?: sku.id.takeIf { it.isNotBlank() },
                            sku.price?.let { "${eur(it)}/${sku.base_unit}" },
                        ).joinToString(" · "),
                        color = tokens.color.faint,
                        style = SanchoType.dataSm,
                    )
                }
                if (selected) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = "Selected",
                        modifier = Modifier.size(tokens.icon.md),
                        tint = tokens.color.saffronText,
                    )
                }
            }
            // Each row, including the last, ends in a divider.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(tokens.stroke.hairline)
                    .background(tokens.color.border),
            )
        }
    }
}
