package unnamed;

/**
 * SHA-512 message digest.
 */
public final class DigestSha512 extends LongDigestBase
{
    @Override
    public CopyableState copy()
    {
        final DigestSha512 copy = new DigestSha512(this);
        CryptoChecks.check();
        return copy;
    }

    @Override
    public int getDigestLength()
    {
        return 64;
    }

    @Override
    public int doFinal(final int out, final byte[] bp)
    {
        finish();
        // Writes the eight 64-bit state words big-endian, so bp must hold 64 bytes from out
        // onward. The state is then reset for reuse.
        BigEndian.writeLong(out + 0, h1, bp);
        BigEndian.writeLong(out + 8, h2, bp);
        BigEndian.writeLong(out + 16, h3, bp);
        BigEndian.writeLong(out + 24, h4, bp);
        BigEndian.writeLong(out + 32, h5, bp);
        BigEndian.writeLong(out + 40, h6, bp);
        BigEndian.writeLong(out + 48, h7, bp);
        BigEndian.writeLong(out + 56, h8, bp);
        reset();

        return 64;
    }

    @Override
    public void restoreState(final CopyableState that)
    {
        copyIn((DigestSha512) that);
    }

    @Override
    public void reset()
    {
        super.reset();
        // Standard SHA-512 initial hash values, set after super.reset() so every restart begins
        // from them.
        h1 = 0x6a09e667f3bcc908L;
        h2 = 0xbb67ae8584caa73bL;
        h3 = 0x3c6ef372fe94f82bL;
        h4 = 0xa54ff53a5f1d36f1L;
        h5 = 0x510e527fade682d1L;
        h6 = 0x9b05688c2b3e6c1fL;
        h7 = 0x1f83d9abfb41bd6bL;
        h8 = 0x5be0cd19137e2179L;
    }

    public DigestSha512()
    {
    }

    public DigestSha512(final LongDigestBase that)
    {
        super(that);
    }
}
