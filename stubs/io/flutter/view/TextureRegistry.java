package io.flutter.view;

import android.view.Surface;

/**
 * Stand-in for the Flutter engine's io.flutter.view.TextureRegistry (not served on Maven Central):
 * only the surface producer's members the fragments call.
 */
public interface TextureRegistry {
    /** A texture backed by a Surface that the engine draws into. */
    interface SurfaceProducer {
        long id();

        void release();

        int getWidth();

        int getHeight();

        void setSize(int width, int height);

        Surface getSurface();

        void scheduleFrame();
    }
}
