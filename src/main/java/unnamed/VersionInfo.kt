/*
 * Holds a package name and version in a shared, volatile, process-wide slot that starts null.
 */
package unnamed

/**
 * The name and version of the Dart package that the client header reports; setPubDevVersion sets [VERSION].
 */
data class VersionInfo(val name: String, val version: String) {
    companion object {
        @JvmField
        @Volatile
        var VERSION: VersionInfo? = null
    }
}
