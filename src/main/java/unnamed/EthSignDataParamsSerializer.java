/*
 * Converts EthSignDataRequest values to and from a structure with one element, data, whose value
 * goes through EthSignDataSerializer. The descriptor is built once in the static block and shared
 * by getDescriptor, deserialize and serialize.
 */
package unnamed;

public final class EthSignDataParamsSerializer implements StructSerializer {
   public static final EthSignDataParamsSerializer Instance = new EthSignDataParamsSerializer();
   private static final TypeDescriptor descriptor;

   static {
      // The single element declared here is the index 0 that deserialize and serialize both use.
      GeneratedSerialDescriptor generated = new GeneratedSerialDescriptor("eth_signTransaction", Instance, 1);
      generated.addElement("data", false);
      generated.pushClassAnnotation(new ClassAnnotation(2));
      descriptor = generated;
   }

   @Override
   public final TypeDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final ElementSerializer[] childSerializers() {
      return new ElementSerializer[]{EthSignDataSerializer.Instance};
   }

   @Override
   public final ElementSerializer[] typeParamsSerializers() {
      return SerializerHelpers.EMPTY_SERIALIZERS;
   }

   @Override
   public final Object deserialize(ValueDecoder decoder) {
      TypeDescriptor desc = EthSignDataParamsSerializer.descriptor;
      StructDecoder composite = decoder.beginStructure(desc);
      boolean reading = true;
      // Bit mask of decoded elements: bit 0 is set once data is read. An input without data leaves
      // it 0 and params null, and both reach the EthSignDataRequest constructor.
      int seen = 0;
      EthSignDataParams params = null;

      while (reading) {
         int idx = composite.decodeElementIndex(desc);
         switch(idx) {
         case -1:
            reading = false;
            break;
         case 0:
            // The previous value is passed in, so a repeated data element is decoded with the
            // earlier result at hand.
            params = (EthSignDataParams) composite.decodeSerializableElement(desc, 0, EthSignDataSerializer.Instance, params);
            seen = 1;
            break;
         default:
            // Any index other than -1 or 0 goes to throwUnknownIndex.
            CoroutineErrors.throwUnknownIndex(idx);
            return null;
         }
      }

      composite.endStructure(desc);
      return new EthSignDataRequest(seen, params);
   }

   @Override
   public final void serialize(ValueEncoder encoder, Object o) {
      EthSignDataRequest value = (EthSignDataRequest)o;
      TypeDescriptor desc = EthSignDataParamsSerializer.descriptor;
      StructEncoder composite = encoder.beginStructure(desc);
      composite.encodeSerializableElement(desc, 0, EthSignDataSerializer.Instance, value.data);
      composite.endStructure(desc);
   }
}
