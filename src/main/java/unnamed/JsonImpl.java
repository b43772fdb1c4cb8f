/*
 * Lets Java code create a kotlinx Json instance from a JsonConfiguration and a SerializersModule
 * by calling the superclass constructor directly.
 */
package unnamed;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.modules.SerializersModule;

/**
 * Adds nothing to Json and only passes the configuration and module through.
 */
public final class JsonImpl extends Json {

    public JsonImpl(JsonConfiguration options, SerializersModule serializersModule) {
        super(options, serializersModule);
    }
}
