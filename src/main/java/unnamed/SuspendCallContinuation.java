package unnamed;

public final class SuspendCallContinuation extends Continuation2 {
    public int label;
    public final RequestExecutor this$0;
    public RequestBuilder2 L$0;
    public RequestBuilder2 L$1;
    public RequestState L$2;
    public SuspendCallContinuation L$3;
    public Object L$4;
    public Object result;

    public SuspendCallContinuation(RequestExecutor requestExecutor, Continuation2 continuation) {
        super(continuation);
        this.this$0 = requestExecutor;
    }

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.execute(null, null, this);
    }
}
