package unnamed

import android.content.Intent
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

// Stand-ins for androidx types that PluginHost's roles name and that the build does not take in
// (androidx.fragment is on Google's repository only; androidx.credentials is an AAR no job needs):
// called members only.

/** Stands in for FragmentManager: its launched-for-result queue and its fragment store. */
class FragmentRegistry {
    val launchedFragments = ArrayDeque<LaunchedFragment>()
    val fragmentStore = FragmentStore()
}

/** Stands in for FragmentManager.LaunchedFragmentInfo: who launched and with what request code. */
class LaunchedFragment(val who: String, val requestCode: Int)

/** Stands in for FragmentStore: the active fragments by their `who`. */
class FragmentStore {
    val active = ConcurrentHashMap<String, FragmentEntry>()

    /**
     * A single map lookup: androidx FragmentStore also searches the child fragments of each active
     * fragment, which this stub does not.
     */
    fun findFragmentByWho(who: String): FragmentEntry? = active[who]
}

/** Stands in for Fragment, as far as results reach it. */
open class FragmentEntry(val who: String) {
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

/** Stands in for androidx.credentials' CredentialManagerCallback (its onError named onFailure). */
interface CredentialCallback {
    fun onResult(result: Any?)

    fun onFailure(e: Any?)
}

/** Stands in for GetCredentialException. */
open class CredentialFailure(val type: String, message: CharSequence?) : Exception(message?.toString())

/** Stands in for GetCredentialResponse. */
class CredentialResult(val credential: Any)
