package io.flutter.plugin.platform;

import android.view.Surface;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.platform.PlatformViewRenderTarget (not
 * served on Maven Central): the surface a platform view is drawn into.
 */
public interface PlatformViewRenderTarget {
    void resize(int width, int height);

    int getWidth();

    int getHeight();

    long getId();

    void release();

    Surface getSurface();

    void scheduleFrame();
}
