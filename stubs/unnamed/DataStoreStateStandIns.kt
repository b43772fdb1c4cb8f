// Stand-ins for datastore-core's in-memory state cache (DataStoreInMemoryCache) and its
// UnInitialized state: both are internal to the library and cannot be named from outside it.
// Called members only, under the names the DataStore fragments use.
package unnamed

/** Holds a DataStore's current state. */
interface StateStore {
    fun snapshot(): Any?
}

/** The state of a DataStore that has not read its file yet. */
object EmptyState
