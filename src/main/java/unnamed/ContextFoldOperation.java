/*
 * Step function passed to a coroutine context fold. The variant is fixed at construction and
 * chooses between building a display string and merging one context into another, one element at a
 * time.
 */
package unnamed;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * The fold steps of CombinedContext: variant 0 joins the elements' strings for toString, any other
 * variant adds one element to the context folded so far, for plus.
 */
public final class ContextFoldOperation implements Function2<Object, CoroutineContext.Element, Object> {
    public final int variant;

    public ContextFoldOperation(int variant) {
        this.variant = variant;
    }

    @Override
    public Object invoke(Object acc, CoroutineContext.Element element) {
        if (this.variant == 0) {
            String text = (String) acc;
            // The first element is written bare, and each later one follows a comma and a space,
            // for example "Job, Dispatcher".
            return text.isEmpty() ? element.toString() : text + ", " + element;
        }
        // The element replaces any element under its key. An interceptor is kept newest, so
        // lookups find it first; CombinedContext takes (element, left).
        CoroutineContext removed = ((CoroutineContext) acc).minusKey(element.getKey());
        // If the old context held only this key, the element alone becomes the result.
        if (removed == EmptyCoroutineContext.INSTANCE) {
            return element;
        }
        ContinuationInterceptor interceptor = removed.get(ContinuationInterceptor.Key);
        if (interceptor == null) {
            return new CombinedContext(element, removed);
        }
        CoroutineContext left = removed.minusKey(ContinuationInterceptor.Key);
        // Example: with acc = [Job, Dispatcher] and element = Name, nothing is removed and the
        // dispatcher is pulled out, giving (Dispatcher, (Name, Job)). If the dispatcher was the
        // only other element, the result is (Dispatcher, Name).
        return left == EmptyCoroutineContext.INSTANCE
                ? new CombinedContext(interceptor, element)
                : new CombinedContext(interceptor, new CombinedContext(element, left));
    }
}
