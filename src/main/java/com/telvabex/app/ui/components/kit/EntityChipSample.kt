/*
 * Builds a fixed sample of entity chips for display: a column on the theme background holding two
 * rows. The first row has a customer chip and a product chip, both unselected with empty click
 * handlers. The second row has a customer chip and an order chip, both selected and passed no
 * click handler. All spacing except the outer padding comes from the theme tokens.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.EntityType
import com.telvabex.app.ui.theme.tokens

/**
 * Holds the sample in a JVM field, cast to a function of Composer and Int so callers get it in
 * that shape.
 */
internal object EntityChipSample {
  /**
   * Sample content: two rows of entity chips on the theme background.
   */
  @Suppress("UNCHECKED_CAST")
  @JvmField
  val chipRows: Function2<Composer, Int, Unit> = composableLambdaInstance(-993880005,
      false, @Composable {
        // Tokens are read once and shared by both rows for colour and spacing.
        val T = tokens()
        // Medium token spacing separates the two rows; a fixed 20 dp padding surrounds them.
        Column(
            modifier = Modifier.background(T.color.bg)
                .padding(all = 20.dp),
            verticalArrangement = Arrangement.spacedBy(
                space = T.space.md,
                ),
            ) {
          // Chips are top-aligned, so chips of different heights line up along their top edges.
          Row(
              horizontalArrangement = Arrangement.spacedBy(
                  space = T.space.sm,
                  ),
              verticalAlignment = Alignment.Top,
              ) {
            EntityChip(
                label = "Acme Provisions",
                type = EntityType.Customer,
                onClick = {},
                )
            EntityChip(
                label = "Iberian chorizo",
                type = EntityType.Product,
                onClick = {},
                )
          }
          Row(
              horizontalArrangement = Arrangement.spacedBy(
                  space = T.space.sm,
                  ),
              verticalAlignment = Alignment.Top,
              ) {
            // Both selected chips omit onClick, so EntityChip's default for that parameter
            // applies.
            EntityChip(
                label = "Harbor Deli Supply",
                type = EntityType.Customer,
                selected = true,
                )
            EntityChip(
                label = "ALB-2024-0461",
                type = EntityType.Order,
                selected = true,
                )
          }
        }
      }) as Function2<Composer, Int, Unit>
}
