package unnamed;

import android.webkit.WebView;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.serialization.json.DecodeSequenceMode;
import kotlinx.serialization.json.internal.JavaStreamSerialReader;

public final class FlowBuilderLambda extends SuspendLambda implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public Object L$0;
    public final /* synthetic */ Object val$connection;
    public final /* synthetic */ Object val$format;

    public /* synthetic */ FlowBuilderLambda(Object obj, Object obj2, Object obj3, Continuation continuation, int i) {
        super(2, continuation);
        this.$r8$classId = i;
        this.L$0 = obj;
        this.val$format = obj2;
        this.val$connection = obj3;
    }

    public FlowBuilderLambda(Object obj, Object obj2, Continuation continuation, int i) {
        super(2, continuation);
        this.$r8$classId = i;
        this.val$format = obj;
        this.val$connection = obj2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                return ((FlowBuilderLambda) create((ActionScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((FlowBuilderLambda) create((PreferencesHolder) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((FlowBuilderLambda) create((PreferencesHolder) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((FlowBuilderLambda) create((PreferencesHolder) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((FlowBuilderLambda) create((PreferencesHolder) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((FlowBuilderLambda) create((ActionScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FlowBuilderLambda) create((PreferencesHolder) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.$r8$classId) {
            case 1:
                FlowBuilderLambda flowBuilderLambda = new FlowBuilderLambda(this.val$format, this.val$connection, continuation, 1);
                flowBuilderLambda.L$0 = obj;
                return flowBuilderLambda;
            case 2:
                FlowBuilderLambda flowBuilderLambda2 = new FlowBuilderLambda(this.val$format, this.val$connection, continuation, 2);
                flowBuilderLambda2.L$0 = obj;
                return flowBuilderLambda2;
            case 3:
                FlowBuilderLambda flowBuilderLambda3 = new FlowBuilderLambda(this.val$format, this.val$connection, continuation, 3);
                flowBuilderLambda3.L$0 = obj;
                return flowBuilderLambda3;
            case 4:
                FlowBuilderLambda flowBuilderLambda4 = new FlowBuilderLambda(this.val$format, this.val$connection, continuation, 4);
                flowBuilderLambda4.L$0 = obj;
                return flowBuilderLambda4;
            case 5:
                return new FlowBuilderLambda(this.L$0, this.val$format, this.val$connection, continuation, 5);
            case 6:
                FlowBuilderLambda flowBuilderLambda6 = new FlowBuilderLambda(this.val$format, this.val$connection, continuation, 6);
                flowBuilderLambda6.L$0 = obj;
                return flowBuilderLambda6;
            default:
                Prefetcher prefetcher = (Prefetcher) this.L$0;
                return new FlowBuilderLambda(prefetcher, this.val$format, this.val$connection, continuation, 0);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Iterator decodeToSequenceByReader;
        switch (this.$r8$classId) {
            case 0:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                Prefetcher prefetcher = (Prefetcher) this.L$0;
                prefetcher.getClass();
                ConsumedAuthSession consumedAuthSession = new ConsumedAuthSession(0, prefetcher);
                cb2 serializer = TypeUtils.typeOf((cb2) this.val$format);
                JsonCodec jsonCodec = (JsonCodec) this.val$connection;
                bq0 serializer2 = StringUtils.createSerializer(jsonCodec.module, serializer);
                JavaStreamSerialReader platformChannelHandler = new JavaStreamSerialReader(consumedAuthSession);
                char[] cArr = new char[16384];
                ChunkedJsonLexer jsonLexer = new ChunkedJsonLexer(platformChannelHandler, cArr);
                DecodeSequenceMode readMode;
                // A leading '[' (token 8) means the elements are wrapped in a JSON array
                if (jsonLexer.peekNextToken() == 8) {
                    jsonLexer.consumeNextToken((byte) 8);
                    readMode = DecodeSequenceMode.ARRAY_WRAPPED;
                } else {
                    readMode = DecodeSequenceMode.WHITESPACE_SEPARATED;
                }
                int ordinal = readMode.ordinal();
                if (ordinal == 0) {
                    decodeToSequenceByReader = new ArrayWrappedIterator(jsonCodec, jsonLexer, serializer2);
                } else {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            IllegalStateHelper.fail();
                            return null;
                        }
                        CoroutineErrors.throwError("AbstractJsonLexer.determineFormat must be called beforehand.");
                        return null;
                    }
                    decodeToSequenceByReader = new SequenceIterator(jsonCodec, jsonLexer, serializer2);
                }
                return new JsonSequence(new IteratorBridge(decodeToSequenceByReader, 0));
            case 1:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                PreferencesHolder preferencesHolder = (PreferencesHolder) this.L$0;
                SerializedPreference serializedPreference = (SerializedPreference) this.val$format;
                RequestBody preferenceKey = serializedPreference.key;
                PlatformChannelHandler channelHandler = serializedPreference.channelHandler;
                PasskeyInfo passkeyInfo = (PasskeyInfo) this.val$connection;
                passkeyInfo.getClass();
                StoredPasskey storedPasskey = new StoredPasskey(passkeyInfo.id, passkeyInfo.name, passkeyInfo.metadata, passkeyInfo.details);
                JsonCodec codec = (ConfiguredJsonCodec) channelHandler.codec;
                codec.getClass();
                preferencesHolder.set(preferenceKey, codec.encodeToString(StoredPasskey.Companion.serializer(), storedPasskey));
                return Unit.INSTANCE;
            case 2:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                ((PreferencesHolder) this.L$0).set(((SessionInfo) this.val$format).key, (String) this.val$connection);
                return Unit.INSTANCE;
            case 3:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                ((PreferencesHolder) this.L$0).set(((EnrollmentStepper) this.val$format).key, (String) this.val$connection);
                return Unit.INSTANCE;
            case 4:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                ((PreferencesHolder) this.L$0).set((RequestBody) ((OAuthSignerAuth) this.val$format).key, (String) this.val$connection);
                return Unit.INSTANCE;
            case 5:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                WebView webView = (WebView) this.L$0;
                WebViewManager webViewManager = (WebViewManager) this.val$format;
                String str = (String) this.val$connection;
                webView.loadUrl(webViewManager.baseUrl + "/apps/" + webViewManager.appId + "/embedded-wallets?caid=" + str + "&client_id=" + webViewManager.clientId);
                return Unit.INSTANCE;
            default:
                PreferencesHolder preferencesHolder2 = (PreferencesHolder) this.L$0;
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                RequestBody requestBody = (RequestBody) this.val$format;
                String str2 = (String) this.val$connection;
                preferencesHolder2.getClass();
                preferencesHolder2.set(requestBody, str2);
                return Unit.INSTANCE;
        }
    }
}
