/*
 * Holds the transaction of a sign-transaction call and gives value-based equality, hashing and a
 * readable toString over that single field. It can be built directly, or by deserialization with a
 * mask of decoded fields.
 */
package unnamed;

@kotlinx.serialization.Serializable
public final class WalletApiEthereumSignTransactionRpcParams {
   public static final WalletApiEthereumSignTransactionRpcParamsCompanion Companion = new WalletApiEthereumSignTransactionRpcParamsCompanion();
   public final EthTransaction transaction;

   /**
    * Bit 0 of seen1 records whether transaction was decoded. For seen1 = 0, 0 & 1 is 0, so
    * throwMissingFieldException reports the gap against the serializer's descriptor; seen1 = 1
    * passes.
    */
   public WalletApiEthereumSignTransactionRpcParams(int seen1, EthTransaction transaction) {
      if (1 != (seen1 & 1)) {
         kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen1, 1, WalletApiEthereumSignTransactionRpcParamsSerializer.Instance.getDescriptor());
         throw null;
      }

      this.transaction = transaction;
   }

   @Override
   public final String toString() {
      return "WalletApiEthereumSignTransactionRpcParams(transaction=" + this.transaction + ")";
   }

   @Override
   public final int hashCode() {
      return this.transaction.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof WalletApiEthereumSignTransactionRpcParams)) {
         return false;
      } else {
         WalletApiEthereumSignTransactionRpcParams other = (WalletApiEthereumSignTransactionRpcParams)o;
         return kotlin.jvm.internal.Intrinsics.areEqual(this.transaction, other.transaction);
      }
   }

   /**
    * Direct construction skips the mask check that the deserialization constructor applies.
    */
   public WalletApiEthereumSignTransactionRpcParams(EthTransaction transaction) {
      this.transaction = transaction;
   }
}
