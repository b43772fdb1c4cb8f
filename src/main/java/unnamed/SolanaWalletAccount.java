package unnamed;

/**
 * A Solana wallet linked to the user, as the user object holds it.
 */
public interface SolanaWalletAccount extends LinkedAccountBase {
    String getId();

    String getAddress();

    String getChainId();

    String getRecoveryMethod();

    int getHdWalletIndex();

    boolean isImported();
}
