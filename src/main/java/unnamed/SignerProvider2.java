package unnamed;

public interface SignerProvider2
{
    /**
     * Single-method interface; implementations supply a KeysetProto.
     */
    KeysetProto getSigner();
}
