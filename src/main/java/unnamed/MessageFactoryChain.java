/*
 * MessageFactory that asks a list of other factories in order and hands each request to the first
 * one that supports the type.
 */
package unnamed;

public final class MessageFactoryChain implements MessageFactory
{
    public MessageFactory[] factories;

    public MessageFactoryChain(final MessageFactory... factories)
    {
        this.factories = factories;
    }

    @Override
    public final MessageSchema create(final Class messageType)
    {
        // Read once into a local, so the loop works on one array even if the public field is
        // reassigned meanwhile.
        final MessageFactory[] factories = this.factories;

        int i = 0;
        final int length = factories.length;

        while(i < length)
        {
            final MessageFactory factory = factories[i];

            // Order decides precedence: an earlier factory that supports the type wins over any
            // later one.
            if(factory.isSupported(messageType)) return factory.create(messageType);

            ++i;
        }

        // An empty array also ends here, since no factory is ever asked.
        throw new UnsupportedOperationException(
                "No factory is available for message type: ".concat(messageType.getName()));
    }

    @Override
    public final boolean isSupported(final Class messageType)
    {
        final MessageFactory[] factories = this.factories;
        final int length = factories.length;

        for(int i = 0; i < length; ++i)
        {
            if(factories[i].isSupported(messageType)) return true;
        }

        // Returns true at the first factory that accepts; an empty chain supports nothing.
        return false;
    }
}
