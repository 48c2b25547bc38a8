package com.telvabex.app.ui.profile

import com.telvabex.app.data.CallWindow

private class CallWindowFirstValueChange(
    private val onChange: (CallWindow) -> Unit,
    private val w: CallWindow,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Copies w with only startHour replaced; endHour keeps w's value from construction.
        onChange(w.copy(startHour = it))
    }
}
