/*
 * Shows a ComposeDialog under Robolectric and follows one lifecycle from RESUMED to DESTROYED.
 * Along the way it checks that the dialog registers itself on its window's decor view and that
 * back presses go through its dispatcher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;

import com.mimiccai.mimiccai_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialog owns its lifecycle and routes back presses through its dispatcher before closing. */
@RunWith(RobolectricTestRunner.class)
public class ComposeDialogTest {

    @Test
    public void backPressGoesToCallbacksFirstAndOtherwiseClosesTheDialog() {
        Context context = RuntimeEnvironment.getApplication();
        ComposeDialog dialog = new ComposeDialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setContentView(new View(context));
        dialog.show();
        Lifecycle lifecycle = dialog.getLifecycle();
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());
        // The decor view tags make the dialog the lifecycle owner and the back-press dispatcher
        // owner for anything placed in its window, which content finds by walking up the view
        // tree.
        assertSame(dialog, dialog.getWindow().getDecorView().getTag(R.id.view_tree_lifecycle_owner));
        assertSame(dialog, dialog.getWindow().getDecorView().getTag(R.id.view_tree_on_back_pressed_dispatcher_owner));

        // A one-element array lets the anonymous callback change a count held in a local.
        int[] handled = {0};
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handled[0]++;
            }
        };
        dialog.getOnBackPressedDispatcher().addCallback(callback);
        // An enabled callback consumes the press, so the dialog's own closing behaviour never runs
        // and the dialog stays shown.
        dialog.onBackPressed();
        assertEquals(1, handled[0]);
        assertTrue(dialog.isShowing());

        // With no enabled callback left, the press falls through to the default handling, which
        // closes the dialog.
        callback.remove();
        dialog.onBackPressed();
        // Runs the work queued on the paused main looper, so any close steps posted by the
        // dismissal have finished before the dialog and its lifecycle are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handled[0]);
        assertFalse(dialog.isShowing());
        assertEquals(Lifecycle.State.DESTROYED, lifecycle.getCurrentState());
    }
}
