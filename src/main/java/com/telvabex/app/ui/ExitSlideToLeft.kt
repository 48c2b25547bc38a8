/*
 * Exit transition as a function object: outgoing content moves leftward for 220 ms with
 * PhysicalEase but travels only a third of the width.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.telvabex.app.ui.theme.PhysicalEase

object ExitSlideToLeft :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition =
        scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(220, easing = PhysicalEase),
            targetOffset = { fullWidth -> fullWidth / 3 },
        )
}
