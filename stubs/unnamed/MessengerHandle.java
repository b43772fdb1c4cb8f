package unnamed;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine's binary messenger. One in-process engine with two ends: the
 * platform end, where plugins register handlers and send toward Dart, and the Dart end, which the
 * example host and the tests play. Messages are encoded bytes; a reply travels back the same way.
 */
public final class MessengerHandle {
    /** Receives one message; answers it once through the reply (null bytes: no handler answered). */
    public interface MessageHandler {
        void onMessage(ByteBuffer message, Reply reply);
    }

    public interface Reply {
        void reply(ByteBuffer reply);
    }

    private final Map<String, MessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MessageHandler> dartHandlers = new ConcurrentHashMap<>();

    /** Platform end: a null handler unhooks the channel. */
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** Platform end: sends toward Dart. */
    public void send(String channel, ByteBuffer message, Reply reply) {
        deliver(dartHandlers.get(channel), message, reply);
    }

    /** Dart end: a null handler unhooks the channel. */
    public void setDartHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Dart end: sends toward the platform handlers. */
    public void dartSend(String channel, ByteBuffer message, Reply reply) {
        deliver(platformHandlers.get(channel), message, reply);
    }

    public boolean hasHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    /**
     * Delivery is synchronous on the caller's thread, where Flutter hands messages to the platform
     * thread, and a second reply is not refused here, where Flutter's reply throws
     * IllegalStateException.
     */
    private static void deliver(MessageHandler handler, ByteBuffer message, Reply reply) {
        Reply once = reply == null ? bytes -> { } : reply;
        if (handler == null) {
            once.reply(null);
        } else {
            handler.onMessage(message, once);
        }
    }
}
