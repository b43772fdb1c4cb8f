package unnamed;

/**
 * Stand-in for the Flutter embedding's method-call handler that a method channel hands each call.
 */
public interface ChannelCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
