/*
 * Two button styles: Primary is filled with ink, Ghost has no fill.
 */
package com.telvabex.app.ui.components

enum class SquishVariant { Ghost, Primary }
