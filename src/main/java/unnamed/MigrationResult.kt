/*
 * Names the outcomes a wallet migration can report, so callers branch on the sealed
 * MigrationResult; the failure cases carry the Throwable.
 */
package unnamed

/**
 * Moves the user's wallets where the app's configuration wants them, after each sign-in.
 */
interface Migration {
    suspend fun migrate(): MigrationResult
}

sealed class MigrationResult

object MigrationCompleted : MigrationResult()

/** Some wallets moved, some did not; [error] is the last failure. */
data class MigrationPartiallyFailed(val error: Throwable) : MigrationResult()

object MigrationNotNeeded : MigrationResult()

data class MigrationFailed(val error: Throwable) : MigrationResult()
