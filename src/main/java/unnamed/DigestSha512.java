/*
 * Computes SHA-512 on top of BouncyCastle's LongDigest, which buffers input and processes each
 * block into H1 to H8. This class loads the starting chaining words in reset and packs the eight
 * words into the 64-byte result in doFinal. It also copies state between instances and exports it
 * as bytes. doFinal resets when it is done, so one instance can hash one message after another.
 */
package unnamed;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;
import org.bouncycastle.crypto.digests.LongDigest;
import org.bouncycastle.util.Memoable;
import org.bouncycastle.util.Pack;

/**
 * SHA-512 message digest.
 */
public final class DigestSha512 extends LongDigest
{
    @Override
    public String getAlgorithmName()
    {
        return "SHA-512";
    }

    @Override
    public Memoable copy()
    {
        final DigestSha512 copy = new DigestSha512(this);
        // Runs after the copy is built; if the registrar rejects these properties it throws and
        // the copy is dropped.
        CryptoServicesRegistrar.checkConstraints(cryptoServiceProperties());
        return copy;
    }

    @Override
    public int getDigestSize()
    {
        return 64;
    }

    @Override
    public int doFinal(final byte[] bp, final int out)
    {
        // finish pads the message and processes the last block, so H1 to H8 hold the final hash
        // before they are packed.
        finish();
        // Each word fills eight bytes big-endian, so bp needs 64 bytes from out onward; H8 lands
        // in out+56 to out+63.
        Pack.longToBigEndian(H1, bp, out + 0);
        Pack.longToBigEndian(H2, bp, out + 8);
        Pack.longToBigEndian(H3, bp, out + 16);
        Pack.longToBigEndian(H4, bp, out + 24);
        Pack.longToBigEndian(H5, bp, out + 32);
        Pack.longToBigEndian(H6, bp, out + 40);
        Pack.longToBigEndian(H7, bp, out + 48);
        Pack.longToBigEndian(H8, bp, out + 56);
        // Restores the starting state so the next update begins a fresh message.
        reset();

        return 64;
    }

    @Override
    public void reset(final Memoable that)
    {
        // A Memoable of any other class fails here with ClassCastException.
        copyIn((DigestSha512) that);
    }

    @Override
    public void reset()
    {
        // Clears the buffered input and byte counters first, then loads the eight fixed starting
        // words.
        super.reset();
        H1 = 0x6a09e667f3bcc908L;
        H2 = 0xbb67ae8584caa73bL;
        H3 = 0x3c6ef372fe94f82bL;
        H4 = 0xa54ff53a5f1d36f1L;
        H5 = 0x510e527fade682d1L;
        H6 = 0x9b05688c2b3e6c1fL;
        H7 = 0x1f83d9abfb41bd6bL;
        H8 = 0x5be0cd19137e2179L;
    }

    public DigestSha512()
    {
    }

    @Override
    public byte[] getEncodedState()
    {
        final byte[] encoded = new byte[getEncodedStateSize()];
        // populateState writes the running digest state into the array, sized by
        // getEncodedStateSize.
        populateState(encoded);
        return encoded;
    }

    @Override
    protected CryptoServiceProperties cryptoServiceProperties()
    {
        // Reports the algorithm name, 256 as the strength and this digest's purpose for the
        // registrar's constraint checks.
        return new DefaultServiceProperties(getAlgorithmName(), 256, this, purpose);
    }

    public DigestSha512(final LongDigest that)
    {
        // Takes over that digest's buffer, counters and chaining words, so hashing resumes where
        // it left off.
        super(that);
    }
}
