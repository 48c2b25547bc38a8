package com.telvabex.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/** Waits (up to [ms]) until [text] shows, for screens that load from the backend. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, ms: Long = 8_000) =
    waitUntil(ms) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** The views of [type] in [root]'s tree, [root] included: views the screens host, such as web pages and maps. */
fun <T : View> viewsOf(root: View, type: Class<T>): List<T> = when {
    type.isInstance(root) -> listOf(type.cast(root)!!)
    root is ViewGroup -> (0 until root.childCount).flatMap { viewsOf(root.getChildAt(it), type) }
    else -> emptyList()
}
