/*
 * Lifecycle observer whose kind, fixed at construction, selects one of three reactions to events
 * on its target object. Kind 0 cancels pending input on a HostActivity's existing decor view at
 * ON_STOP. Kind 1 tears down a HostActivity's callbacks at ON_DESTROY. Any other kind keeps a
 * SavedStateController's started flag in step with ON_START and ON_STOP.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public final class LifecycleCallback implements LifecycleEventObserver {
    public final Object target;
    public final int kind;

    public LifecycleCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                // The cast runs on every event, so a target that is not a HostActivity throws
                // ClassCastException on the first event.
                Activity activity = (HostActivity) target;
                if (event == LifecycleEvent.ON_STOP) {
                    Window window = activity.getWindow();
                    View decorView = null;
                    if (window != null) {
                        // peekDecorView does not create a decor view, so an activity that never
                        // built one is skipped rather than made to build it.
                        decorView = window.peekDecorView();
                    }
                    if (decorView != null) {
                        decorView.cancelPendingInputEvents();
                    }
                }
                break;
            }
            case 1: {
                HostActivity activity = (HostActivity) target;
                if (event == LifecycleEvent.ON_DESTROY) {
                    activity.callbackHolder.callback = null;
                    // The tracker is released only for a destroy that is not part of a
                    // configuration change.
                    if (!activity.isChangingConfigurations()) {
                        activity.getLifecycleTracker().release();
                    }
                    DrawCallback drawCallback = activity.drawCallback;
                    drawCallback.activity.getWindow().getDecorView().removeCallbacks(drawCallback);
                    drawCallback.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(drawCallback);
                }
                break;
            }
            default: {
                SavedStateController controller = (SavedStateController) target;
                if (event == LifecycleEvent.ON_START) {
                    controller.started = true;
                } else if (event == LifecycleEvent.ON_STOP) {
                    controller.started = false;
                }
                break;
            }
        }
    }
}
