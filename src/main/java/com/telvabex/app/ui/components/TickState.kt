/*
 * Four states; the order of declaration sets each ordinal, with PENDING lowest.
 */
package com.telvabex.app.ui.components

enum class TickState { PENDING, SENT, DELIVERED, READ }
