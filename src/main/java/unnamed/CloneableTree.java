package unnamed;

public final class CloneableTree extends KeysetTreeBase implements KeysetProvider {
    @Override
    public final KeysetProto getKeyset() {
        return this.keyset;
    }

    /**
     * clone delegates to duplicate(); getKeyset hands out the keyset field itself.
     */
    @Override
    public final Object clone() {
        return duplicate();
    }

    public CloneableTree(KeysetProto keysetProto) {
        super(keysetProto);
    }
}
