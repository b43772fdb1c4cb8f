/*
 * Restricts Java deserialization to a fixed set of class names: each class descriptor read from
 * the stream is checked by name before the normal lookup runs, so only these lists and strings can
 * be rebuilt.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class AllowlistObjectInputStream extends ObjectInputStream {
    // Only the listed classes may be deserialized.
    @Override
    public final Class<?> resolveClass(ObjectStreamClass objectStreamClass) throws IOException, ClassNotFoundException {
        String name;
        Set allowed = SetsKt.setOf(new String[]{"java.util.Arrays$ArrayList", "java.util.ArrayList", "java.lang.String", "[Ljava.lang.String;"});
        if (objectStreamClass != null) {
            name = objectStreamClass.getName();
        } else {
            name = null;
        }
        // A name outside the set, such as java.util.HashMap, fails with ClassNotFoundException
        // carrying that name; a null name skips the check.
        if (name != null && !allowed.contains(name)) {
            throw new ClassNotFoundException(objectStreamClass.getName());
        }
        return super.resolveClass(objectStreamClass);
    }

    public AllowlistObjectInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }
}
