package unnamed

import androidx.datastore.preferences.core.Preferences

/**
 * A stored string value's key, as FlowBuilderLambda's store case writes it.
 */
class SessionInfo(@JvmField val key: Preferences.Key<String>)
