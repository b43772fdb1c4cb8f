package io.flutter.plugins.sharedpreferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/**
 * Stand-in for the Android side of the shared_preferences Flutter plugin (pub.dev, not served on
 * Maven Central): the application context it was attached with.
 */
class SharedPreferencesPlugin(val context: Context)

private object SharedPreferencesStore {
    @Volatile
    private var store: DataStore<Preferences>? = null

    /** One DataStore per process: DataStore allows a single active instance per file. */
    fun get(context: Context): DataStore<Preferences> =
        store ?: synchronized(this) {
            store ?: PreferenceDataStoreFactory.create {
                File(context.applicationContext.filesDir, "datastore/FlutterSharedPreferences.preferences_pb")
            }.also { store = it }
        }
}

/** The plugin's preferences DataStore, kept in the app's files directory. */
val Context.sharedPreferencesDataStore: DataStore<Preferences>
    get() = SharedPreferencesStore.get(this)
