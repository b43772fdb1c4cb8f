package unnamed;

import kotlinx.serialization.KSerializer;

/**
 * Companion of TwitterOAuthAccount: hands out its serializer.
 */
public final class TwitterOAuthAccountCompanion {
    public final KSerializer serializer() {
        return TwitterOAuthAccountSerializer.INSTANCE;
    }
}
