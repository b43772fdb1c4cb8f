package unnamed

class StepRunner(
    private val next: Collector,
    private val params: Environment,
    val mode: Int,
) : Collector {
    override suspend fun invoke(obj: Any?): Any {
        // Mode 0 forwards a stored preference value; any other mode treats the input as a JSON
        // body.
        when (mode) {
            0 -> {
                val decoded = (obj as PreferencesHolder).get(
                    params.preferenceKey,
                )
                next(decoded)
                return Unit
            }
        }
        var decodedMessage: DecodedMessage? = null
        val requestBody = obj as String?
        if (requestBody != null) {
            decodedMessage = try {
                val json = params.jsonConfig.payload
                (json as JsonFormat).decodeFromString(DecodedMessage.serializer(), requestBody)
            } catch (e: Exception) {
                // Malformed JSON is passed on as null rather than thrown, just as a null body is.
                null
            }
        }
        next(decodedMessage)
        return Unit
    }
}
