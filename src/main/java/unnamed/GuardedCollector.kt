package unnamed

class GuardedCollector(
    private val predicate: suspend (Any?) -> Boolean,
    private val target: CollectedResult,
    private val kind: Int,
) : Collector<Any?> {
    override suspend fun emit(value: Any?) {
        val valid = predicate(value)
        if (valid) {
            target.result = value
            // Stores the value before throwing, so the first value that passes stops the flow.
            throw AbortFlowException(this)
        }
    }
}
