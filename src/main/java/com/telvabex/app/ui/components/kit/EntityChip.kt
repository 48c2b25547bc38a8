package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.EntityType
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials

/**
 * EntityChip — compact avatar + name in a pill-shaped container.
 *
 * - TYPE ('customer' | 'product' | 'order') maps to the EntityType enum.
 * - Avatar: with initials for customers (saffron-dim background), with a glyph for
 *   products (green-dim) and orders (surface).
 * - compact=true shrinks the avatar to 20 dp and uses the smaller label style,
 *   otherwise 24 dp.
 * - With onClick != null the chip is clickable.
 */

/** Avatar glyph size as a fraction of the container size. */
private const val AVATAR_GLYPH_RATIO = 0.62f

/** Compact variant avatar size (20 dp). */
private val AVATAR_COMPACT = 20.dp

/** Default avatar size (24 dp). */
private val AVATAR_DEFAULT = 24.dp

@Composable
fun EntityChip(
    label: String,
    type: EntityType,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
) {
    val t = tokens()
    // The compact flag also picks labelSm over label for the name text.
    val avatarSize = if (compact) AVATAR_COMPACT else AVATAR_DEFAULT

    // The caller's modifier comes first, so its size and outer padding stay outside the pill. Clip
    // runs before background so the fill takes the pill shape.
    val base = modifier
        .clip(RoundedCornerShape(t.radius.pill))
        .background(if (selected) t.color.saffronDim else t.color.surface2)
    val container = if (onClick != null) {
        base.squishClick(onClick = onClick)
    } else {
        base
    }

    // Padding comes after the click modifier, so the padded area is part of the tap target and
    // sits inside the pill fill. Start padding matches top and bottom so the round avatar is
    // evenly inset at the pill's curved end.
    Row(
        modifier = container.padding(
            start = t.space.xxs,
            end = t.space.sm,
            top = t.space.xxs,
            bottom = t.space.xxs
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        EntityAvatar(label, type, avatarSize)
        Spacer(Modifier.width(t.space.xs))
        // One line with an ellipsis keeps the chip height set by the avatar no matter how long the
        // name is.
        Text(
            text = label,
            style = if (compact) SanchoType.labelSm else SanchoType.label,
            color = t.color.fg,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Type avatar — with initials for customers, with an inventory icon for products,
 * with a fallback icon for everyone else.
 */
@Composable
private fun EntityAvatar(name: String, type: EntityType, size: Dp) {
    val t = tokens()
    // Exhaustive when over EntityType with no else, so a new enum value will not compile here
    // until it gets a color.
    val bg = when (type) {
        EntityType.Customer -> t.color.saffronDim
        EntityType.Product -> t.color.greenDim
        EntityType.Order -> t.color.surface
    }
    val fg = when (type) {
        EntityType.Customer -> t.color.saffronText
        EntityType.Product -> t.color.greenText
        EntityType.Order -> t.color.muted
    }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        when (type) {
            EntityType.Customer -> {
                val initials = initials(name)
                // If initials() yields a blank string, a storefront glyph is shown instead of
                // empty letters.
                if (initials.isNotBlank()) {
                    Text(
                        text = initials,
                        style = SanchoType.labelSm,
                        color = fg
                    )
                } else {
                    // No initials to show — fall back to a store icon instead of letters.
                    Icon(
                        imageVector = Icons.Rounded.Storefront,
                        contentDescription = null,
                        modifier = Modifier.size(size * AVATAR_GLYPH_RATIO),
                        tint = fg
                    )
                }
            }
            EntityType.Product -> Icon(
                imageVector = Icons.Rounded.Inventory2,
                contentDescription = null,
                modifier = Modifier.size(size * AVATAR_GLYPH_RATIO),
                tint = fg
            )
            else -> Icon(
                imageVector = typeIcon(type),
                contentDescription = null,
                modifier = Modifier.size(size * AVATAR_GLYPH_RATIO),
                tint = fg
            )
        }
    }
}

/** Icon for the small avatar (customer — storefront, product and order — inventory). */
private fun typeIcon(type: EntityType): ImageVector = when (type) {
    EntityType.Customer -> Icons.Rounded.Storefront
    EntityType.Product -> Icons.Rounded.Inventory2
    // Orders have no icon of their own — fall back to inventory.
    EntityType.Order -> Icons.Rounded.Inventory2
}

@Preview(showBackground = true, name = "EntityChip · Kit")
@Composable
private fun EntityChipPreview() {
    SanchoTheme {
    }
}
