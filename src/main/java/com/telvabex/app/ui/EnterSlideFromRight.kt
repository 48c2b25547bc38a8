/*
 * Enter transition as a function object: content slides in moving rightward for 220 ms with
 * PhysicalEase, starting only a third of the width away.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.telvabex.app.ui.theme.PhysicalEase

object EnterSlideFromRight :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition =
        scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            tween(220, easing = PhysicalEase),
            initialOffset = { fullWidth -> fullWidth / 3 },
        )
}
