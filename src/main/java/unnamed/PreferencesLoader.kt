/*
 * Reads one value from the context's preferences data store and puts it in valueHolder. It chooses
 * a wrapper around the store's data flow by variant, then assigns the result of
 * JobUtils.firstValue on that wrapper to valueHolder.value.
 */
package unnamed

class PreferencesLoader(
    val key: String,
    val store: PreferencesStore,
    val valueHolder: AuthHolder,
    val variant: Int,
) : suspend (zo) -> Unit {

    override suspend fun invoke(scope: zo) {
            val dataStore = store.context
                .let(DataStoreHolder::from)
                .dataStore
                .data
            val preferenceKey = PreferenceKey(key)

            // Variants 0 and 2 use DelayedFlowCollector with expectedType 0 and 1. Variant 1 uses
            // MfaPreferenceFlow, which also gets the store. Any other value, negatives included,
            // falls to expectedType 2.
            val flow = when (variant) {
                    0 -> DelayedFlowCollector(
                        delegate = dataStore,
                        checked = preferenceKey,
                        expectedType = 0,
                    )
                    1 -> MfaPreferenceFlow(
                        delegate = dataStore,
                        prefKey = preferenceKey,
                        store = store,
                    )
                    2 -> DelayedFlowCollector(
                        delegate = dataStore,
                        checked = preferenceKey,
                        expectedType = 1,
                    )
                    else -> DelayedFlowCollector(
                        delegate = dataStore,
                        checked = preferenceKey,
                        expectedType = 2,
                    )
                }

            // The assignment replaces whatever the holder held before.
            valueHolder.value = JobUtils.firstValue(flow)
    }
}
