/*
 * A base for channel handlers: the dispatcher matches a call's name against methods, then passes
 * the call and its result to invoke.
 */
package unnamed;

import java.util.Collection;

/**
 * A handler of the method channel that answers the method names it lists.
 */
public abstract class MethodRouterBase {
    public final Collection<String> methods;

    protected MethodRouterBase(Collection<String> methods) {
        this.methods = methods;
    }

    public abstract void invoke(MethodCall call, MethodResult handler);
}
