package unnamed;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.Key;

/**
 * Builds a primitive from a Tink key, or fails with GeneralSecurityException.
 */
public interface PrimitiveFactory {
    Object create(Key key) throws GeneralSecurityException;
}
