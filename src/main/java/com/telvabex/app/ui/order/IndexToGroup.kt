package com.telvabex.app.ui.order

/**
 * Groups a row index into sections of eight.
 */
private val IndexToGroup: (Int) -> Int = { it / 8 }
