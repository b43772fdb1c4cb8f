package io.flutter.embedding.android;

/**
 * Stand-in for the Flutter engine's io.flutter.embedding.android.KeyboardMap (not served on Maven
 * Central): only the key pair, a physical key id with its logical key id.
 */
public class KeyboardMap {
    public static class KeyPair {
        public final long physicalKey;
        public final long logicalKey;

        public KeyPair(long physicalKey, long logicalKey) {
            this.physicalKey = physicalKey;
            this.logicalKey = logicalKey;
        }
    }
}
