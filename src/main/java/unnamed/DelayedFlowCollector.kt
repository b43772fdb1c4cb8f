package unnamed

/**
 * Collects [upstream] through a [TransformingCollector] bound to [owner]; [variant] selects its transformation.
 */
class TransformingFlow(
    val upstream: Flow<Any?>,
    val owner: StateSource,
    val variant: Int,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Any variant outside 0 to 2 is treated as 3.
        when (variant) {
            0 -> upstream.collect(TransformingCollector(collector, owner, 0))
            1 -> upstream.collect(TransformingCollector(collector, owner, 1))
            2 -> upstream.collect(TransformingCollector(collector, owner, 2))
            else -> upstream.collect(TransformingCollector(collector, owner, 3))
        }
    }
}
