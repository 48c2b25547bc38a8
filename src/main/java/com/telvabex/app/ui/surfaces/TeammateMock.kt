/*
 * Seeds three team seats and maps each TeammateRole to a display label and a one-line description
 * of its permissions. Both mappings are exhaustive whens, so a new role won't compile until it is
 * added here.
 */
package com.telvabex.app.ui.surfaces

object TeammateMock {
    val seats = listOf(
        Teammate("You (Clara Vidal)", "clara@company.example", TeammateRole.Admin, TeammateState.Active, "CV"),
        Teammate("Tomás Ferrer", "tomas@company.example", TeammateRole.Operator, TeammateState.Active, "TF"),
        Teammate("Elena Soler", "+34 600 000 000", TeammateRole.Operator, TeammateState.Invited, "ES"),
    )

    fun roleLabel(r: TeammateRole) = when (r) {
        TeammateRole.Admin -> "Admin"
        TeammateRole.Operator -> "Operator"
        TeammateRole.Viewer -> "View only"
    }

    /**
     * These texts only describe permissions; nothing in this code enforces them.
     */
    fun roleHelp(r: TeammateRole) = when (r) {
        TeammateRole.Admin -> "Approves orders, invites teammates, and configures the agent."
        TeammateRole.Operator -> "Approves orders and fixes line items. Can't configure."
        TeammateRole.Viewer -> "Sees the inbox and orders. Can't approve."
    }
}
