package unnamed;

/**
 * Stand-in for the Flutter embedding's method-call result: exactly one of success, {@code b}
 * (error) or {@code a} (not implemented) answers a call.
 */
public interface h01 {
    void success(Object result);

    void b(String errorCode, String errorMessage, Object errorDetails);

    void a();
}
