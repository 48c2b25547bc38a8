package com.telvabex.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Ready-made corner shapes for surfaces that take a [Shape] rather than a radius. */
data class SanchoShapeTokens(
    val sm: Shape = RoundedCornerShape(6.dp),
    val lg: Shape = RoundedCornerShape(12.dp),
    val cardLarge: Shape = RoundedCornerShape(20.dp),
)

/** Words the calendar shows, indexed from January = 0. */
data class SanchoDictTokens(
    val monthNames: List<String> = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
    ),
)

/** Opacities for washes drawn over content. */
data class SanchoAlphaTokens(
    val subtle: Float = 0.18f,
)

/** Every token group, provided through [LocalSanchoTokens]. */
data class SanchoTokens(
    val color: SanchoColorTokens = SanchoColorTokens(),
    val space: SanchoSpaceTokens = SanchoSpaceTokens(),
    val radius: SanchoRadiusTokens = SanchoRadiusTokens(),
    val stroke: SanchoStrokeTokens = SanchoStrokeTokens(),
    val elevation: SanchoElevationTokens = SanchoElevationTokens(),
    val icon: SanchoIconTokens = SanchoIconTokens(),
    val button: SanchoButtonTokens = SanchoButtonTokens(),
    val motion: SanchoMotionTokens = SanchoMotionTokens(),
    val chat: SanchoChatTokens = SanchoChatTokens(),
    val shape: SanchoShapeTokens = SanchoShapeTokens(),
    val dict: SanchoDictTokens = SanchoDictTokens(),
    val alpha: SanchoAlphaTokens = SanchoAlphaTokens(),
)
