package unnamed

/**
 * The user as the backend reports them: id, linked accounts and enrolled second factors.
 */
data class ResponseWrapper(
    val id: String,
    val linkedAccounts: List<LinkedAccountBase>,
    val mfaMethods: List<PasskeyMarker>,
)
