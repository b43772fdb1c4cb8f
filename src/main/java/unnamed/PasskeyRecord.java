/*
 * MfaMethod value holding one long, verifiedAt, which alone decides equality, the hash
 * (Long.hashCode) and the text form, so two records with equal times are interchangeable.
 */
package unnamed;

public final class PasskeyRecord implements MfaMethod {
    public final long verifiedAt;

    public PasskeyRecord(long verifiedAt) {
        this.verifiedAt = verifiedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PasskeyRecord)) {
            return false;
        }
        PasskeyRecord passkey = (PasskeyRecord) other;
        return this.verifiedAt == passkey.verifiedAt;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.verifiedAt);
    }

    @Override
    public final String toString() {
        // For verifiedAt 5 this gives Passkey(verifiedAt=5).
        return "Passkey(verifiedAt=" + this.verifiedAt + ")";
    }
}
