/*
 * Forwards one key and value pair to the service when invoked.
 */
package unnamed

internal class SendCoroutine(
    private val variant: Int,
    private val service: SendService,
    private val key: String,
    private val value: String,
) {

    suspend operator fun invoke() {
        service.send(key, value)
    }

}
