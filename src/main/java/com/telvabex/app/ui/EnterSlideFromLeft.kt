/*
 * Enter transition as a function object: content slides in moving leftward for 220 ms with
 * PhysicalEase, from the default offset of one full container width.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.telvabex.app.ui.theme.PhysicalEase

object EnterSlideFromLeft :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition =
        scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            tween(220, easing = PhysicalEase),
        )
}
