/*
 * Exit transition as a function object: outgoing content slides rightward for 220 ms with
 * PhysicalEase across the default offset, a full container width, so it leaves the view entirely.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.telvabex.app.ui.theme.PhysicalEase

object ExitSlideToRight :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition =
        scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            tween(220, easing = PhysicalEase),
        )
}
