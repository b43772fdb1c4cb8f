/*
 * Hides where a KeysetProto comes from, so callers only ask for it.
 */
package unnamed;

public interface KeysetProvider
{
    /**
     * Single-method interface; implementations supply a KeysetProto.
     */
    KeysetProto getKeyset();
}
