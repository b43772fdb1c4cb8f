package unnamed;

public final class DelegatedWalletSerializers
{
    /**
     * Always returns the shared EntitySerializer.INSTANCE; no new serializer is built.
     */
    public final TypeSerializer serializer()
    {
        return EntitySerializer.INSTANCE;
    }
}
