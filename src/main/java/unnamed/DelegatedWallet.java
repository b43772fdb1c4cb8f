/*
 * Immutable wallet record holding an address, a chain type and an index, with value equality over
 * all three. The four-argument constructor is the deserialization path and rejects an incomplete
 * presence mask. The three-argument one builds the record directly, with no checks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class DelegatedWallet
{
    /**
     * Its serializer() hands out the shared DelegatedWalletSerializer.INSTANCE.
     */
    public static final DelegatedWalletSerializers Companion = new DelegatedWalletSerializers();
    public final String address;
    public final String chainType;
    public final int walletIndex;

    @Override
    public boolean equals(final Object o)
    {
        if(this == o) return true;
        if(!(o instanceof final DelegatedWallet delegatedWallet)) return false;
        // Intrinsics.areEqual counts two nulls as equal, so null strings compare here without
        // throwing.
        if(!Intrinsics.areEqual(address, delegatedWallet.address)) return false;
        if(!Intrinsics.areEqual(chainType, delegatedWallet.chainType)) return false;
        return walletIndex == delegatedWallet.walletIndex;
    }

    @Override
    public int hashCode()
    {
        // Example: an address hash of 1 and a chainType hash of 2 give (1*31+2)*31 = 1023.
        // Integer.hashCode returns the value itself, so walletIndex 3 then yields 1026.
        final int result = (address.hashCode() * 31 + chainType.hashCode()) * 31;
        return Integer.hashCode(walletIndex) + result;
    }

    @Override
    public String toString()
    {
        return "DelegatedWallet(address=" + address + ", chainType=" + chainType + ", walletIndex=" + walletIndex + ')';
    }

    /**
     * Parameters run mask, walletIndex, address, chainType, unlike the field order. 7 keeps three
     * bits, so mask = 5 fails.
     */
    public DelegatedWallet(final int mask, final int walletIndex, final String address, final String chainType)
    {
        // all three fields must have been seen
        if(7 != (mask & 7))
        {
            // Throws a MissingFieldException that names the absent fields, worked out from the
            // mask and the descriptor's element names.
            PluginExceptionsKt.throwMissingFieldException(mask, 7, DelegatedWalletSerializer.INSTANCE.getDescriptor());
            // Ends the branch if the call above ever returns, so the final fields can never be
            // left unassigned.
            throw null;
        }
        this.address = address;
        this.chainType = chainType;
        this.walletIndex = walletIndex;
    }

    /**
     * Performs no checks: null strings are stored as given, and hashCode would then throw.
     */
    public DelegatedWallet(final int walletIndex, final String address, final String chainType)
    {
        this.address = address;
        this.chainType = chainType;
        this.walletIndex = walletIndex;
    }
}
