/*
 * Stops a flow at the first value the predicate accepts, leaving that value in target for the
 * caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class GuardedCollector(
    private val predicate: suspend (Any?) -> Boolean,
    private val target: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val valid = predicate(value)
        if (valid) {
            target.element = value
            // The exception carries this collector as owner, so the catching code can tell this
            // abort from others.
            throw AbortFlowException(this)
        }
    }
}
