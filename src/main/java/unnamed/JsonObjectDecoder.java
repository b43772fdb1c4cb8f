/*
 * Decodes a JsonObject as a map by walking it as an alternating run of keys and values: position
 * 2i yields key i as a string primitive and position 2i+1 the value stored under it.
 */
package unnamed;

import java.util.List;
import kotlin.collections.MapsKt;
import kotlinx.serialization.json.Json;

public final class JsonObjectDecoder extends AbstractJsonDecoder {
    public int index;
    public final List keys;
    public final JsonObject objectNode;
    public final int size;

    public JsonObjectDecoder(Json json, JsonObject jsonObject) {
        super(json, jsonObject, null, null, 12, null);
        json.getClass();
        this.objectNode = jsonObject;
        this.keys = JobUtils.compatGetUsage(jsonObject.j.keySet());
        // Two positions per key: three keys give positions 0 to 5.
        this.size = this.keys.size() * 2;
        // Starts at -1 so the first decodeElementIndex call returns 0.
        this.index = -1;
    }

    @Override
    public final void endStructure(SerialDescriptor serialDescriptor) {
        serialDescriptor.getClass();
    }

    @Override
    public final JsonElement currentElement() {
        return this.objectNode;
    }

    @Override
    public final JsonObject currentObject() {
        return this.objectNode;
    }

    @Override
    public final int decodeElementIndex(SerialDescriptor serialDescriptor) {
        serialDescriptor.getClass();
        int index = this.index;
        // Returns -1, the end-of-structure signal, once position size-1 has been handed out; an
        // empty object ends on the first call.
        if (index < this.size - 1) {
            int nextIndex = index + 1;
            this.index = nextIndex;
            return nextIndex;
        }
        return -1;
    }

    // Even positions decode a key, odd positions decode the value stored under it
    @Override
    public final JsonElement decodeTaggedElement(String tag) {
        tag.getClass();
        return this.index % 2 == 0 ? JsonPrimitives.fromString(tag) : (JsonElement) MapsKt.getValue(this.objectNode, tag);
    }

    @Override
    public final String getTag(SerialDescriptor serialDescriptor, int index) {
        serialDescriptor.getClass();
        // Both positions of a pair map to one key: positions 4 and 5 both give key 2.
        return (String) this.keys.get(index / 2);
    }
}
