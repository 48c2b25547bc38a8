/*
 * Builds a rounded chat-bubble outline with a small tail flaring past one top corner.
 * waBubbleShape is the public factory. The tail side follows layout direction: outgoing bubbles
 * put it on the right in left-to-right layouts and on the left in RTL, and incoming ones do the
 * opposite.
 */
package com.telvabex.app.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

private class WaBubbleShape(
    private val outgoing: Boolean,
    private val radius: Dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // The radius is clamped to half the shorter side so opposite corners never overlap; 12dp
        // at density 2 gives 24px, but a 30px-tall bubble uses 15.
        val r = with(density) { radius.toPx() }.coerceAtMost(minOf(size.width, size.height) / 2f)
        val flare = r * 0.62f
        val rtl = layoutDirection == LayoutDirection.Rtl
        val tailLeft = if (outgoing) rtl else !rtl
        val path = Path()
        if (tailLeft) {
            val w = size.width
            val h = size.height
            path.moveTo(0f, r)
            // Negative x draws the tail outside the bounds; with r 24, flare is about 14.9 and the
            // tip lands near (-8.2, 2.4).
            path.quadraticBezierTo(-flare, r * 0.55f, -flare * 0.55f, r * 0.1f)
            path.quadraticBezierTo(flare * 0.3f, 0f, r * 0.85f, 0f)
            path.lineTo(w - r, 0f); path.quadraticBezierTo(w, 0f, w, r)
            path.lineTo(w, h - r); path.quadraticBezierTo(w, h, w - r, h)
            path.lineTo(r, h); path.quadraticBezierTo(0f, h, 0f, h - r)
            path.lineTo(0f, r)
        } else {
            val w = size.width
            val h = size.height
            path.moveTo(w, r)
            // Mirrors the left-tail branch, with the tail extending past w instead of below 0.
            path.quadraticBezierTo(w + flare, r * 0.55f, w + flare * 0.55f, r * 0.1f)
            path.quadraticBezierTo(w - flare * 0.3f, 0f, w - r * 0.85f, 0f)
            path.lineTo(r, 0f); path.quadraticBezierTo(0f, 0f, 0f, r)
            path.lineTo(0f, h - r); path.quadraticBezierTo(0f, h, r, h)
            path.lineTo(w - r, h); path.quadraticBezierTo(w, h, w, h - r)
            path.lineTo(w, r)
        }
        path.close()
        return Outline.Generic(path)
    }
}

fun waBubbleShape(outgoing: Boolean, radius: Dp): Shape = WaBubbleShape(outgoing, radius)
