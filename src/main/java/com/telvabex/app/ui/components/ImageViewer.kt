/*
 * Shows a full-screen pager of images inside MediaViewerChrome, with one ProtectedImage per page
 * and the back gesture routed to onDismiss.
 */
package com.telvabex.app.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

/**
 * Full-screen viewer over [urls], opened at [index]; nothing shows while [index] is null. Swipe
 * sideways between images, down (or back) to close.
 */
@Composable
fun ImageViewer(urls: List<String>, index: Int?, onDismiss: () -> Unit) {
    // Returning early on an empty list also keeps lastIndex (-1) out of coerceIn, where the range
    // 0..-1 would throw.
    if (index == null || urls.isEmpty()) return
    val ctx = LocalContext.current
    // An index past either end is clamped: with 3 urls, index 5 opens the last page, counted as 3
    // / 3.
    val pager = rememberPagerState(initialPage = index.coerceIn(0, urls.lastIndex)) { urls.size }
    BackHandler(onBack = onDismiss)
    // With a single image the counter is null, so no page count is shown.
    MediaViewerChrome(
        onClose = onDismiss,
        counter = if (urls.size > 1) "${pager.currentPage + 1} / ${urls.size}" else null,
    ) {
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
            ProtectedImage(ctx, listOf(urls[page]), "Image ${page + 1}", Modifier.fillMaxSize(), ContentScale.Fit)
        }
    }
}
