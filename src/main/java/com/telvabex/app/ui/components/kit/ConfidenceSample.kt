/*
 * Declares a preview composable that lists the three confidence levels as ConfidenceText rows on
 * the theme background, each with a sample score.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.ui.theme.tokens

/**
 * The scores passed to ConfidenceText are fixed strings, each paired by hand with a level rather
 * than computed from it.
 */
object ConfidenceSample {
    /**
     * Created once as an object member and shared by every reference.
     */
    internal val levels: @Composable () -> Unit = {
        val ui = tokens()
        Column(modifier = Modifier.background(ui.color.bg).padding(ui.space.lg), verticalArrangement = Arrangement.spacedBy(ui.space.sm), horizontalAlignment = Alignment.Start) {
            // Ordered highest to lowest: 0.92 High, 0.61 Medium, 0.23 Low.
            ConfidenceText("0.92", Confidence.High)
            ConfidenceText("0.61", Confidence.Medium)
            ConfidenceText("0.23", Confidence.Low)
        }
    }
}
