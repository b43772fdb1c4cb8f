package unnamed;

import android.view.KeyEvent;

public final class KeyEventDispatchTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final KeyEvent event;
    public final KeyEventHandler handler;
    public final KeyState state;
    public final long timestamp;

    public KeyEventDispatchTask(KeyEventHandler keyEventHandler, KeyState keyState, long j, KeyEvent keyEvent, int i) {
        this.$r8$classId = i;
        this.handler = keyEventHandler;
        this.state = keyState;
        this.timestamp = j;
        this.event = keyEvent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Long valueOf;
        switch (this.$r8$classId) {
            case 0:
                KeyEventHandler keyEventHandler = this.handler;
                KeyEvent keyEvent = this.event;
                long j = this.timestamp;
                KeyState keyState = this.state;
                valueOf = Long.valueOf(keyEvent.getEventTime());
                keyEventHandler.dispatch(false, keyState.key, Long.valueOf(j), valueOf);
                return;
            default:
                KeyEventHandler keyEventHandler2 = this.handler;
                KeyEvent keyEvent2 = this.event;
                long j2 = this.timestamp;
                KeyState keyState2 = this.state;
                valueOf = Long.valueOf(keyEvent2.getEventTime());
                keyEventHandler2.dispatch(false, keyState2.key, Long.valueOf(j2), valueOf);
                return;
        }
    }
}
