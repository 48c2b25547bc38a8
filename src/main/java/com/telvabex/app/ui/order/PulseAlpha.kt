/*
 * While active, layer alpha follows the pulse value: 0 gives 0.55 and 1 gives 1.0; when inactive,
 * alpha is left unchanged.
 */
package com.telvabex.app.ui.order

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

private fun pulseAlpha(active: Boolean, pulse: State<Float>): GraphicsLayerScope.() -> Unit = {
    if (active) alpha = 0.55f + 0.45f * pulse.value
}
