package com.telvabex.app.ui.profile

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.TopProductDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlin.math.roundToInt

// Card listing the top products with their rank and share.
@Composable
private fun TopProductsCard(top: List<TopProductDto>) {
    val t = tokens()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.card)).background(t.color.surface)
            .border(1.dp, t.color.border, RoundedCornerShape(t.radius.card)).padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.sm),
    ) {
        Text("Top products", color = t.color.muted, style = SanchoType.label)
        // The rank is the 1-based list position, so the caller's order is the ranking; nothing is
        // sorted here. An empty list leaves only the header.
        top.forEachIndexed { i, p ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(22.dp).clip(CircleShape).background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) { Text("${i + 1}", color = t.color.saffronText, style = SanchoType.labelSm) }
                Spacer(Modifier.width(t.space.sm))
                // The weight lets the name take the leftover width and ellipsize on one line,
                // which keeps the share at the row's end.
                Text(
                    p.name, color = t.color.fg, style = SanchoType.body, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                )
                // The share is treated as a fraction, so 0.347 shows as 35%. roundToInt throws on
                // NaN.
                Text("${(p.share * 100).roundToInt()}%", color = t.color.muted, style = SanchoType.dataSm)
            }
        }
    }
}
