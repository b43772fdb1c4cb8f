/*
 * Wraps a flow collector and reshapes each value before handing it to the delegate, with a mode
 * fixed at construction choosing the shape. In mode 0, values must be DataStore State objects.
 * Otherwise they must be Preferences. The file-wide suppression is what allows the imports of
 * DataStore's internal State subclasses to compile.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.State as DataStoreState
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SwitchingCollector(
    private val delegate: FlowCollector<Any?>,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Mode 0 unwraps a DataStore State; any other mode emits only the preference keys.
        when (mode) {
            0 -> {
                // Only Data and ReadException are expected here; Final or UnInitialized raise
                // IllegalStateException.
                when (val result = value as DataStoreState<*>) {
                    is Data<*> -> delegate.emit(result.value)
                    is ReadException<*> -> throw result.readException
                    is Final<*>, is UnInitialized -> error(
                        "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=907884&template=1466542",
                    )
                }
            }
            else -> {
                // A non-Preferences value fails this cast with ClassCastException. The delegate
                // gets only the key set, so changes to stored values alone look identical to it.
                val keys = (value as Preferences).asMap().keys
                delegate.emit(keys)
            }
        }
    }
}
