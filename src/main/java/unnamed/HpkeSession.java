package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

/**
 * Holds one receiver key pair for HPKE-style decryption. The constructor generates the key pair
 * and publishes its public half as Base58 DER. decrypt opens a message with ChaCha20-Poly1305,
 * using keys derived from a sender's encoded point.
 */
public final class HpkeSession {
    public static final byte[] EMPTY_INFO = new byte[0];
    public static final byte[] EMPTY_INPUT = new byte[0];
    // DHKEM(P-256, HKDF-SHA256), HKDF-SHA256 and ChaCha20-Poly1305, in base mode.
    public final HPKE hpke = new HPKE(HPKE.mode_base, HPKE.kem_P256_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_CHACHA20_POLY1305);
    public final AsymmetricCipherKeyPair keyPair;
    public final String encodedPublicKey;

    public HpkeSession() {
        // The private scalar is drawn at random in [1, n) by the KEM's key generator.
        this.keyPair = hpke.generatePrivateKey();
        byte[] encoded;
        try {
            // The public-key info names id-ecPublicKey with the curve's explicit parameters (field,
            // curve, generator, order, cofactor and seed), followed by the uncompressed point.
            encoded = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keyPair.getPublic()).getEncoded("DER");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The published key is Base58 of the DER bytes. decrypt expects the sender key as a Base58
        // raw encoded point instead, not in this DER form.
        this.encodedPublicKey = Base58Codec.encode(encoded);
    }

    /**
     * Both arguments are Base58. The message is ciphertext followed by a 16-byte tag, with empty
     * AAD and sequence number 0. The sender key is a point on the suite curve. Returns the
     * plaintext decoded as a string. A message shorter than 16 bytes, or a tag mismatch, throws
     * InvalidCipherTextException.
     */
    public final String decrypt(String encryptedMessage, String senderPublicKey) throws InvalidCipherTextException {
        // Null arguments fail here with NullPointerException, before any decoding.
        encryptedMessage.getClass();
        senderPublicKey.getClass();
        byte[] message = Base58Codec.decode(encryptedMessage);
        byte[] senderPublicKeyRaw = Base58Codec.decode(senderPublicKey);
        // The KEM context is the sender's encoded point followed by the receiver's own encoded
        // point; the key schedule uses an empty info and no PSK, and the AEAD an empty AAD.
        byte[] m = hpke.open(senderPublicKeyRaw, keyPair, EMPTY_INFO, EMPTY_INPUT, message, null, null, null);
        return new String(m, StandardCharsets.UTF_8);
    }
}
