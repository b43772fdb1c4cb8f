/*
 * Four shared instances, all built with the same argument 29; they are separate objects, so only
 * identity tells them apart.
 */
package unnamed;

public final class ContextLayout extends ErrorReporter {
    public static final ContextLayout primary = new ContextLayout(29);
    public static final ContextLayout secondary = new ContextLayout(29);
    public static final ContextLayout tertiary = new ContextLayout(29);
    public static final ContextLayout quaternary = new ContextLayout(29);

    public ContextLayout(int i) {
        super(i);
    }
}
