/*
 * Deserialized value holding one signature byte array. It is compared, hashed and printed by the
 * bytes' contents rather than by array identity.
 */
package unnamed;

import java.util.Arrays;

@kotlinx.serialization.Serializable
public final class UserSignerSignResponseData {
    public static final UserSignerSignResponseDataCompanion Companion = new UserSignerSignResponseDataCompanion();

    public final byte[] signature;

    public UserSignerSignResponseData(int seen, byte[] signature) {
        // Bit 0 of seen says the signature field was present; without it the constructor throws a
        // missing-field exception, so seen 0 fails and seen 1 passes.
        if (1 != (seen & 1)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen, 1, UserSignerSignResponseDataSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.signature = signature;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserSignerSignResponseData)) {
            return false;
        }
        byte[] otherSignature = ((UserSignerSignResponseData) o).signature;
        // Two instances holding separate arrays with the same bytes are equal, and Arrays.equals
        // also treats two null arrays as equal.
        if (!Arrays.equals(this.signature, otherSignature)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(signature);
    }

    @Override
    public final String toString() {
        return "UserSignerSignResponseData(signature=" + Arrays.toString(signature) + ")";
    }
}
