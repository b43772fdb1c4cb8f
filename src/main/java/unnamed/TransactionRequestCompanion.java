/*
 * Gives access to the TransactionRequestSerializer; every call returns the same INSTANCE.
 */
package unnamed;

public final class TransactionRequestCompanion {
	public final Serializer serializer() {
		return TransactionRequestSerializer.INSTANCE;
	}
}
