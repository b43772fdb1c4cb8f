/*
 * Writes the value under a fresh id from the owner's counter, then, if emitEvent is set, posts a
 * Data event with the value, its hash code (0 for null) and the id read back from the shared cell.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.datastore.core.Data
import androidx.datastore.core.WriteScope
import kotlin.jvm.internal.Ref

class CounterEmitter(
    private val sharedState: Ref.IntRef,
    private val owner: EmitterOwner,
    private val value: Any?,
    private val emitEvent: Boolean,
) {
    suspend operator fun invoke(collector: WriteScope<Any?>) {
        val index = owner.idCounter().counter.incrementAndGet()
        // The id is stored before the write, so the shared cell still holds it if writeData
        // throws.
        sharedState.element = index
        collector.writeData(value)
        if (emitEvent) {
            owner.events.post(
                Data(
                    value,
                    value?.hashCode() ?: 0,
                    sharedState.element
                )
            )
        }
    }
}
