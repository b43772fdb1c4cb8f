/*
 * Declares the operations a wallet signer offers, each in Kotlin's continuation-passing form so
 * that Java code can implement or call these suspend functions. Each method returns either its
 * Result or the coroutine-suspended marker. Every call carries the caller's signing request and
 * access token.
 */
package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * A wallet's signer, on-device (the wallet page) or server-side (the wallet API); each method is a
 * Kotlin suspend function, the continuation last.
 */
public interface EmbeddedWalletSigner {
    public Object rpcRequest(RpcRequest request, SigningRequest signingRequest, String accessToken, Continuation<? super Result<RpcResult>> continuation);

    public Object signAndSendSolanaTransaction(byte[] transaction, SolanaCluster network, SigningRequest request, String accessToken, String rpcUrl, TransactionOptions options, Continuation<? super Result<SolanaSignedResult>> continuation);

    public Object signSolanaMessage(SigningRequest request, String accessToken, byte[] message, Continuation<? super Result<SignMessageResponse>> continuation);

    public Object signSolanaTransaction(SigningRequest request, String accessToken, byte[] transaction, Continuation<? super Result<SignedTransactionResult>> continuation);
}
