/*
 * Abstract random-access list backed by a double array; subclasses supply growth and appending.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class DoubleList extends ListBase implements RandomAccess
{
    public double[] values;

    public abstract void grow(int minCapacity);

    public abstract void append(double element);
}
