package io.flutter.embedding.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter engine's io.flutter.embedding.android.KeyEmbedderResponder (not served
 * on Maven Central). With no Dart side to receive key data, a synthesized event is kept in
 * {@link #synthesizedEvents} instead of going out on the flutter/keydata channel.
 */
public class KeyEmbedderResponder {
    /** One synthesized key event: down or up, the logical and physical key ids, and its time. */
    public static final class SynthesizedEvent {
        public final boolean isDown;
        public final Long logicalKey;
        public final Long physicalKey;
        public final long timestamp;

        SynthesizedEvent(boolean isDown, Long logicalKey, Long physicalKey, long timestamp) {
            this.isDown = isDown;
            this.logicalKey = logicalKey;
            this.physicalKey = physicalKey;
            this.timestamp = timestamp;
        }
    }

    public final List<SynthesizedEvent> synthesizedEvents = new ArrayList<>();

    public void synthesizeEvent(boolean isDown, Long logicalKey, Long physicalKey, long timestamp) {
        synthesizedEvents.add(new SynthesizedEvent(isDown, logicalKey, physicalKey, timestamp));
    }
}
