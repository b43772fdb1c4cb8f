/*
 * Serializable params for an Ethereum secp256k1 sign RPC, carrying one hash string and compared by
 * its value. The one-argument constructor builds it directly; the two-argument one checks the
 * presence mask first.
 */
package unnamed;

@kotlinx.serialization.Serializable
public final class WalletApiEthereumSecp256k1SignRpcParams {
    public static final WalletApiEthereumSecp256k1SignRpcParamsCompanion Companion = new WalletApiEthereumSecp256k1SignRpcParamsCompanion();

    public final String hash;

    public WalletApiEthereumSecp256k1SignRpcParams(String hash) {
        this.hash = hash;
    }

    public WalletApiEthereumSecp256k1SignRpcParams(String hash, int seen) {
        // Here the mask comes second; with bit 0 clear, as in seen 0 or 2, the constructor throws
        // a missing-field exception, while seen 1 passes.
        if (1 != (seen & 1)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen, 1, WalletApiEthereumSecp256k1SignRpcParamsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.hash = hash;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WalletApiEthereumSecp256k1SignRpcParams)) {
            return false;
        }
        String otherHash = ((WalletApiEthereumSecp256k1SignRpcParams) o).hash;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.hash, otherHash)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Calls hash.hashCode directly, so a null hash throws NullPointerException here, though
        // equals handles null through Intrinsics.areEqual.
        return this.hash.hashCode();
    }

    @Override
    public final String toString() {
        return "WalletApiEthereumSecp256k1SignRpcParams(hash=" + this.hash + ")";
    }
}
