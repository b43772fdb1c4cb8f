package unnamed

class SwitchingCollector(
    private val delegate: Collector<Any?>,
    private val mode: Int,
) : Collector<Any?> {
    override suspend fun collect(value: Any?) {
        // Mode 0 unwraps a DataStoreResult; any other mode emits only the preference keys.
        when (mode) {
            0 -> {
                // Only Success and Failure are expected here; ReadOnly or Empty raise
                // IllegalStateException.
                when (val result = value as DataStoreResult<*>) {
                    is Success -> delegate.collect(result.value)
                    is Failure -> throw result.exception
                    is ReadOnly, is Empty -> error(
                        "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=907884&template=1466542",
                    )
                }
            }
            else -> {
                val keys = (value as PreferencesHolder).asMap().keys
                delegate.collect(keys)
            }
        }
    }
}
