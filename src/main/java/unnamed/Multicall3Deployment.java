/*
 * Value pair of a deployment address and the block it was created in. Equality and hashing cover
 * both fields, so the same address at another block is a different value.
 */
package unnamed;

public final class Multicall3Deployment {
    public final String address;
    public final int blockCreated;

    public Multicall3Deployment(String address, int blockCreated) {
        this.address = address;
        this.blockCreated = blockCreated;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Multicall3Deployment) && this.address.equals(((Multicall3Deployment) obj).address) && this.blockCreated == ((Multicall3Deployment) obj).blockCreated;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: an address hash h and block 5 give h * 31 + 5.
        return (this.address.hashCode() * 31) + Integer.hashCode(this.blockCreated);
    }

    @Override
    public final String toString() {
        return "Multicall3(address=" + this.address + ", blockCreated=" + this.blockCreated + ")";
    }
}
