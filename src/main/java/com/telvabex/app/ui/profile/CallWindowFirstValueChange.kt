package com.telvabex.app.ui.profile

import com.telvabex.app.data.CallWindow

private class CallWindowFirstValueChange(
    private val onChange: (CallWindow) -> Unit,
    private val w: CallWindow,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Copies w with only start replaced; end keeps w's value from construction.
        onChange(w.copy(start = it))
    }
}
