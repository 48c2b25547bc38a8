package com.telvabex.app.ui.components.kit

/**
 * Who authored a piece of content.
 *  - [Human]       — written or set by the user; no accent.
 *  - [AiSuggested] — Rocoto proposed it.
 *  - [AiApplied]   — Rocoto did it; labeled explicitly.
 */
enum class AiProvenanceState { Human, AiSuggested, AiApplied }
