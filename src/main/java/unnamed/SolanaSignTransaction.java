/*
 * RPC request value that carries one set of Solana sign-transaction params and uses value equality
 * on those params. The one-argument constructor builds it directly; the two-argument one is the
 * deserialized form and first checks its presence mask.
 */
package unnamed;

@kotlinx.serialization.Serializable
public final class SolanaSignTransaction extends WalletApiRpcRequest {
    public static final SolanaSignTransactionCompanion Companion = new SolanaSignTransactionCompanion();

    public final WalletApiSolanaSignTransactionRpcParams solanaParams;

    public SolanaSignTransaction(WalletApiSolanaSignTransactionRpcParams solanaParams) {
        this.solanaParams = solanaParams;
    }

    /**
     * Deserialized form; bit 0 of seen marks solanaParams as present, checked after the base
     * constructor runs.
     */
    public SolanaSignTransaction(int seen, WalletApiSolanaSignTransactionRpcParams solanaParams) {
        // For example, seen 0 throws a missing-field exception that names the serializer's
        // descriptor, while seen 1 or 3 passes; higher bits are ignored.
        if (1 != (seen & 1)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen, 1, SolanaSignTransactionSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.solanaParams = solanaParams;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SolanaSignTransaction)) {
            return false;
        }
        WalletApiSolanaSignTransactionRpcParams otherParams = ((SolanaSignTransaction) o).solanaParams;
        // Intrinsics.areEqual treats two null params as equal, so equals needs no separate null
        // check.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.solanaParams, otherParams)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Dereferences solanaParams directly, so a null value throws NullPointerException here
        // even though equals accepts it.
        return this.solanaParams.hashCode();
    }

    @Override
    public final String toString() {
        return "SolanaSignTransaction(solanaParams=" + this.solanaParams + ")";
    }
}
