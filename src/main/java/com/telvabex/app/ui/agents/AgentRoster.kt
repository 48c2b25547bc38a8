package com.telvabex.app.ui.agents

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import com.telvabex.app.R

// Sole agent; agentSpec returns it for any id.
val ROCOTO = AgentSpec("orders", "Rocoto", "Rocoto", "Order-taking employee",
    Icons.AutoMirrored.Rounded.ReceiptLong, R.drawable.emp_orders)

/**
 * The id is never read, so empty or unknown ids still yield Rocoto.
 */
fun agentSpec(id: String) = ROCOTO
