/*
 * Builds the attachment picker as a popup holding a full-screen scrim and a bottom card with a
 * grid of attachment tiles. A single `visible` flag drives two separate animations: the scrim
 * fades, and the card slides, scales and fades. A tap on the scrim, or the popup's own dismiss
 * request, goes to `onDismiss`. A tap on a tile goes to `onPick` with that tile's type. The fixed
 * `Tiles` list sets both the order of the tiles and the grid layout, three per row.
 */
package com.telvabex.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * The seven entries fill rows of 3, 3 and 1 in this order, so adding or removing one changes how
 * the last row is padded in AttachmentCard.
 */
private val Tiles = listOf(
    AttachmentTile(AttachmentType.DOCUMENT, "Document", Icons.Filled.Description),
    AttachmentTile(AttachmentType.CAMERA, "Camera", Icons.Filled.PhotoCamera),
    AttachmentTile(AttachmentType.GALLERY, "Gallery", Icons.Outlined.Photo),
    AttachmentTile(AttachmentType.AUDIO, "Audio", Icons.Filled.Headset),
    AttachmentTile(AttachmentType.LOCATION, "Location", Icons.Filled.LocationOn),
    AttachmentTile(AttachmentType.CONTACT, "Contact", Icons.Filled.Person),
    AttachmentTile(AttachmentType.POLL, "Poll", Icons.Filled.BarChart),
)

/**
 * Attachment picker shown in a popup as a floating bottom card — rounded corners (`radius.sheet`),
 * elevated surface, hairline border — that rises with a spring while a scrim fades in behind it.
 * Tapping the scrim dismisses; tapping a tile picks its type. [visible] drives the enter and exit
 * animations.
 */
@Composable
fun AttachmentSheet(
    onPick: (AttachmentType) -> Unit,
    onDismiss: () -> Unit,
    visible: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // The popup is focusable so it takes key input, and its own dismiss request reuses
    // `onDismiss`, just like a tap on the scrim.
    Popup(onDismissRequest = onDismiss, properties = PopupProperties(focusable = true)) {
        Box(modifier.fillMaxSize()) {
            // The scrim and the card animate separately from the same `visible` value, so the
            // scrim can finish its short fade while the card is still moving.
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(tween(t.motion.durMicro)),
                exit = fadeOut(tween(t.motion.durMicro)),
            ) {
                // This source is remembered and paired with a null indication, so a tap on the
                // scrim dismisses without drawing a ripple over the whole screen.
                val interaction = remember { MutableInteractionSource() }
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(t.color.scrim)
                        .clickable(interactionSource = interaction, indication = null, onClick = onDismiss),
                )
            }
            // Card sits at the bottom-start and grows from its bottom-left corner while sliding up.
            val riseSpring = t.motion.expressiveOf<IntOffset>()
            // The entry uses the expressive spring and the exit the snappy one; both are typed
            // `IntOffset` because the slide animates a pixel offset.
            val settleSpring = t.motion.snappyOf<IntOffset>()
            // The slide starts a third of the card's height low, so a 300 px card rises 100 px.
            // The scale grows from 92% about a point 12% in from the left edge. On exit, the scale
            // has no origin and so shrinks about the centre.
            AnimatedVisibility(
                visible = visible,
                modifier = Modifier.align(Alignment.BottomStart),
                enter = slideInVertically(riseSpring) { it / 3 } +
                    scaleIn(t.motion.standard, initialScale = 0.92f, transformOrigin = TransformOrigin(0.12f, 1f)) +
                    fadeIn(tween(t.motion.durStandard)),
                exit = slideOutVertically(settleSpring) { it / 3 } +
                    scaleOut(t.motion.snappy, targetScale = 0.92f) +
                    fadeOut(tween(t.motion.durMicro)),
            ) {
                // Picking a tile only reports its type; nothing here hides the sheet, so the
                // caller has to change `visible` or remove it.
                AttachmentCard(onPick)
            }
        }
    }
}

@Composable
private fun AttachmentCard(onPick: (AttachmentType) -> Unit) {
    val t = tokens()
    // The large bottom padding lifts the card clear of the screen's bottom edge, and the start and
    // end insets keep it off the sides.
    Surface(
        modifier = Modifier
            .padding(start = t.space.md, end = t.space.md, bottom = t.space.huge + t.space.xxxl)
            .fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.sheet),
        color = t.color.elevated,
        shadowElevation = t.elevation.sheet,
        border = BorderStroke(t.stroke.hairline, t.color.border),
    ) {
        Column(Modifier.padding(horizontal = t.space.md, vertical = t.space.lg)) {
            // `chunked(3)` turns the seven tiles into rows of 3, 3 and 1.
            Tiles.chunked(3).forEach { rowTiles ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // With `SpaceEvenly`, the two placeholder boxes padded after the single final
                    // tile keep it in the first slot instead of centred.
                    rowTiles.forEach { tile -> AttachmentTileItem(tile, onPick) }
                    // Pad a short final row with empty slots.
                    repeat(3 - rowTiles.size) { Box(Modifier.size(t.button.lg + t.space.lg)) }
                }
                // This spacer follows every row, the last one included, so the bottom gap is this
                // spacer plus the column's vertical padding.
                Spacer(Modifier.height(t.space.xl))
            }
        }
    }
}

@Composable
private fun AttachmentTileItem(tile: AttachmentTile, onPick: (AttachmentType) -> Unit) {
    val t = tokens()
    // The clip comes before `clickable`, so the press ripple takes the rounded card shape. The
    // padding comes after it, so it falls inside the touch area.
    Column(
        modifier = Modifier
            .width(t.button.lg + t.space.xxl)
            .clip(RoundedCornerShape(t.radius.card))
            .clickable { onPick(tile.type) }
            .padding(vertical = t.space.xxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The circle is slightly smaller than the tile's fixed width, leaving a margin on each
        // side.
        Box(
            modifier = Modifier
                .size(t.button.lg + t.space.sm)
                .clip(CircleShape)
                .background(t.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            // The label doubles as the icon's content description, so the icon is not left unnamed
            // for accessibility services.
            Icon(
                imageVector = tile.icon,
                contentDescription = tile.label,
                modifier = Modifier.size(t.icon.lg),
                tint = t.color.saffronText,
            )
        }
        Spacer(Modifier.height(t.space.xs + t.space.xxs))
        // A single line keeps every tile the same height inside the fixed tile width.
        Text(
            text = tile.label,
            color = t.color.muted,
            maxLines = 1,
            style = SanchoType.caption,
        )
    }
}

/** An attachment option: its type, label and icon. */
private data class AttachmentTile(
    val type: AttachmentType,
    val label: String,
    val icon: ImageVector,
)
