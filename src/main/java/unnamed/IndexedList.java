/*
 * Raw List marked RandomAccess that adds a copy-with-capacity method.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface IndexedList extends List, RandomAccess {
    IndexedList mutableCopyWithCapacity(int capacity);
}
