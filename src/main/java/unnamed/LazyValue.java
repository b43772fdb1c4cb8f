/*
 * The lazy path and the logging path share the same two untyped fields, so each instance serves
 * one role only. The constructor sets only kind, so both fields start as null. Every log level
 * reports itself as enabled.
 */
package unnamed;

import java.io.Serializable;
import java.util.Queue;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

// Kind 1 holds a lazily computed value; the other kinds queue log events.
public final class LazyValue implements EventLogger, Serializable, Lazy {
    /**
     * For kind 1, _value holds the computed value or UNINITIALIZED_VALUE. For the log kinds,
     * it holds the event queue and initializer holds the AndroidLogger.
     */
    public Object _value;
    public Object initializer;
    public final int kind;

    public LazyValue(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public void print(String text) {
        // Each event gets the logger held in initializer and is appended to the queue in _value,
        // so print needs the logging setup; on a lazy instance these casts fail.
        LogEvent event = new LogEvent();
        System.currentTimeMillis();
        event.logger = (AndroidLogger) this.initializer;
        Thread.currentThread().getName();
        ((Queue) this._value).add(event);
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public Object getValue() {
        // Computes only when _value is exactly UNINITIALIZED_VALUE.INSTANCE; a null _value, as the
        // constructor leaves it, is returned as is. After the first run the initializer is dropped
        // so it can be collected, and later reads return the stored result.
        if (this._value == UNINITIALIZED_VALUE.INSTANCE) {
            Function0 function0 = (Function0) this.initializer;
            this._value = function0.invoke();
            this.initializer = null;
        }
        return this._value;
    }

    @Override
    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                // isInitialized is checked first, so printing never forces the computation.
                return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
            default:
                return super.toString();
        }
    }
}
