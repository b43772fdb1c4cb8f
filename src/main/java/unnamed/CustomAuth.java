/*
 * Immutable value holding a custom user id and two optional verification timestamps, with equals,
 * hashCode and toString built from all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CustomAuth implements LinkedAccountBase {
    
    public final String customUserId;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    public CustomAuth(String customUserId, Integer firstVerifiedAt, Integer latestVerifiedAt) {
        // Rejects a null id with NullPointerException; both timestamps may be null.
        customUserId.getClass();
        this.customUserId = customUserId;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomAuth)) {
            return false;
        }
        CustomAuth customAuth = (CustomAuth) obj;
        // Intrinsics.areEqual treats two nulls as equal, so missing timestamps match each other.
        if (!Intrinsics.areEqual(this.customUserId, customAuth.customUserId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.firstVerifiedAt, customAuth.firstVerifiedAt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latestVerifiedAt, customAuth.latestVerifiedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the multiply-by-31 scheme, a null counting as 0: id hash 97,
        // first null and latest 5 give (97*31+0)*31+5 = 93222.
        int result = ((this.customUserId.hashCode() * 31) + (this.firstVerifiedAt == null ? 0 : this.firstVerifiedAt.hashCode())) * 31;
        Integer latestVerifiedAt = this.latestVerifiedAt;
        return result + (latestVerifiedAt != null ? latestVerifiedAt.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CustomAuth(customUserId=" + this.customUserId + ", firstVerifiedAt=" + this.firstVerifiedAt + ", latestVerifiedAt=" + this.latestVerifiedAt + ")";
    }
}
