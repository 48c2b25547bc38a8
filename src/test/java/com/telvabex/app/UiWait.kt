package com.telvabex.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/** Waits (up to [ms]) until [text] shows, for screens that load from the backend. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, ms: Long = 8_000) =
    waitUntil(ms) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
