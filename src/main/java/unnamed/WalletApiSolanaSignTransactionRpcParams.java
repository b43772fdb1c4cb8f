/*
 * Serializable pair of strings, transaction and encoding, with equality, hash and text form built
 * from both. The three-argument constructor takes a presence mask and rejects any mask missing
 * either of its low two bits. The one-argument constructor sets encoding to base64 with no check.
 */
package unnamed;

@kotlinx.serialization.Serializable
public final class WalletApiSolanaSignTransactionRpcParams {
    public static final WalletApiSolanaSignTransactionRpcParamsCompanion Companion = new WalletApiSolanaSignTransactionRpcParamsCompanion();
    public final String transaction;
    public final String encoding;

    // Used by the serializer; both fields must be present in the bit mask.
    public WalletApiSolanaSignTransactionRpcParams(int bits, String transaction, String encoding) {
        // For example, bits 1 gives 1 & 3 = 1, not 3, so the missing-field exception is thrown;
        // bits 7 passes because higher bits are ignored.
        if (3 != (bits & 3)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(bits, 3, WalletApiSolanaSignTransactionRpcParamsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.transaction = transaction;
        this.encoding = encoding;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WalletApiSolanaSignTransactionRpcParams)) {
            return false;
        }
        WalletApiSolanaSignTransactionRpcParams t = (WalletApiSolanaSignTransactionRpcParams) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.transaction, t.transaction)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.encoding, t.encoding)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null here; for transaction a (hash 97) and encoding b (hash 98),
        // the result is 98 + 97 * 31 = 3105.
        return this.encoding.hashCode() + this.transaction.hashCode() * 31;
    }

    @Override
    public String toString() {
        return "WalletApiSolanaSignTransactionRpcParams(transaction=" + this.transaction + ", encoding=" + this.encoding + ")";
    }

    public WalletApiSolanaSignTransactionRpcParams(String transaction) {
        this.transaction = transaction;
        this.encoding = "base64";
    }
}
