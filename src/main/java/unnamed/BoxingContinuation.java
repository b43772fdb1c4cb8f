package unnamed;

public final class BoxingContinuation extends Continuation2 {
    public int label;
    public final RequestSender this$0;
    public RequestBuilder2 L$0;
    public RequestBuilder2 L$1;
    public RequestState L$2;
    public BoxingContinuation L$3;
    public Object L$4;
    public Object result;

    public BoxingContinuation(RequestSender requestSender, Continuation2 continuation) {
        super(continuation);
        this.this$0 = requestSender;
    }

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequest(null, null, this);
    }
}
