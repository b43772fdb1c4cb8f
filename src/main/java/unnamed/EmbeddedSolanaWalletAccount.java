/*
 * Immutable value object for one embedded Solana wallet account, holding its id, address, chain
 * id, recovery method, HD derivation index and imported flag. The interface getters return the
 * stored fields unchanged. equals, hashCode and toString all cover the same six fields, so two
 * instances built from equal values behave the same in sets and as map keys.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Embedded Solana wallet account implementation.
 */
public final class EmbeddedSolanaWalletAccount implements SolanaWalletAccount, EmbeddedWalletAccount {
    public final String id;
    public final String address;
    public final String chainId;
    public final String recoveryMethod;
    /**
     * Derivation index returned by getHdWalletIndex; compared in equals and mixed into hashCode.
     */
    public final int hdWalletIndex;
    /**
     * Whether the account was imported; part of equality and of the hash.
     */
    public final boolean imported;

    /**
     * Takes hdWalletIndex first, unlike the field order, so callers must pass arguments in exactly
     * this order.
     */
    public EmbeddedSolanaWalletAccount(int hdWalletIndex, String id, String address, String chainId, String recoveryMethod, boolean imported) {
        this.id = id;
        this.address = address;
        this.chainId = chainId;
        this.recoveryMethod = recoveryMethod;
        this.hdWalletIndex = hdWalletIndex;
        this.imported = imported;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public String getRecoveryMethod() {
        return this.recoveryMethod;
    }

    @Override
    public String getChainId() {
        return this.chainId;
    }

    @Override
    public boolean isImported() {
        return this.imported;
    }

    @Override
    public int getHdWalletIndex() {
        return this.hdWalletIndex;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof EmbeddedSolanaWalletAccount)) {
                return false;
            }

            EmbeddedSolanaWalletAccount account = (EmbeddedSolanaWalletAccount) other;

            // Intrinsics.areEqual treats two nulls as equal, so the nullable string fields compare
            // without separate null checks.
            if (!Intrinsics.areEqual(this.id, account.id)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.address, account.address)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.chainId, account.chainId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.recoveryMethod, account.recoveryMethod)) {
                return false;
            }

            return this.hdWalletIndex == account.hdWalletIndex &&
                this.imported == account.imported;
        }

        return true;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public int hashCode() {
        String id = this.id;
        // Combines the fields in declaration order with a multiplier of 31. A null id, chainId or
        // recoveryMethod contributes 0, but address is dereferenced directly, so this requires a
        // non-null address.
        int result = ((id == null ? 0 : id.hashCode()) * 31 + this.address.hashCode()) * 31;
        String chainId = this.chainId;

        int result2 = (result + (chainId == null ? 0 : chainId.hashCode())) * 31;
        String recoveryMethod = this.recoveryMethod;

        int result3 = (result2 + (recoveryMethod != null ? recoveryMethod.hashCode() : 0)) * 31;
        // Example: with only address set (hash h), index 2 and imported false, result3 is 29791h
        // and result4 is (2 + 29791h) * 31; the returned value adds Boolean.hashCode(false), which
        // is 1237.
        int result4 = (Integer.hashCode(this.hdWalletIndex) + result3) * 31;
        return Boolean.hashCode(this.imported) + result4;
    }

    public String toString() {
        // Prints every field in declaration order; a null string field appears as the text null.
        StringBuilder sb = new StringBuilder("EmbeddedSolanaWalletAccount(id=").append(this.id).append(", address=").append(this.address).append(", chainId=");
        sb.append(this.chainId).append(", recoveryMethod=").append(this.recoveryMethod).append(", hdWalletIndex=");
        sb.append(this.hdWalletIndex);
        sb.append(", imported=");
        sb.append(this.imported);
        sb.append(")");
        return sb.toString();
    }
}
