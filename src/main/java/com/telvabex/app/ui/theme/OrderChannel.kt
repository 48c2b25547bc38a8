package com.telvabex.app.ui.theme

/**
 * The two ways an order enters the floor, each with a display label and an
 * accessibility description.
 */
enum class OrderChannel(val label: String, val contentDesc: String) {
    /**
     * contentDesc is the accessibility text, separate from the visible label.
     */
    WhatsApp("WhatsApp", "From WhatsApp"),
    Shop("Shop", "From your shop"),
}
