package unnamed;

public final class CloneableTree extends KeysetTreeBase implements SignerProvider2 {
    @Override
    public final KeysetProto getSigner() {
        return this.keyset;
    }

    /**
     * clone delegates to duplicate(); getSigner hands out the keyset field itself.
     */
    @Override
    public final Object clone() {
        return duplicate();
    }

    public CloneableTree(KeysetProto keysetProto) {
        super(keysetProto);
    }
}
