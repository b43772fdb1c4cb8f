/*
 * Lets providers implement either get or create.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A provider of the object graph: kotlin's Function0, which the providers implement as get or
 * create.
 */
public interface Provider extends Function0<Object> {
    /**
     * Each default calls the other, so one must be overridden.
     */
    default Object get() {
        return create();
    }

    default Object create() {
        return get();
    }

    @Override
    default Object invoke() {
        return get();
    }
}
