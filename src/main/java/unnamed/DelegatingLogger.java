/*
 * Stands in for a named logger whose real target may arrive later. Each logging call asks
 * resolveLogger for a sink, which is the delegate once one is set. Failing that, it is a no-op
 * sink for loggers made after initialization, or else a recorder tied to the event queue and made
 * on first need. Equality and hashing use only the name, and isLogMethodAvailable caches whether
 * the delegate has a log method taking a LogEvent.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DelegatingLogger implements LogSink {
    public final String name;
    public final Queue eventQueue;
    public final boolean createdAfterInit;
    public LazyValue eventRecorder;
    /**
     * Volatile, so a delegate set on one thread is seen by resolveLogger on others.
     */
    public volatile LogSink delegate;
    /**
     * Null until the first probe, then holds the cached probe result.
     */
    public Boolean delegateEventAware;
    public Method logMethod;

    public DelegatingLogger(String name, LinkedBlockingQueue linkedBlockingQueue, boolean createdAfterInit) {
        this.name = name;
        this.eventQueue = linkedBlockingQueue;
        this.createdAfterInit = createdAfterInit;
    }

    @Override
    public final boolean isTraceEnabled() {
        return resolveLogger().isTraceEnabled();
    }

    @Override
    public final boolean isDebugEnabled() {
        return resolveLogger().isDebugEnabled();
    }

    @Override
    public final boolean isInfoEnabled() {
        return resolveLogger().isInfoEnabled();
    }

    @Override
    public final void logMessage(String message) {
        resolveLogger().logMessage(message);
    }

    @Override
    public final boolean isWarnEnabled() {
        return resolveLogger().isWarnEnabled();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null) {
                if (DelegatingLogger.class == obj.getClass()) {
                    // Loggers with the same name are equal, which matches hashCode hashing only
                    // the name.
                    return this.name.equals(((DelegatingLogger) obj).name);
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final boolean isErrorEnabled() {
        return resolveLogger().isErrorEnabled();
    }

    @Override
    public final boolean isLoggingEnabled() {
        return resolveLogger().isLoggingEnabled();
    }

    public final LogSink resolveLogger() {
        if (this.delegate != null) {
            return this.delegate;
        }
        // Loggers made after initialization discard calls rather than record them.
        if (this.createdAfterInit) {
            return NoOpLogger.INSTANCE;
        }
        // Until a delegate is set, calls go to a recorder backed by the event queue.
        if (this.eventRecorder == null) {
            Queue queue = this.eventQueue;
            LazyValue recorder = new LazyValue(0);
            recorder.initializer = this;
            recorder._value = queue;
            // Kept so later calls reuse this one recorder.
            this.eventRecorder = recorder;
        }
        return this.eventRecorder;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    public final boolean isLogMethodAvailable() {
        Boolean delegateEventAware = this.delegateEventAware;
        if (delegateEventAware != null) {
            return delegateEventAware.booleanValue();
        }
        try {
            // Reads the delegate's class, so this needs a delegate to be set; either outcome is
            // cached, so the lookup runs at most once.
            this.logMethod = this.delegate.getClass().getMethod("log", LogEvent.class);
            this.delegateEventAware = Boolean.TRUE;
        } catch (NoSuchMethodException unused) {
            this.delegateEventAware = Boolean.FALSE;
        }
        return this.delegateEventAware.booleanValue();
    }
}
