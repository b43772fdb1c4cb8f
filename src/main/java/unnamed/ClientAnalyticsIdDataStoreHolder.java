/*
 * Wraps one preferences DataStore as a value object: two holders are equal only when they wrap the
 * very same DataStore instance, and hashCode and toString delegate to that instance.
 */
package unnamed;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

public final class ClientAnalyticsIdDataStoreHolder {
    public final DataStore<Preferences> dataStore;

    public ClientAnalyticsIdDataStoreHolder(DataStore<Preferences> dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientAnalyticsIdDataStoreHolder)) {
            return false;
        }
        ClientAnalyticsIdDataStoreHolder other = (ClientAnalyticsIdDataStoreHolder) o;
        // Compares by reference, not by equals, so holders around two distinct store objects are
        // never equal.
        return this.dataStore == other.dataStore;
    }

    @Override
    public final int hashCode() {
        return this.dataStore.hashCode();
    }

    @Override
    public final String toString() {
        return "ClientAnalyticsIdDataStoreHolder(dataStore=" + this.dataStore + ")";
    }
}
