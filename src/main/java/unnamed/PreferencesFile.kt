/*
 * Gives the DataStore backing file for a store kind, under datastore in the app's files dir.
 */
package unnamed

import android.content.Context
import java.io.File

/**
 * The file of one of the SDK's preference stores, in the app's files dir: kind 0 holds the client
 * analytics id, 1 the session and MFA tokens, 2 the model cache.
 */
class PreferencesFile(private val context: Context, private val kind: Int) : () -> File {
    override fun invoke(): File {
        val name =
            when (kind) {
                0 -> "client_analytics_id"
                1 -> "auth_session"
                else -> "models"
            }
        // Kind 1 gives filesDir/datastore/auth_session.preferences_pb; any kind other than 0 or 1
        // gets models.
        return File(context.filesDir, "datastore/$name.preferences_pb")
    }
}
