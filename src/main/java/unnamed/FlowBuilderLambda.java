/*
 * One suspend-lambda class whose kind field picks among seven small coroutine bodies. Kind 0 turns
 * a ktor byte channel into a lazy sequence of JSON values decoded with kotlinx.serialization;
 * kinds 1 to 4 and 6 are preferences edit blocks that write a string under a key; kind 5 points a
 * WebView at an embedded-wallets page. invoke calls create to get a fresh copy bound to the
 * receiver and continuation, then runs invokeSuspend, which switches on kind again; none of the
 * bodies suspends.
 */
package unnamed;

import android.webkit.WebView;

import java.util.Iterator;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import io.ktor.serialization.kotlinx.SerializerLookupKt;
import io.ktor.serialization.kotlinx.json.KotlinxSerializationJsonExtensionsKt;
import io.ktor.util.reflect.TypeInfo;
import io.ktor.utils.io.ByteReadChannel;
import io.ktor.utils.io.jvm.javaio.BlockingKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.DecodeSequenceMode;
import kotlinx.serialization.json.internal.JavaStreamSerialReader;

public final class FlowBuilderLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the body in invoke, create and invokeSuspend; copies made in create keep the same
     * kind.
     */
    public final /* synthetic */ int kind;
    /**
     * For kinds 0 and 5 this is the captured channel or WebView, set by the five-argument
     * constructor; for the other kinds it is the MutablePreferences receiver, set in create.
     */
    public Object L$0;
    /**
     * Second captured value: the Json for kind 0, the AuthSession for kind 1, the string to store
     * for kinds 2, 3, 4 and 6, and the caid for kind 5.
     */
    public final /* synthetic */ Object val$connection;
    /**
     * First captured value: the requested TypeInfo for kind 0, the store or key owner for kinds 1
     * to 4, the WebViewManager for kind 5, and the Preferences.Key itself for kind 6.
     */
    public final /* synthetic */ Object val$format;

    public /* synthetic */ FlowBuilderLambda(Object obj, Object format, Object connection, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.L$0 = obj;
        this.val$format = format;
        this.val$connection = connection;
    }

    public FlowBuilderLambda(Object format, Object connection, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.val$format = format;
        this.val$connection = connection;
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        // Kinds 0 and 5 run with a CoroutineScope receiver, the rest with MutablePreferences; each
        // path runs a new instance from create, so this instance is left unchanged.
        switch (this.kind) {
            case 0:
                return ((FlowBuilderLambda) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((FlowBuilderLambda) create((MutablePreferences) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((FlowBuilderLambda) create((MutablePreferences) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((FlowBuilderLambda) create((MutablePreferences) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((FlowBuilderLambda) create((MutablePreferences) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((FlowBuilderLambda) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FlowBuilderLambda) create((MutablePreferences) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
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
                // Kind 5 keeps its captured WebView and ignores the scope receiver obj.
                return new FlowBuilderLambda(this.L$0, this.val$format, this.val$connection, continuation, 5);
            case 6:
                FlowBuilderLambda flowBuilderLambda6 = new FlowBuilderLambda(this.val$format, this.val$connection, continuation, 6);
                flowBuilderLambda6.L$0 = obj;
                return flowBuilderLambda6;
            default:
                // Reached for kind 0: as with kind 5, the captured channel is carried over and obj
                // is dropped.
                ByteReadChannel channel = (ByteReadChannel) this.L$0;
                return new FlowBuilderLambda(channel, this.val$format, this.val$connection, continuation, 0);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Iterator decodeToSequenceByReader;
        switch (this.kind) {
            case 0:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                // Rethrows if the coroutine was resumed with a failure.
                ResultKt.throwOnFailure(obj);
                ByteReadChannel channel = (ByteReadChannel) this.L$0;
                // getClass() throws NullPointerException on a null channel before any reading
                // starts.
                channel.getClass();
                // Blocking InputStream view of the channel; its reads block the calling thread
                // until bytes arrive.
                java.io.InputStream inputStream = BlockingKt.toInputStream(channel, null);
                // Element type: the first type argument of the requested type, whose serializer is
                // then looked up in the Json's module.
                TypeInfo typeInfo = KotlinxSerializationJsonExtensionsKt.argumentTypeInfo((TypeInfo) this.val$format);
                Json json = (Json) this.val$connection;
                KSerializer serializer = SerializerLookupKt.serializerForTypeInfo(json.getSerializersModule(), typeInfo);
                JavaStreamSerialReader reader = new JavaStreamSerialReader(inputStream);
                // A 16384-char buffer that the lexer reads the stream text into.
                char[] buffer = new char[16384];
                ChunkedJsonLexer jsonLexer = new ChunkedJsonLexer(reader, buffer);
                DecodeSequenceMode readMode;
                // A leading '[' (token 8) means the elements are wrapped in a JSON array
                if (jsonLexer.peekNextToken() == 8) {
                    // Consuming the bracket leaves the lexer at the first element for the iterator
                    // built below.
                    jsonLexer.consumeNextToken((byte) 8);
                    readMode = DecodeSequenceMode.ARRAY_WRAPPED;
                } else {
                    readMode = DecodeSequenceMode.WHITESPACE_SEPARATED;
                }
                // DecodeSequenceMode's ordinals are 0 for WHITESPACE_SEPARATED, 1 for
                // ARRAY_WRAPPED and 2 for AUTO_DETECT; only 0 and 1 can occur since readMode was
                // just set to one of them, so neither throw is reached.
                int ordinal = readMode.ordinal();
                if (ordinal == 0) {
                    decodeToSequenceByReader = new WhitespaceSeparatedIterator(json, jsonLexer, serializer);
                } else {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        throw new IllegalStateException("AbstractJsonLexer.determineFormat must be called beforehand.");
                    }
                    decodeToSequenceByReader = new SequenceIterator(json, jsonLexer, serializer);
                }
                // constrainOnce makes a second iteration throw IllegalStateException, since the
                // underlying stream can be read only once.
                return SequencesKt.constrainOnce(SequencesKt.asSequence(decodeToSequenceByReader));
            case 1:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                MutablePreferences preferencesHolder = (MutablePreferences) this.L$0;
                AuthSessionDataStore tokenStorage = (AuthSessionDataStore) this.val$format;
                Preferences.Key preferenceKey = tokenStorage.getKey();
                RequestBuilder channelHandler = tokenStorage.getChannelHandler();
                AuthSession session = (AuthSession) this.val$connection;
                session.getClass();
                // Copies access token, refresh token, login method and identity token, in that
                // order, into the stored form.
                StoredTokens storedTokens = new StoredTokens(session.getAccessToken(), session.getRefreshToken(), session.getLoginMethod(), session.getIdentityToken());
                Json codec = channelHandler.getCodec();
                codec.getClass();
                // The tokens are saved as one JSON string under the store's key, encoded with the
                // channel handler's codec.
                preferencesHolder.set(preferenceKey, codec.encodeToString(StoredTokens.Companion.serializer(), storedTokens));
                return Unit.INSTANCE;
            case 2:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                ((MutablePreferences) this.L$0).set(((SessionInfo) this.val$format).key, (String) this.val$connection);
                return Unit.INSTANCE;
            case 3:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                ((MutablePreferences) this.L$0).set(((MfaTokenRepository) this.val$format).getKey(), (String) this.val$connection);
                return Unit.INSTANCE;
            case 4:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                ((MutablePreferences) this.L$0).set((Preferences.Key) ((OAuthFlow) this.val$format).key, (String) this.val$connection);
                return Unit.INSTANCE;
            case 5:
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                WebView webView = (WebView) this.L$0;
                WebViewManager webViewManager = (WebViewManager) this.val$format;
                String caId = (String) this.val$connection;
                // With base B, app A, caid C and client K the page loaded is
                // B/apps/A/embedded-wallets?caid=C&client_id=K.
                webView.loadUrl(webViewManager.baseUrl + "/apps/" + webViewManager.appId + "/embedded-wallets?caid=" + caId + "&client_id=" + webViewManager.clientId);
                return Unit.INSTANCE;
            default:
                MutablePreferences preferencesHolder2 = (MutablePreferences) this.L$0;
                CoroutineSuspendedKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                // Kind 6 writes the captured string under the captured key directly.
                Preferences.Key key = (Preferences.Key) this.val$format;
                String value = (String) this.val$connection;
                preferencesHolder2.getClass();
                preferencesHolder2.set(key, value);
                return Unit.INSTANCE;
        }
    }
}
