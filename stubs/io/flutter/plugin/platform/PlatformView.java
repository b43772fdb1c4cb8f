package io.flutter.plugin.platform;

import android.view.View;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.platform.PlatformView (not served on Maven
 * Central): a native view shown inside the Flutter UI.
 */
public interface PlatformView {
    View getView();

    void dispose();
}
