/*
 * Serializable response carrying a transaction hash, a caip2 value and an optional transactionId;
 * equality compares all three, and hashing counts a null transactionId as 0.
 */
package unnamed;

@kotlinx.serialization.Serializable
public final class SolanaSignAndSendResponse {
  public static final SolanaSignAndSendResponseCompanion Companion = new SolanaSignAndSendResponseCompanion(); 
  
  public final String hash;

  
  public final String caip2;

  
  public final String transactionId;
@Override
  public final boolean equals(Object other) {  
       
    if (this == other) return true;  
         
    if (!(other instanceof SolanaSignAndSendResponse)) return false;  
        var that = (SolanaSignAndSendResponse) other;

   
    if (!kotlin.jvm.internal.Intrinsics.areEqual(hash, that.hash)) return false;
    
    if (!kotlin.jvm.internal.Intrinsics.areEqual(caip2, that.caip2)) return false;
    
    if (!kotlin.jvm.internal.Intrinsics.areEqual(transactionId, that.transactionId)) return false;

    return true;
  }	  

  
  @Override
  public final int hashCode() {  
         
    // hash and caip2 are dereferenced directly, so both are expected non-null; the result is (h*31
    // + c)*31 plus the transactionId hash.
    var result = (hash.hashCode() * 31 + caip2.hashCode()) * 31;
        
    return result + (transactionId == null ? 0 : transactionId.hashCode());
  }	


  @Override
  public final String toString() {  
       
    return "WalletApiSolanaSignAndSendTransactionRpcResponse(hash=" + hash + ", caip2=" + caip2 + ", transactionId=" + transactionId + ")";
  }	

  /**
   * Kotlin serialization constructor, where seen1 is a bitmask of the fields read: 1 for hash, 2
   * for caip2 and 4 for transactionId. Both required bits must be set; e.g. seen1 = 5 gives 5 & 3
   * = 1 and throws the missing-field exception.
   */
  public SolanaSignAndSendResponse(int seen1, String hash,  String caip2,  String transactionId) {
    if ((3 != (seen1 & 3))) {
      kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen1, 3, SolanaSignAndSendResponseSerializer.INSTANCE.getDescriptor());
      throw null;
    }

    this.hash = hash;
    this.caip2 = caip2;
    // Without bit 4 the argument is ignored and transactionId defaults to null.
    if ((seen1 & 4) == 0) {
      this.transactionId = null;
    } else {
      this.transactionId = transactionId;
    }

  }
}
