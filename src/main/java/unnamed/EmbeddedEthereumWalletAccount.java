/*
 * Holds one embedded wallet's identity, chain and recovery details as immutable fields. The
 * constructor takes hdWalletIndex first, unlike the field order, so callers pass it before id; the
 * index and imported are primitives and never null.
 */
package unnamed;

/**
 * An embedded Ethereum wallet linked to the user.
 */
public final class EmbeddedEthereumWalletAccount implements EmbeddedWalletAccount {
    public final String id;
    public final String address;
    public final String chainId;
    public final String recoveryMethod;
    public final int hdWalletIndex;
    public final boolean imported;

    public EmbeddedEthereumWalletAccount(int hdWalletIndex, String id, String address, String chainId, String recoveryMethod, boolean imported) {
        this.hdWalletIndex = hdWalletIndex;
        this.id = id;
        this.address = address;
        this.chainId = chainId;
        this.recoveryMethod = recoveryMethod;
        this.imported = imported;
    }
}
