/*
 * Holds a single PayloadData for an RPC response; the constructor takes a field-presence mask and
 * reports a missing field to ErrorMapper with the serializer's descriptor.
 */
package unnamed;

@SerializableModel
public final class EthereumPersonalSign extends RpcResponse {

    public final PayloadData data;
    public static final EthereumPersonalSignCompanion Companion =
        new EthereumPersonalSignCompanion();

    public EthereumPersonalSign(int flags, PayloadData data) {
        super();
        // Bit 0 of flags marks data as present; when it is clear the field is reported through
        // ErrorMapper.throwMissingField and data is never assigned.
        if ((flags & 1) == 0) {
            ErrorMapper.throwMissingField(flags, 1,
                EthereumPersonalSignSerializer.INSTANCE.getDescriptor());
            throw null;
        } else {
            this.data = data;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (!(other instanceof EthereumPersonalSign)) {
                return false;
            } else {
                EthereumPersonalSign pair = (EthereumPersonalSign)other;
                if (!StringUtils.equal(this.data, pair.data)) {
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Hashes data.value rather than data, so a null data or a null value throws
        // NullPointerException here.
        return this.data.value.hashCode();
    }

    @Override
    public final String toString() {
        return "EthereumPersonalSign(data=" + this.data + ")";
    }
}
