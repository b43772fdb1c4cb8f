/*
 * Immutable linked chain of coroutine context elements, where each node pairs one element with the
 * context added before it. get and minusKey start at the newest element and walk left, while fold
 * starts at the oldest element so that plus and toString see elements in insertion order. plus
 * hands the per-element merge to ContextFoldOperation. equals first checks that both chains have
 * the same length and then looks up each element of this chain in the other by its key.
 */
package unnamed;

import java.io.Serializable;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Combined context implementation for coroutine context chaining.
 * This represents a context tree where this element extends a left context chain
 * with an additional element at the end.
 */
public final class CombinedContext implements CoroutineContext, Serializable {
    /**
     * Everything added before element; when it is another CombinedContext, the nodes form a chain
     * that get, equals and toString walk through.
     */
    public final CoroutineContext left;
    /**
     * Newest element of this node; get and minusKey check it before they look at left.
     */
    public final Element element;

    /**
     * Constructs a CombinedContext combining this element with a left context.
     * This represents the head of the context chain: (left context) + (this element).
     */
    public CombinedContext(Element element, CoroutineContext left) {
        this.left = left;
        this.element = element;
    }

    /**
     * Never changes this node. When the key is found nowhere in the chain, the same instance comes
     * back, and callers higher up the chain compare by identity to detect that nothing was
     * removed.
     */
    @Override
    public CoroutineContext minusKey(Key<?> key) {
        // Element.get returns a non-null value here only when this element's own key matches, so
        // found means this node holds the key.
        Element found = this.element.get(key);

        if (found != null) {
            // This element has the key, so remove it and return left context
            return this.left;
        }

        // A nested CombinedContext on the left repeats this same search one node further down.
        CoroutineContext afterSearch = this.left.minusKey(key);

        // If nothing was removed from the left context, return this unchanged
        if (afterSearch == this.left) {
            return this;
        }

        // If all elements were removed, left context becomes empty, so return only this element
        return (afterSearch == EmptyCoroutineContext.INSTANCE) ? this.element : new CombinedContext(this.element, afterSearch);
    }

    /**
     * Two chains are equal when they have the same length and each element of this chain, looked
     * up in the other by its key, equals that element. Example: A then B against B then A gives
     * length 2 for both, and other.get finds A and B, so they are equal even though the order
     * differs.
     */
    @Override
    public boolean equals(Object other) {
        CombinedContext leftCombinedContext;
        CombinedContext leftNew;
        CombinedContext o;
        CombinedContext current3;
        CombinedContext current4;
        int totalSize;
        if (this != other) {
            if (other instanceof CombinedContext) {
                o = (CombinedContext) other;
                current4 = o;
                // Starts at 2 because the outermost node holds one element and its left holds at
                // least one more; each further CombinedContext found on the left adds 1.
                totalSize = 2;
                while (true) {
                    CoroutineContext chainContext2 = current4.left;
                    if (chainContext2 instanceof CombinedContext) {
                        leftCombinedContext = (CombinedContext) chainContext2;
                    } else {
                        leftCombinedContext = null;
                    }

                    current4 = leftCombinedContext;

                    if (current4 == null) {
                        break;
                    }

                    totalSize += 1;
                }
                current4 = this;
                // The same count is taken for this chain, so chains of different length are
                // rejected before any element lookup.
                int totalLeftSize = 2;
                while (true) {
                    CoroutineContext chainContext3 = current4.left;
                    if (chainContext3 instanceof CombinedContext) {
                        leftNew = (CombinedContext) chainContext3;
                    } else {
                        leftNew = null;
                    }
                    current4 = leftNew;
                    if (current4 == null) {
                        break;
                    }
                    totalLeftSize++;
                }
                if (totalSize == totalLeftSize) {
                    current4 = this;
                    while (true) {
                        Element elF = current4.element;
                        // Stops at the first element of this chain that is missing from other or
                        // maps to a different element there.
                        if (!Intrinsics.areEqual(o.get(elF.getKey()), elF)) {
                            break;
                        }
                        CoroutineContext chainContext4 = current4.left;
                        if (chainContext4 instanceof CombinedContext) {
                            current3 = (CombinedContext) chainContext4;
                        } else {
                            current3 = null;
                        }
                        // Reached the innermost left context, which is cast to Element and checked
                        // the same way; only a match here returns true.
                        if (current3 == null) {
                            // getClass() throws NullPointerException if the innermost left is
                            // null, before the cast.
                            chainContext4.getClass();
                            Element element = (Element) chainContext4;
                            if (Intrinsics.areEqual(o.get(element.getKey()), element)) {
                                return true;
                            }
                            break;
                        }
                        current4 = (CombinedContext) chainContext4;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Recursion down the left chain adds each node's element hash to the hash of its left;
        // because addition ignores order, the sum agrees with equals, which also ignores element
        // order.
        return this.element.hashCode() + this.left.hashCode();
    }

    /**
     * Folds the left chain first and applies operation to this element last. Example: for A, then
     * B, then C, operation receives A, then B, then C.
     */
    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Adding the empty context returns this same instance.
        if (context == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        // Uses this chain as the starting accumulator and folds the incoming context into it one
        // element at a time, with ContextFoldOperation(1) doing each merge.
        return (CoroutineContext) context.fold(this, new ContextFoldOperation(1));
    }

    @Override
    public String toString() {
        // The fold with ContextFoldOperation(0) yields a String, and the result is wrapped in
        // square brackets.
        return "[" + ((String) fold("", new ContextFoldOperation(0))) + "]";
    }

    /**
     * Loops instead of recursing through nested nodes and returns the newest matching element;
     * once left is not a CombinedContext, that context answers the lookup, and its result may be
     * null.
     */
    @Override
    public <E extends Element> E get(Key<E> key) {
        CombinedContext current = this;
        while (true) {
            E found = current.element.get(key);
            if (found != null) {
                return found;
            }
            CoroutineContext next = current.left;
            if (next instanceof CombinedContext) {
                current = (CombinedContext) next;
            } else {
                return next.get(key);
            }
        }
    }
}
