package com.telvabex.app.ui

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.vector.ImageVector

/** Either a vector image or a brand drawable resource. */
internal sealed interface TabIcon {
    data class Vector(val image: ImageVector) : TabIcon
    data class BrandLogo(@DrawableRes val res: Int) : TabIcon
}
