/*
 * Makes a platform Dialog act as its own lifecycle, back-press and saved-state owner, so that
 * view-tree lookups inside its content can find all three. Each setContentView and addContentView
 * variant tags the window's decor view with this dialog before the content is added. onCreate
 * restores saved state and moves the lifecycle to created, onStart moves it to resumed, and onStop
 * destroys it and drops the registry, so a later getLifecycle, onCreate or onStart builds a fresh
 * one. Back presses go through the OnBackPressedDispatcher, which falls back to Dialog's own back
 * handling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import com.mimiccai.mimiccai_v2.R;

public final class ComposeDialog extends Dialog implements LifecycleOwner, OnBackPressedDispatcherOwner, SavedStateRegistryOwner {

    public final OnBackPressedDispatcher onBackPressedDispatcher;
    public final SavedStateRegistryController savedStateController;

    public ComposeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Created in the constructor so the registry exists before onCreate calls performRestore
        // and whenever getSavedStateRegistry is called.
        this.savedStateController = SavedStateRegistryController.create(this);
        // The dispatcher runs this fallback only when no enabled callback takes the back press,
        // which gives Dialog's default behaviour.
        this.onBackPressedDispatcher = new OnBackPressedDispatcher(() -> invokeSuperOnBackPressed(this));
    }

    // Runs the platform's default back handling, bypassing the dispatcher.
    public static void invokeSuperOnBackPressed(ComposeDialog dialog) {
        dialog.superOnBackPressed();
    }

    @Override
    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.onBackPressedDispatcher;
    }
    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // getClass() throws NullPointerException for a null view, so null is rejected before the
        // decor view is touched.
        view.getClass();
        setTagsOnDecorView();
        super.addContentView(view, layoutParams);
    }
    @Override
    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateController.getSavedStateRegistry();
    }

    /**
     * Tags are set before content is added, so views attached under the decor view can find this
     * dialog when they walk up the tree for these owners; getDecorView() installs the decor view
     * if it does not exist yet.
     */
    public final void setTagsOnDecorView() {
        View view = getWindow().getDecorView();
        view.getClass();
        view.setTag(R.id.view_tree_lifecycle_owner, this);
        View view2 = getWindow().getDecorView();
        view2.getClass();
        view2.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, this);
        View view3 = getWindow().getDecorView();
        view3.getClass();
        view3.setTag(R.id.view_tree_saved_state_registry_owner, this);
    }

    public LifecycleRegistry lifecycleRegistry;

    /**
     * Creates the registry on demand because onStop clears the field; onCreate, onStart and onStop
     * repeat the same check, so each works after an earlier stop.
     */
    @Override
    public final LifecycleRegistry getLifecycle() {
        LifecycleRegistry registry = this.lifecycleRegistry;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.lifecycleRegistry = registry;
        }
        return registry;
    }

    @Override
    public final void onBackPressed() {
        // Every back press goes through the dispatcher rather than Dialog's default, so registered
        // callbacks get the first chance.
        this.onBackPressedDispatcher.onBackPressed();
    }
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // From API 33 the dispatcher is bound to the window's OnBackInvokedDispatcher, so back
        // events reported through that API also reach the registered callbacks.
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
            dispatcher.getClass();
            OnBackPressedDispatcher onBackPressedDispatcher = this.onBackPressedDispatcher;
            onBackPressedDispatcher.getClass();
            onBackPressedDispatcher.setOnBackInvokedDispatcher(dispatcher);
        }
        // Restore runs before ON_CREATE is dispatched, while the lifecycle is still INITIALIZED,
        // which SavedStateRegistryController requires.
        this.savedStateController.performRestore(bundle);
        LifecycleRegistry registry = this.lifecycleRegistry;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.lifecycleRegistry = registry;
        }
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }
    @Override
    public final Bundle onSaveInstanceState() {
        Bundle outState = super.onSaveInstanceState();
        outState.getClass();
        // Adds the registry's saved entries to the bundle Dialog produced, so onCreate can hand
        // them back to performRestore.
        this.savedStateController.performSave(outState);
        return outState;
    }
    @Override
    public final void onStart() {
        super.onStart();
        LifecycleRegistry registry = this.lifecycleRegistry;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.lifecycleRegistry = registry;
        }
        // ON_RESUME is sent directly, so the registry moves from its current state up to RESUMED
        // in one call.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }
    @Override
    public final void onStop() {
        LifecycleRegistry registry = this.lifecycleRegistry;
        if (registry == null) {
            registry = new LifecycleRegistry(this);
            this.lifecycleRegistry = registry;
        }
        // The registry is moved to DESTROYED and then discarded before Dialog's own onStop runs,
        // so observers see a destroy on every stop.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        this.lifecycleRegistry = null;
        super.onStop();
    }
    @Override
    public final void setContentView(View view) {
        view.getClass();
        setTagsOnDecorView();
        super.setContentView(view);
    }
    @Override
    public final void setContentView(int layoutResId) {
        setTagsOnDecorView();
        super.setContentView(layoutResId);
    }
    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        view.getClass();
        setTagsOnDecorView();
        super.setContentView(view, layoutParams);
    }

    /**
     * Lets the dispatcher fallback reach Dialog.onBackPressed, which onBackPressed above
     * overrides.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
