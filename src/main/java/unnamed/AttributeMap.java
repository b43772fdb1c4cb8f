/*
 * ServiceInstance subtype that carries one mutable, insertion-ordered map of attributes.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class AttributeMap extends ServiceInstance
{
    public final LinkedHashMap attributes = new LinkedHashMap<>();
}
