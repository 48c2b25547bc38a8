/*
 * Holds a composable demo as a JVM field: a column with a pill and a PeekCard below it, sharing
 * one remembered boolean. Tapping the pill flips the boolean, and the new value reaches PeekCard
 * on recomposition.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

object PeekCardSample {
    // Demo of PeekCard: a pill that toggles the card open and closed.
    @JvmField
    val toggleDemo: @Composable () -> Unit =
        {
            val t = tokens()
            var open by
                remember {
                    // Starts true, so the card is given open on first composition and the first
                    // tap passes false.
                    mutableStateOf(true)
                }
            Column(
                modifier =
                    Modifier
                        .background(t.color.bg)
                        .padding(20.dp)
                        .fillMaxWidth(),
                verticalArrangement =
                    Arrangement.spacedBy(
                        t.space.md,
                    ),
                horizontalAlignment = Alignment.Start,
            ) {
                // Clip comes before background so the surface2 fill is cut to the pill shape.
                // Padding comes last, so it insets the label inside the filled area that
                // squishClick wraps.
                Box(
                    modifier =
                        Modifier
                            .clip(
                                RoundedCornerShape(
                                    t.radius.pill,
                                ),
                            ).background(
                                t.color.surface2,
                            ).squishClick {
                                // Writing the state delegate schedules recomposition, which
                                // rereads open at the PeekCard call below.
                                open = !open
                            }.padding(
                                horizontal = t.space.md,
                                vertical = t.space.sm,
                            ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Same text and style as the card content, so pill and card read alike.
                    Text(
                        text = "View source",
                        color = t.color.fg,
                        style = SanchoType.label,
                    )
                }
                // Passes open as the first argument and the content as a trailing lambda.
                PeekCard(open) {
                    Text(
                        text = "View source",
                        color = t.color.fg,
                        style = SanchoType.label,
                    )
                }
            }
        }
}
