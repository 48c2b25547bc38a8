package com.telvabex.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.telvabex.app.data.mock.MemoryFact
import com.telvabex.app.ui.components.kit.MemoryReceipt

/**
 * CustomerDnaItem — contenido de cada elemento de `items { .. }` en CustomerDnaScreen.
 *
 * Muestra el hecho de memoria en la posición `index` como `MemoryReceipt`,
 * con acciones de editar y olvidar.
 */
class CustomerDnaItem(
    private val custFacts: List<MemoryFact>,
    private val onEditFact: (MemoryFact) -> Unit,
    private val onForget: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until custFacts.size, so the items count must come from this
        // same list, or the lookup throws IndexOutOfBoundsException.
        val mf = custFacts[index]
        // Acciones recordadas por (onEditFact, mf) / (onForget, mf).
        val edit = remember(onEditFact, mf) { { onEditFact(mf) } }
        // Forget passes only the fact's id, while edit passes the whole fact.
        val forget = remember(onForget, mf) { { onForget(mf.id) } }
        MemoryReceipt(fact = mf, onEdit = edit, onForget = forget)
    }
}
