package com.telvabex.app.ui.profile

import com.telvabex.app.data.CallWindow

private class CallWindowSecondValueChange(
    private val onChange: (CallWindow) -> Unit,
    private val w: CallWindow,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Copies w with only end replaced; start keeps w's value from construction.
        onChange(w.copy(end = it))
    }
}
