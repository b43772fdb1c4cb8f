package unnamed;

/**
 * Stand-in for the Flutter embedding's method-call result (MethodChannel.Result): exactly one of
 * success, error or notImplemented answers a call.
 */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
