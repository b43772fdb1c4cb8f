package unnamed;

import java.util.List;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialKind;

/**
 * Describes the structure of a serializable type and of its elements.
 */
public interface TypeDescriptor extends SerialDescriptor
{
    String getSerialName();

    SerialKind getKind();

    /**
     * Per-element methods below take an index; the three-element serializer here uses 0, 1 and 2.
     */
    int getElementsCount();

    /**
     * Returns the index of the element with the given name.
     */
    int getElementIndex(final String name);

    String getElementName(final int index);

    TypeDescriptor getElementDescriptor(final int index);

    List getElementAnnotations(final int index);

    boolean isElementOptional(final int index);

    boolean isNullable();

    List getAnnotations();

    boolean isInline();
}
