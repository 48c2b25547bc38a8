package com.telvabex.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.physTween
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/**
 * Full-screen sheet: a top bar with back + actions,
 * a scrollable content column between, and the caller's bottom bar below.
 */
@Composable
fun FullScreenSheet(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    /* Swipe down anywhere to dismiss. The content scrolls normally; once it's
       at the top, further swipe-down pulls the whole sheet down with rubber-band and dismisses
       past a threshold or a fast fling. Reduced motion snaps the sheet back instead of animating. */
    val t = tokens()
    val reduce = reducedMotion()
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val pull = remember { Animatable(0f) }
    val dismissAt = 200f
    // Keyed on reduce so the connection is rebuilt and onPreFling sees the current reduced-motion
    // setting.
    val pullToDismiss = remember(reduce) {
        object : NestedScrollConnection {
            // Moving up first pulls the sheet back up before any content scrolls.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y < 0f && pull.value > 0f) {
                    // Clamps the upward take to the current pull so the sheet never rises past its
                    // resting place; with pull 50 and a drag of -80, take is -50, pull becomes 0
                    // and the remaining -30 scrolls the content.
                    val take = maxOf(available.y, -pull.value)
                    // onPreScroll is not suspending, so the snap runs in a launched coroutine.
                    scope.launch { pull.snapTo(pull.value + take) }
                    return Offset(0f, take)
                }
                return Offset.Zero
            }

            // At the top, further downward drag moves the sheet (rubber-banded), not the content.
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // scroll.value is 0 only when the content is at its top, so downward drag
                // mid-content still scrolls the content.
                if (available.y > 0f && scroll.value == 0) {
                    // The sheet moves half the finger distance as rubber-band; a 100 px drag adds
                    // 50 px of pull. Returning the whole available amount keeps any outer scroll
                    // from also taking it.
                    scope.launch { pull.snapTo(pull.value + available.y * 0.5f) }
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // Dismisses past 200 px of pull, or on a downward fling faster than 1200 px per
                // second even from a small pull; with no pull at all the fling scrolls the content.
                // Returning zero leaves the whole fling velocity to the content.
                if (pull.value > dismissAt || (pull.value > 0f && available.y > 1200f)) {
                    onClose()
                } else if (pull.value > 0f) {
                    if (reduce) pull.snapTo(0f) else pull.animateTo(0f, physTween())
                }
                return Velocity.Zero
            }
        }
    }

    // The offset moves the whole surface by the pull, and nestedScroll here receives the scroll
    // deltas of the inner verticalScroll column.
    Surface(
        modifier = modifier.fillMaxSize().offset { IntOffset(0, pull.value.toInt()) }.nestedScroll(pullToDismiss),
        color = t.color.surface,
    ) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().height(t.button.lg).padding(horizontal = t.space.sm),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(t.button.lg).clip(CircleShape)
                        .squishClick(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
                        modifier = Modifier.size(t.icon.lg), tint = t.color.muted)
                }
                // Pushes the actions to the end of the row.
                Spacer(Modifier.weight(1f))
                actions()
            }
            // weight(1f) gives the scroll area only the height left after the top bar and bottom
            // bar, so the bottom bar stays in view.
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(scroll),
                content = content,
            )
            bottomBar()
        }
    }
}

/** Green-text export button that opens a Share / Download / Open menu. */
@Composable
fun ExportButton(
    onShare: () -> Unit,
    onDownload: () -> Unit,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    var open by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        SquishButton(label = "Export", onClick = { open = true }, icon = Icons.Filled.GridOn, tint = t.color.greenText)
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Closes the menu before running the callback.
            DropItem("Share") { open = false; onShare() }
            DropItem("Download") { open = false; onDownload() }
            DropItem("Open") { open = false; onOpen() }
        }
    }
}

@Composable
private fun DropItem(label: String, onClick: () -> Unit) {
    DropdownMenuItem(
        text = { Text(label, color = tokens().color.fg, style = SanchoType.body) },
        onClick = onClick,
        colors = MenuDefaults.itemColors(),
    )
}
