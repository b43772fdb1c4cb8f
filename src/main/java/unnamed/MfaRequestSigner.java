package unnamed;

/**
 * The continuation is the last parameter of the first two methods but the first of the other two.
 */
public interface MfaRequestSigner {
    public Object fetchChallenge(RpcRequest req, SigningRequest bundle, String rpId, Continuation2 c);

    public Object signWithPasskey(byte[] challenge, Network2 network, SigningRequest request, String first, String second, TransactionOptions options, Continuation2 c);

    public Object verifyAssertion(Continuation2 c, SigningRequest request, String value, byte[] data);

    public Object registerCredential(Continuation2 c, SigningRequest request, String bundle, byte[] origin);
}
