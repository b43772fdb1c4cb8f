/*
 * Holds one external wallet link as immutable public fields, set in constructor order. chainType
 * is the typed ChainType while chainId stays a string. The two verification times are boxed
 * Integers and may be null; walletClientType and recoveryMethod are kept as given.
 */
package unnamed;

/**
 * An outside wallet linked to the user by signing in with it.
 */
public final class ExternalWalletAccount implements LinkedAccountBase {
    public final String address;
    public final ChainType chainType;
    public final String chainId;
    public final String walletClientType;
    public final String recoveryMethod;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    public ExternalWalletAccount(String address, ChainType chainType, String chainId, String walletClientType, String recoveryMethod,
            Integer firstVerifiedAt, Integer latestVerifiedAt) {
        this.address = address;
        this.chainType = chainType;
        this.chainId = chainId;
        this.walletClientType = walletClientType;
        this.recoveryMethod = recoveryMethod;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }
}
