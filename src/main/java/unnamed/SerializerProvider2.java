package unnamed;

public final class SerializerProvider2 {
   /**
    * Returns the shared SerializerHolder.INSTANCE rather than building a new serializer.
    */
   public final ModelSerializer serializer() {
       return SerializerHolder.INSTANCE;
    }
}
