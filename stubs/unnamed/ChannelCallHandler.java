package unnamed;

/**
 * Stand-in for the Flutter embedding's method-call handler that a method channel hands each call.
 */
public interface ChannelCallHandler {
    void onMethodCall(c5 call, h01 result);
}
