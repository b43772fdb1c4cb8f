/*
 * Dispatches incoming channel calls by method name over a fixed list of routers.
 */
package unnamed;

import java.util.List;

/**
 * The method channel's handler: the first router that lists the called method answers it, and a
 * method no router lists is not implemented.
 */
public final class MethodCallDispatcher implements ChannelCallHandler {
    public final int kind;
    public final List<MethodRouterBase> routers;

    public MethodCallDispatcher(int kind, List<MethodRouterBase> routers) {
        this.kind = kind;
        this.routers = routers;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        for (MethodRouterBase router : routers) {
            // Routers are checked in list order, so a name listed by two routers always goes to
            // the earlier one. The return stops the search, so exactly one handler answers.
            if (router.methods.contains(call.method)) {
                router.invoke(call, result);
                return;
            }
        }
        // This is also reached for every call when the router list is empty.
        result.notImplemented();
    }
}
