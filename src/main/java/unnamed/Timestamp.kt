package unnamed

import java.time.Instant

/** A point in time read from a clock; prints as ISO-8601 UTC (for example 2024-01-02T03:04:05.678Z). */
class Timestamp(private val instant: Instant) {
    fun toEpochMillis(): Long = instant.toEpochMilli()

    override fun toString(): String = instant.toString()
}
