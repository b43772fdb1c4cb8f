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
        this.size = this.keys.size() * 2;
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
        int i = this.index;
        if (i < this.size - 1) {
            int i2 = i + 1;
            this.index = i2;
            return i2;
        }
        return -1;
    }

    // Even positions decode a key, odd positions decode the value stored under it
    @Override
    public final JsonElement decodeTaggedElement(String str) {
        str.getClass();
        return this.index % 2 == 0 ? JsonPrimitives.fromString(str) : (JsonElement) MapsKt.getValue(this.objectNode, str);
    }

    @Override
    public final String getTag(SerialDescriptor serialDescriptor, int i) {
        serialDescriptor.getClass();
        return (String) this.keys.get(i / 2);
    }
}
