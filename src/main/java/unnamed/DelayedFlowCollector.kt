/*
 * Each collection of this flow collects delegate again through a new TransformingCollector bound
 * to checked. The mode passed on is expectedType for 0, 1 and 2, and 3 for any other value,
 * negatives included.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [delegate] through a [TransformingCollector] bound to [checked]; [expectedType] selects its transformation.
 */
class DelayedFlowCollector(
    val delegate: Flow<Any?>,
    val checked: Preferences.Key<*>,
    val expectedType: Int,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (expectedType) {
            0 -> delegate.collect(TransformingCollector(collector, checked, 0))
            1 -> delegate.collect(TransformingCollector(collector, checked, 1))
            2 -> delegate.collect(TransformingCollector(collector, checked, 2))
            else -> delegate.collect(TransformingCollector(collector, checked, 3))
        }
    }
}
