package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * One observer serves three targets, chosen by kind. Kinds 0 and 1 require a HostActivity and any
 * other kind a SavedStateController; a mismatch throws ClassCastException.
 */
public final class LifecycleCallback implements LifecycleEventObserver {
    public final Object target;
    public final int kind;

    public LifecycleCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        int k = this.kind;
        Object h = this.target;
        switch (k) {
            case 0: {
                Activity a = (HostActivity) h;
                // peekDecorView returns null when no decor view exists yet, so stopping never
                // creates one.
                if (event == LifecycleEvent.ON_STOP) {
                    Window w = a.getWindow();
                    View v = null;
                    if (w != null) {
                        v = w.peekDecorView();
                    }
                    if (v != null) {
                        v.cancelPendingInputEvents();
                    }
                }
                break;
            }
            case 1: {
                HostActivity a2 = (HostActivity) h;
                if (event == LifecycleEvent.ON_DESTROY) {
                    a2.callbackHolder.callback = null;
                    // A recreation for a configuration change keeps the tracker; only a final
                    // destroy releases it.
                    if (!a2.isChangingConfigurations()) {
                        a2.getLifecycleTracker().release();
                    }
                    DrawCallback rc = a2.drawCallback;
                    rc.activity.getWindow().getDecorView().removeCallbacks(rc);
                    rc.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(rc);
                }
                break;
            }
            default: {
                SavedStateController c = (SavedStateController) h;
                // started is true only between ON_START and ON_STOP. Other events leave it
                // unchanged.
                if (event == LifecycleEvent.ON_START) {
                    c.started = true;
                } else if (event == LifecycleEvent.ON_STOP) {
                    c.started = false;
                }
                break;
            }
        }
    }
}
