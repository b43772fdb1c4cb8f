/*
 * AuthRequest value that wraps one token string; equality, hash and text form all come from that
 * string alone.
 */
package unnamed;

public final class CustomAccessToken implements AuthRequest
{
    public final String token;

    @Override
    public boolean equals(final Object o)
    {
        if(this == o) return true;
        if(!(o instanceof final CustomAccessToken customAccessToken)) return false;
        // A null token makes equals and hashCode throw NullPointerException, because the
        // constructor stores null without checking.
        return token.equals(customAccessToken.token);
    }

    @Override
    public int hashCode()
    {
        return token.hashCode();
    }

    @Override
    public String toString()
    {
        return "CustomAccessToken(token=" + token + ")";
    }

    public CustomAccessToken(final String token)
    {
        this.token = token;
    }
}
