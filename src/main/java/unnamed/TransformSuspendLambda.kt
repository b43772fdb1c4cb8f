package unnamed

/**
 * Passes the subject through [transform] and emits the result when it is not null.
 * Variant 0 only handles subjects that already are a [MapMarker].
 */
class TransformSuspendLambda(
    private val variant: Int,
    private val transform: suspend (Any?, Any?) -> Any?,
) : suspend (Collector, Any?) -> Unit {
    override suspend fun invoke(c: Collector, value: Any?) {
        when (variant) {
            0 -> {
                // Subjects that are not a MapMarker are dropped without calling transform.
                if (value !is MapMarker) return
                // A null transform result returns without emitting.
                c.emit(transform(c.context, value) as MapMarker? ?: return)
            }
            else -> {
                (transform(c.context, value) as MapMarker?)?.let { c.emit(it) }
            }
        }
    }
}
