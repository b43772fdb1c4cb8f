package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * A wallet's signer, on-device (the wallet page) or server-side (the wallet API); each method is a
 * Kotlin suspend function, the continuation last.
 */
public interface MfaRequestSigner {
    public Object fetchChallenge(RpcRequest req, SigningRequest bundle, String rpId, Continuation<? super Result<RpcResult>> c);

    public Object signWithPasskey(byte[] challenge, SolanaCluster network, SigningRequest request, String first, String second, TransactionOptions options, Continuation<? super Result<SolanaSignedResult>> c);

    public Object verifyAssertion(SigningRequest request, String value, byte[] data, Continuation<? super Result<SignMessageResponse>> c);

    public Object registerCredential(SigningRequest request, String bundle, byte[] origin, Continuation<? super Result<SignedTransactionResult>> c);
}
