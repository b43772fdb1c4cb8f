package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CoroutineLambda extends SuspendBlock implements TwoArgFunction {
    public CoroutineLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    /**
     * Never suspends. A failed resumption is rethrown; otherwise the result is Unit.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsJvm.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        return Unit.INSTANCE;
    }

    /**
     * Each call builds a fresh instance through create. The first argument is cast but not kept.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CoroutineLambda) create((Collector3) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CoroutineLambda(2, continuation);
    }
}
