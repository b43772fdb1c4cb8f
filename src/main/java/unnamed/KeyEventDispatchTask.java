/*
 * Runnable that, when run, has a Flutter KeyEmbedderResponder synthesize a key event for the saved
 * logical and physical keys, timestamped with the Android event's time; both kind values take the
 * same path.
 */
package unnamed;

import android.view.KeyEvent;

import io.flutter.embedding.android.KeyEmbedderResponder;
import io.flutter.embedding.android.KeyboardMap;

public final class KeyEventDispatchTask implements Runnable {
    /**
     * Selects the branch in run; the two branches do the same work.
     */
    public final /* synthetic */ int kind;
    public final KeyEvent event;
    public final KeyEmbedderResponder handler;
    /**
     * Supplies the logical key that is passed along with the physical key.
     */
    public final KeyboardMap.KeyPair state;
    public final long physicalKey;

    public KeyEventDispatchTask(KeyEmbedderResponder keyEventHandler, KeyboardMap.KeyPair keyState, long physicalKey, KeyEvent keyEvent, int kind) {
        this.kind = kind;
        this.handler = keyEventHandler;
        this.state = keyState;
        this.physicalKey = physicalKey;
        this.event = keyEvent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Long valueOf;
        switch (this.kind) {
            case 0:
                KeyEmbedderResponder keyEventHandler = this.handler;
                KeyEvent keyEvent = this.event;
                long physicalKey = this.physicalKey;
                KeyboardMap.KeyPair keyState = this.state;
                // getEventTime gives the event's uptime-based time in milliseconds, boxed here for
                // the call.
                valueOf = Long.valueOf(keyEvent.getEventTime());
                // The first argument is always false here; logical key, physical key and time are
                // passed as boxed Longs.
                keyEventHandler.synthesizeEvent(false, keyState.logicalKey, Long.valueOf(physicalKey), valueOf);
                return;
            default:
                KeyEmbedderResponder keyEventHandler2 = this.handler;
                KeyEvent keyEvent2 = this.event;
                long physicalKey2 = this.physicalKey;
                KeyboardMap.KeyPair keyState2 = this.state;
                valueOf = Long.valueOf(keyEvent2.getEventTime());
                keyEventHandler2.synthesizeEvent(false, keyState2.logicalKey, Long.valueOf(physicalKey2), valueOf);
                return;
        }
    }
}
