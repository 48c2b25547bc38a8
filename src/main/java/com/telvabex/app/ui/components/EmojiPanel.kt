/*
 * Renders an emoji picker built from a fixed list of four categories. A row of circular tab
 * buttons chooses which category fills the grid below, and a backspace button sits at the far end
 * of that row. The selected tab lives in remembered state inside the panel, so it survives
 * recomposition but starts again at the first category whenever the panel re-enters composition.
 * Picking an emoji or pressing backspace only calls the given callbacks; the panel holds no text
 * of its own.
 */
package com.telvabex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material.icons.rounded.EmojiEmotions
import androidx.compose.material.icons.rounded.EmojiFoodBeverage
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import com.telvabex.app.ui.theme.tokens

/**
 * List order is tab order, and index 0 is the tab shown first. Each category's emoji come from
 * splitting on single spaces, so a doubled or trailing space would add an empty cell to the grid.
 */
private val CATEGORIES = listOf(
    EmojiCategory(Icons.Rounded.EmojiEmotions, "Smileys", "😀 😃 😄 😁 😆 😅 😂 🙂 😉 😊 😍 😘 😋 😎 🤔 😐 😴 😢 😭 😡".split(' ')),
    EmojiCategory(Icons.Rounded.ThumbUp, "Gestures", "👍 👎 👌 ✌️ 🤞 👏 🙌 🙏 💪 👋 🤝 ✍️".split(' ')),
    EmojiCategory(Icons.Rounded.EmojiFoodBeverage, "Food", "🥩 🍖 🥓 🍗 🧀 🥖 🍷 🍺 ☕ 🫒 🍅 🥚".split(' ')),
    EmojiCategory(Icons.Rounded.Favorite, "Symbols", "❤️ 🔥 ✅ ❌ ⭐ 🎉 📦 🚚 🕘 📅 💶 ⚠️".split(' ')),
)

/** The composer's emoji keyboard: category tabs, a grid of emoji, and backspace. */
@Composable
fun EmojiPanel(onPick: (String) -> Unit, onBackspace: () -> Unit) {
    val t = tokens()
    // Only the tab clicks below assign this, always with an index taken from CATEGORIES, so
    // CATEGORIES[tab] stays in range.
    var tab by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxWidth().background(t.color.surface)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = t.space.sm), verticalAlignment = Alignment.CenterVertically) {
            // The selected tab gets the surface2 fill and the fg tint; every other tab blends into
            // the surface and uses the muted tint.
            CATEGORIES.forEachIndexed { i, c ->
                Box(
                    Modifier.size(t.button.md).background(if (i == tab) t.color.surface2 else t.color.surface, CircleShape)
                        .squishClick { tab = i },
                    contentAlignment = Alignment.Center,
                ) { Icon(c.tab, contentDescription = c.name, tint = if (i == tab) t.color.fg else t.color.muted) }
            }
            // This weighted spacer takes all the leftover width, which pushes backspace to the
            // row's end edge whatever the tab count.
            Box(Modifier.weight(1f))
            Box(Modifier.size(t.button.md).squishClick(onClick = onBackspace), contentAlignment = Alignment.Center) {
                Icon(Icons.AutoMirrored.Rounded.Backspace, contentDescription = "Backspace", tint = t.color.muted)
            }
        }
        // Adaptive cells fit as many columns at least t.button.md wide as the width allows. The
        // fixed height keeps the panel the same size across categories with different emoji
        // counts, and the grid scrolls when there are more rows.
        LazyVerticalGrid(GridCells.Adaptive(t.button.md), Modifier.fillMaxWidth().height(t.space.giant * 3)) {
            // Each emoji string is both the text shown in its cell and the value onPick receives.
            items(CATEGORIES[tab].emoji) { e ->
                Box(Modifier.size(t.button.md).squishClick { onPick(e) }, contentAlignment = Alignment.Center) {
                    Text(e, fontSize = 24.sp)
                }
            }
        }
    }
}

/** One emoji tab/section: the tab glyph, its name, and its emoji set. */
private data class EmojiCategory(
    val tab: ImageVector,
    val name: String,
    val emoji: List<String>,
)
