/*
 * Serializable request body that pairs a list of credential ids with a removeForLogin flag. One
 * constructor serves the deserializer, which passes a bitmask of the fields it found; the other is
 * for direct use. Equality and hashing cover both fields.
 */
package unnamed;

import java.util.List;

@SerializableModel
public final class PasskeyMfaEnrollmentRequest {
    /**
     * Per-field child serializers in declaration order: a list-of-text serializer for
     * credentialIds and null for the boolean.
     */
    public static final Serializer[] $childSerializers = {new CollectionSerializer(TextSerializer.INSTANCE, 0), null};
    public static final PasskeyMfaEnrollmentRequestCompanion Companion = new PasskeyMfaEnrollmentRequestCompanion();
    public final List credentialIds;
    public final boolean removeForLogin;

    // The mask marks which fields were present when deserializing; both are required.
    public PasskeyMfaEnrollmentRequest(int mask, List credentialIds, boolean removeForLogin) {
        // Bit 0 marks credentialIds and bit 1 marks removeForLogin, so both present gives 3. Mask
        // 1 gives 1 & 3 = 1, which is reported as missing fields.
        if (3 != (mask & 3)) {
            SerializationErrors.missingFields(mask, 3, PasskeyMfaEnrollmentRequestSerializer.INSTANCE.getDescriptor());
            // If missingFields returns, throw null raises NullPointerException, so no object is
            // built with a field missing.
            throw null;
        }
        this.credentialIds = credentialIds;
        this.removeForLogin = removeForLogin;
    }

    public PasskeyMfaEnrollmentRequest(List credentialIds, boolean removeForLogin) {
        this.credentialIds = credentialIds;
        this.removeForLogin = removeForLogin;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PasskeyMfaEnrollmentRequest)) {
            return false;
        }
        if (!StringUtils.listEquals(this.credentialIds, ((PasskeyMfaEnrollmentRequest) obj).credentialIds)) {
            return false;
        }
        boolean removeForLogin = this.removeForLogin;
        PasskeyMfaEnrollmentRequest passkeyMfaEnrollmentRequest = (PasskeyMfaEnrollmentRequest) obj;
        return removeForLogin == passkeyMfaEnrollmentRequest.removeForLogin;
    }

    @Override
    public final int hashCode() {
        // Example: an empty list (hash 1) with true gives 1 * 31 + 1231 = 1262.
        return (this.credentialIds.hashCode() * 31) + Boolean.hashCode(this.removeForLogin);
    }

    @Override
    public final String toString() {
        return "PasskeyMfaEnrollmentRequest(credentialIds=" + this.credentialIds + ", removeForLogin=" + this.removeForLogin + ")";
    }
}
