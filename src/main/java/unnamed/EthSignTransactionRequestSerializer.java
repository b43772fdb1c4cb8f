/*
 * Converts EthSignTransactionRequest values to and from a structure whose only element, params,
 * goes through WalletApiEthereumSignTransactionRpcParamsSerializer. deserialize reads element
 * indices until -1, then builds the request from a seen mask and the decoded params. serialize
 * writes value.params as element 0 and closes the structure.
 */
package unnamed;

public final class EthSignTransactionRequestSerializer implements StructSerializer {
   public static final EthSignTransactionRequestSerializer Instance = new EthSignTransactionRequestSerializer();
   private static final TypeDescriptor descriptor;

   static {
      // One element at index 0, the only index deserialize accepts besides the end marker -1.
      GeneratedSerialDescriptor generated = new GeneratedSerialDescriptor("eth_signTransaction", Instance, 1);
      generated.addElement("params", false);
      generated.pushClassAnnotation(new ClassAnnotation(1));
      descriptor = generated;
   }

   @Override
   public final TypeDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final ElementSerializer[] childSerializers() {
      return new ElementSerializer[]{WalletApiEthereumSignTransactionRpcParamsSerializer.Instance};
   }

   @Override
   public final ElementSerializer[] typeParamsSerializers() {
      return SerializerHelpers.EMPTY_SERIALIZERS;
   }

   @Override
   public final Object deserialize(ValueDecoder decoder) {
      TypeDescriptor desc = EthSignTransactionRequestSerializer.descriptor;
      StructDecoder composite = decoder.beginStructure(desc);
      boolean reading = true;
      // Stays 0 unless params is read. An empty structure ends at -1 with seen 0 and params null,
      // which the EthSignTransactionRequest constructor receives as they are.
      int seen = 0;
      WalletApiEthereumSignTransactionRpcParams params = null;

      while (reading) {
         int idx = composite.decodeElementIndex(desc);
         switch(idx) {
         case -1:
            reading = false;
            break;
         case 0:
            // The earlier params is passed as the old value, so a duplicate params element is
            // decoded with it available.
            params = (WalletApiEthereumSignTransactionRpcParams) composite.decodeSerializableElement(desc, 0, WalletApiEthereumSignTransactionRpcParamsSerializer.Instance, params);
            seen = 1;
            break;
         default:
            // Indices other than 0 and -1 are handed to throwUnknownIndex.
            CoroutineErrors.throwUnknownIndex(idx);
            return null;
         }
      }

      composite.endStructure(desc);
      return new EthSignTransactionRequest(seen, params);
   }

   @Override
   public final void serialize(ValueEncoder encoder, Object o) {
      EthSignTransactionRequest value = (EthSignTransactionRequest)o;
      TypeDescriptor desc = EthSignTransactionRequestSerializer.descriptor;
      StructEncoder composite = encoder.beginStructure(desc);
      // params is written without a check, so every request serializes with exactly this one
      // element.
      composite.encodeSerializableElement(desc, 0, WalletApiEthereumSignTransactionRpcParamsSerializer.Instance, value.params);
      composite.endStructure(desc);
   }
}
