/*
 * A suspend lambda over a flow collector and a continuation that finishes at once with Unit and
 * never suspends. invoke builds a fresh instance through create and runs it, so no state carries
 * over between calls.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.FlowCollector;

public final class CoroutineLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineLambda(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If resumed with a failed result, the stored exception is rethrown instead of returning
        // Unit.
        ResultKt.throwOnFailure(obj);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((CoroutineLambda) create((FlowCollector) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CoroutineLambda(2, continuation);
    }
}
