package com.telvabex.app.ui.agents

// Returns its input unchanged.
internal object IdentityIntFirst : Function1<Int, Int> {
    /**
     * Every Int, including zero and negatives, passes through unclamped.
     */
    override fun invoke(value: Int): Int = value
}
