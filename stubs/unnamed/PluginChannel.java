package unnamed;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Flutter embedding's named channels on a messenger: kind 1 is a method channel
 * (calls from Dart to a {@link ChannelCallHandler}, and {@link #invokeMethod} toward Dart), kind 0
 * an event channel (Dart's listen and cancel reach a {@link StreamHandler}, whose sink sends events
 * to Dart). Everything crosses the messenger encoded by {@link StandardCallCodec}.
 */
public final class PluginChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private static final StandardCallCodec CODEC = StandardCallCodec.INSTANCE;

    public final MessengerHandle messenger;
    public final String name;
    public final int kind;

    public PluginChannel(MessengerHandle messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.kind = kind;
    }

    /** A method channel with the given codec; the stand-in engine speaks only the standard one. */
    public PluginChannel(MessengerHandle messenger, String name, StandardCallCodec codec) {
        // The codec is ignored; Flutter's MethodChannel uses the codec it is given.
        this(messenger, name, 1);
    }

    public void setMethodCallHandler(ChannelCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = CODEC.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new MethodResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(CODEC.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(CODEC.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // No stack trace goes into this envelope, where Flutter's channel adds the
                // exception's stack trace.
                reply.reply(CODEC.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = CODEC.decodeMethodCall(message);
            // A new listen neither cancels the earlier sink nor catches exceptions from onListen;
            // Flutter's EventChannel cancels the old stream first and answers a thrown exception
            // with an error.
            if (call.method.equals("listen")) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, CODEC.encodeSuccessEnvelope(event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, CODEC.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, null, null);
                    }
                });
                reply.reply(CODEC.encodeSuccessEnvelope(null));
            } else if (call.method.equals("cancel")) {
                // Cancel reaches the handler even with no listener, and old sinks keep sending;
                // Flutter answers an error then and mutes cancelled sinks.
                handler.onCancel(call.arguments);
                reply.reply(CODEC.encodeSuccessEnvelope(null));
            } else {
                reply.reply(null);
            }
        });
    }

    /** Calls a method on the Dart side; the answer reaches callback (notImplemented: Dart has no such method). */
    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, CODEC.encodeMethodCall(new MethodCall(method, arguments)), (ByteBuffer reply) -> {
            if (callback == null) {
                return;
            }
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            try {
                callback.success(CODEC.decodeEnvelope(reply));
            } catch (StandardCallCodec.Failure failure) {
                callback.error(failure.code, failure.getMessage(), failure.details);
            }
        });
    }
}
