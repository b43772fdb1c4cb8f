package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the subject through [transform] and emits the result when it is not null.
 * Variant 0 only handles subjects that already are a [MapMarker].
 */
class TransformSuspendLambda(
    private val variant: Int,
    private val transform: suspend (Any?) -> Any?,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (variant) {
            0 -> {
                // Subjects that are not a MapMarker are dropped without calling transform.
                if (value !is MapMarker) return
                // A null transform result returns without emitting.
                collector.emit(transform(value) as MapMarker? ?: return)
            }
            else -> {
                (transform(value) as MapMarker?)?.let { collector.emit(it) }
            }
        }
    }
}
