/*
 * Runnable that carries out one of several small callbacks, chosen by an integer kind fixed at
 * construction, on the object held in $callback. Each kind casts $callback to its own expected
 * type, so kind and object must match or run throws ClassCastException. Two kinds keep themselves
 * going: reference cleanup reposts itself on a handler, and the task-queue kind reposts itself on
 * an executor while work remains.
 */
package unnamed;

import android.util.Log;

import com.mimiccai.mimiccai_v2.MainActivity;

import io.privy.sdk.oAuth.PrivyRedirectActivity;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;

public final class DispatchTask implements Runnable {
    public final Object $callback;
    public final int kind;

    public DispatchTask(int kind, Object callback) {
        this.kind = kind;
        this.$callback = callback;
    }

    /**
     * Fixes the kind at 5, so run reports a null result to this callback.
     */
    public DispatchTask(Callback callback, CallbackOptions options) {
        this.kind = 5;
        this.$callback = callback;
    }

    private final void doNothing() {
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ReferenceCleaner cleaner = (ReferenceCleaner) this.$callback;
                // A closed cleaner stops here without rescheduling, which ends the periodic
                // cleanup.
                if (cleaner.closed) {
                    return;
                }
                while (true) {
                    WeakRef weakRef = (WeakRef) cleaner.queue.poll();
                    // Once the reference queue is drained, the same cleanup task is posted again
                    // after delayMillis, so collected references are swept repeatedly.
                    if (weakRef == null) {
                        cleaner.handler.postDelayed(cleaner.cleanupTask, cleaner.delayMillis);
                        return;
                    }
                    HashMap references = cleaner.references;
                    TypeParams.checkNotNull(references);
                    Long id = (Long) references.remove(weakRef);
                    // References with no id mapping are skipped. For a known id, both local tables
                    // drop it and the host side is told over the message channel to remove its
                    // strong reference, with the id sent as a one-element list.
                    if (id != null) {
                        long longValue = id.longValue();
                        cleaner.strongRefs.remove(Long.valueOf(longValue));
                        cleaner.weakRefs.remove(Long.valueOf(longValue));
                        PluginHost manager = cleaner.manager;
                        InstanceHolder reference = (InstanceHolder) manager.delegate;
                        RemoveRequest removeRequest = new RemoveRequest(longValue);
                        new BasicMessageChannel(reference.messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                (BinaryCodec) InstanceHolder.codec.getValue(), null).sendMessage(StringUtils.singletonList(id), new ReplyHandler(0, removeRequest));
                    }
                }
            case 1:
                RunnableHolder updateNotifyingPipeValue = ((RunnableHolder) this.$callback);
                Runnable runnable = updateNotifyingPipeValue.pending;
                // The pending runnable is cleared only after it returns, so each one that is set
                // runs at most once through this path.
                if (runnable != null) {
                    runnable.run();
                    updateNotifyingPipeValue.pending = null;
                    return;
                }
                return;
            case 2:
                ComposeDialog.invokeSuperOnBackPressed((ComposeDialog) this.$callback);
                return;
            case 3:
                String message = "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.";
                ((SelectorLauncher) this.$callback).getCallback().onFailure(new LaunchException(message, 2));
                return;
            case 4:
                TaskQueue queue = (TaskQueue) this.$callback;
                Executor executor = queue.executor;
                final ConcurrentLinkedQueue concurrentLinkedQueue = queue.tasks;
                final AtomicBoolean atomicBoolean = queue.running;
                // Only the caller that flips running from false to true drains. A concurrent call
                // returns at once and relies on that drainer's finally block to re-post.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        Runnable runnable2 = (Runnable) concurrentLinkedQueue.poll();
                        if (runnable2 != null) {
                            runnable2.run();
                        }
                        return;
                    } finally {
                        atomicBoolean.set(false);
                        if (!concurrentLinkedQueue.isEmpty()) {
                            executor.execute(new DispatchTask(4, queue));
                        }
                    }
                }
                return;
            case 5:
                ((Callback) this.$callback).onResult(null);
                return;
            case 6:
                FontHolder fontHolder = (FontHolder) this.$callback;
                fontHolder.engine.flutterJni.prefetchDefaultFontManager();
                return;
            case 7:
                return;
            case 8:
                ((Releasable) this.$callback).release();
                return;
            case 9:
                MethodResult resultHandler = (MethodResult) this.$callback;
                int sharedState = MainActivity.sharedState;
                // Reports the rejection to the method result with code invalid_update and no
                // details.
                resultHandler.error("invalid_update", "Update package rejected", null);
                return;
            case 10:
                ((ControllerHolder) this.$callback).controller.dispose();
                return;
            case 11:
                ((io.flutter.plugin.platform.c) this.$callback).e(false);
                return;
            case 12:
                PrivyRedirectActivity activity = (PrivyRedirectActivity) this.$callback;
                // Only when the activity's C flag is false and it is not already finishing is the
                // attempt treated as cancelled, and a failed Result carrying an SdkError is passed
                // to l.
                if (!activity.C && !activity.isFinishing()) {
                    Log.d("PrivyRedirectActivity", "Chrome tab closed by user without completing OAuth");
                    Throwable throwable = new SdkError("OAuth flow cancelled by user");
                    activity.l(Result.constructor_impl(new Result.Failure(throwable)));
                    return;
                }
                return;
            default:
                ProcessLifecycleTracker lifecycleHolder = (ProcessLifecycleTracker) this.$callback;
                LifecycleDispatcher registry = lifecycleHolder.registry;
                // Kinds with no case of their own land here. With no resumes counted, the resumed
                // flag is set and ON_PAUSE is sent first. ON_STOP follows only if startCount is
                // also 0 and that flag is set, which also marks the tracker stopped.
                if (lifecycleHolder.resumeCount == 0) {
                    lifecycleHolder.resumed = true;
                    registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleHolder.startCount == 0 && lifecycleHolder.resumed) {
                    registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                    lifecycleHolder.stopped = true;
                    return;
                }
                return;
        }
    }
}
