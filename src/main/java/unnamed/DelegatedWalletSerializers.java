package unnamed;

import kotlinx.serialization.KSerializer;

public final class DelegatedWalletSerializers
{
    /**
     * Always returns the shared DelegatedWalletSerializer.INSTANCE; no new serializer is built.
     */
    public final KSerializer serializer()
    {
        return DelegatedWalletSerializer.INSTANCE;
    }
}
