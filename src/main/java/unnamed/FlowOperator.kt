/*
 * Several flow operators share this one class: each collect branches on variant and casts input
 * and operand to the types that branch needs. A wrong argument type therefore only fails, with
 * ClassCastException, when the flow is collected. For variants 1, 2 and 4 the upstream flow sits
 * in operand, not input. Visibility checks are suppressed to reach the kotlinx.coroutines
 * internals SafeCollector and AbortFlowException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.SafeCollector

/**
 * Flow operator whose behaviour is picked by [variant].
 */
class FlowOperator : Flow<Any?> {
    val variant: Int
    val input: Any
    val operand: Any

    constructor(input: Flow<Any?>, operand: Any, variant: Int) {
        this.variant = variant
        this.input = input
        this.operand = operand
    }

    /**
     * Holds the same fields as the first constructor in another parameter order, and here input
     * need not be a Flow.
     */
    constructor(operand: Any, variant: Int, input: Any) {
        this.variant = variant
        this.operand = operand
        this.input = input
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (variant) {
            0 -> {
                // Runs the start action through a safe collector, then forwards the upstream values.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    // operand must be a suspend lambda with a FlowCollector receiver; its
                    // emissions pass through the SafeCollector's context checks.
                    val action = operand as suspend FlowCollector<Any?>.() -> Unit
                    safeCollector.action()
                } finally {
                    // Released in finally so it happens even when the action throws; upstream
                    // values are collected only after the action has finished.
                    safeCollector.releaseIntercepted()
                }
                (input as Flow<Any?>).collect(collector)
            }
            1 -> {
                // A fresh slot for each collect call, starting as null, shared with the
                // TrackingCollector across all values of that one collection.
                val previous = Ref.ObjectRef<Any?>()
                (operand as Flow<Any?>).collect(TrackingCollector(previous, collector, input as ValueMapper))
            }
            2 -> {
                val upstream = operand as Flow<Any?>
                val conditionalCollector = ForwardingCollector(input as EmitCondition, collector, 0)
                try {
                    upstream.collect(conditionalCollector)
                } catch (e: AbortFlowException) {
                    // Only an abort raised by this collector ends the flow quietly.
                    if (e.owner !== conditionalCollector) {
                        throw e
                    }
                    // After an abort from this collector, cancellation of the caller is still
                    // checked, so a cancelled coroutine does not return normally.
                    coroutineContext.ensureActive()
                }
            }
            3 -> (input as Flow<Any?>).collect(MappingCollector(collector, operand as StateTransformer, 0))
            4 -> (operand as Flow<Any?>).collect(MappingCollector(collector, input as StateTransformer, 1))
            5 -> (input as Flow<Any?>).collect(ForwardingCollector(collector, operand as StateObserver, 2))
            else -> (input as Flow<Any?>).collect(ForwardingCollector(collector, operand as AuthSessionManager, 3))
        }
    }
}
