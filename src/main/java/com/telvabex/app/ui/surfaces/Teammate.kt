/*
 * One team seat: display name, contact handle, role, invite state, initials.
 */
package com.telvabex.app.ui.surfaces

data class Teammate(
    val name: String,
    val handle: String,        // email or phone
    val role: TeammateRole,
    val state: TeammateState,
    val initials: String,
)
