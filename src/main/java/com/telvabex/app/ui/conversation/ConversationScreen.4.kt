package com.telvabex.app.ui.conversation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.tokens

// ─── Round bar icon ──────────────────────────────────────────────────────────

@Composable
private fun BarIcon(
    icon: ImageVector,
    desc: String,
    onClick: () -> Unit,
    mirror: Boolean = false,
) {
    val t = tokens()
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(CircleShape)
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = desc,
            modifier = Modifier
                .size(t.icon.lg)
                .then(
                    // Flip horizontally when mirrored
                    if (mirror) Modifier.graphicsLayer { scaleX = -1f } else Modifier
                ),
            tint = t.color.muted,
        )
    }
}

// ─── Helpers ─────────────────────────────────────────────────────────────────

private suspend fun centerItem(state: LazyListState, idx: Int) {
    // Exceptions here are swallowed so the centring step still runs.
    runCatching { state.animateScrollToItem(idx) }
    // Read after the first scroll so the offsets reflect the item's new position.
    val info  = state.layoutInfo
    // If the item is not visible, it stays where the first scroll left it.
    val entry = info.visibleItemsInfo.find { it.index == idx } ?: return
    val vc = (info.viewportStartOffset + info.viewportEndOffset) / 2f
    // The scroll distance is item centre minus viewport centre. For a viewport of 0..1000 (centre
    // 500) and an item at offset 100 with size 200 (centre 200), it scrolls by -300.
    val ic = entry.offset + entry.size / 2f
    runCatching {
        state.animateScrollBy(ic - vc, animationSpec = tween(480, easing = FastOutSlowInEasing))
    }
}
