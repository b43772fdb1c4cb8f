package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

/**
 * Stand-in for the Flutter embedding's HiddenLifecycleReference (not served on Maven Central): the
 * activity's Lifecycle, handed to plugins without exposing androidx types in the plugin API.
 */
public class HiddenLifecycleReference {
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
