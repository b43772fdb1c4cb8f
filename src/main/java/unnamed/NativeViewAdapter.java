/*
 * Lets the Flutter engine embed an existing View: getView returns the instance passed to the
 * constructor every time, never a new one.
 */
package unnamed;

import android.view.View;

import io.flutter.plugin.platform.PlatformView;

/**
 * Shows a plain native View as a platform view. Disposing leaves the view to its owner.
 */
public final class NativeViewAdapter implements PlatformView {
    public final View view;

    public NativeViewAdapter(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
    }
}
