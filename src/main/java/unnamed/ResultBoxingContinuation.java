package unnamed;

import kotlin.Result;

public final class ResultBoxingContinuation extends Continuation2 {
    public ResultDelegate L$0;
    public int label;
    public final ResultDelegate this$0;
    public Object result;

    public ResultBoxingContinuation(ResultDelegate resultDelegate, Continuation2 continuation) {
        super(continuation);
        this.this$0 = resultDelegate;
    }

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object blockingEnqueue = this.this$0.blockingEnqueue(null, null, this);
        if (blockingEnqueue == CoroutineSuspendedKt.getCOROUTINE_SUSPENDED()) {
            return blockingEnqueue;
        }
        return Result.box_impl(blockingEnqueue);
    }
}
