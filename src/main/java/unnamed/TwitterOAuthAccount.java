/*
 * Immutable linked-account record of a subject and username plus five further fields, any of which
 * may be null: name, email, picture URL and two verification times held as Integer. equals,
 * hashCode and toString cover all seven fields in declaration order. The constructor takes a
 * presence mask and is the deserialization path.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class TwitterOAuthAccount implements LinkedAccountBase
{
    public static final TwitterOAuthAccountCompanion Companion = new TwitterOAuthAccountCompanion();
    public final String subject;
    public final String username;
    public final String name;
    public final String email;
    public final String profilePictureUrl;
    public final Integer firstVerifiedAt;
    public final Integer latestVerifiedAt;

    @Override
    public boolean equals(final Object o)
    {
        if(this == o) return true;
        if(!(o instanceof final TwitterOAuthAccount twitterOAuthAccount)) return false;
        // Intrinsics.areEqual is null-safe, so optional fields that are null compare equal to null
        // without throwing.
        if(!Intrinsics.areEqual(subject, twitterOAuthAccount.subject)) return false;
        if(!Intrinsics.areEqual(username, twitterOAuthAccount.username)) return false;
        if(!Intrinsics.areEqual(name, twitterOAuthAccount.name)) return false;
        if(!Intrinsics.areEqual(email, twitterOAuthAccount.email)) return false;
        if(!Intrinsics.areEqual(profilePictureUrl, twitterOAuthAccount.profilePictureUrl)) return false;
        // Integers compare by value through equals, not by reference.
        if(!Intrinsics.areEqual(firstVerifiedAt, twitterOAuthAccount.firstVerifiedAt)) return false;
        return Intrinsics.areEqual(latestVerifiedAt, twitterOAuthAccount.latestVerifiedAt);
    }

    @Override
    public int hashCode()
    {
        // subject and username are hashed without null checks, so a null in either throws
        // NullPointerException; each of the five later fields adds 0 when it is null.
        int result = (subject.hashCode() * 31 + username.hashCode()) * 31;
        result = (result + (name == null ? 0 : name.hashCode())) * 31;
        result = (result + (email == null ? 0 : email.hashCode())) * 31;
        result = (result + (profilePictureUrl == null ? 0 : profilePictureUrl.hashCode())) * 31;
        result = (result + (firstVerifiedAt == null ? 0 : firstVerifiedAt.hashCode())) * 31;
        // Each step multiplies by 31 in int arithmetic, which wraps on overflow. Example: subject
        // "a" (97) and username "b" (98) start at (97*31+98)*31 = 96255 before the later fields
        // are added.
        return result + (latestVerifiedAt == null ? 0 : latestVerifiedAt.hashCode());
    }

    @Override
    public String toString()
    {
        // Null fields print as the text null.
        final StringBuilder builder = new StringBuilder("TwitterOAuthAccount(subject=").append(subject).append(", username=").append(username).append(", name=");
        builder.append(name).append(", email=").append(email).append(", profilePictureUrl=");
        builder.append(profilePictureUrl);
        builder.append(", firstVerifiedAt=");
        builder.append(firstVerifiedAt);
        builder.append(", latestVerifiedAt=");
        builder.append(latestVerifiedAt);
        builder.append(')');
        return builder.toString();
    }

    /**
     * seen is a presence mask. 127 keeps the low seven bits, one per field, so seen = 63 leaves a bit
     * clear and fails.
     */
    public TwitterOAuthAccount(final int seen, final String subject, final String username, final String name, final String email, final String profilePictureUrl, final Integer firstVerifiedAt, final Integer latestVerifiedAt)
    {
        // every one of the seven fields must have been seen
        if(127 != (seen & 127))
        {
            // Compares seen with 127 and throws a MissingFieldException that names each missing
            // field from the descriptor.
            PluginExceptionsKt.throwMissingFieldException(seen, 127, TwitterOAuthAccountSerializer.INSTANCE.getDescriptor());
            // Reached only if throwMissingFieldException returns. It ends the branch so the final fields
            // are never left unassigned.
            throw null;
        }
        this.subject = subject;
        this.username = username;
        this.name = name;
        this.email = email;
        this.profilePictureUrl = profilePictureUrl;
        this.firstVerifiedAt = firstVerifiedAt;
        this.latestVerifiedAt = latestVerifiedAt;
    }
}
