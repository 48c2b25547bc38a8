/*
 * Identity function on Int that returns its argument unchanged, so 5 gives 5.
 */
package com.telvabex.app.ui.order

private object SkuPickerIdentity2 : (Int) -> Int {
    override fun invoke(
        it: Int
    ): Int = it
}
