package com.telvabex.app.ui.surfaces

/** State a teammate may be in. */
enum class TeammateState { Active, Invited }
