/*
 * Marks an off-app channel as already connected or merely available.
 */
package com.telvabex.app.ui.surfaces

enum class ChannelState { Connected, Available }
