/*
 * No-argument function whose work is chosen by kind over the object in $task. The kinds cover
 * evicting a file from a shared cache, returning a list, building end-of-input messages, probing
 * window extensions by reflection, and joining three longs into one BigInteger. Any throwable,
 * checked ones included, leaves invoke unchanged.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.List;

import kotlin.Unit;

public final class TaskRunner extends LambdaBase implements NoArgFunction {
    public final int kind;
    public final Object $task;

    public TaskRunner(int kind, Object task) {
        super(0);
        this.kind = kind;
        this.$task = task;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    File file = (File) this.$task;
                    // The cache is keyed by absolute path and guarded by the registry lock.
                    synchronized (FileCacheRegistry.lock) {
                        FileCacheRegistry.cache.remove(file.getAbsolutePath());
                    }
                    return Unit.INSTANCE;
                case 1:
                    return (List) this.$task;
                case 2:
                    return "Unexpected end of input: yet to parse ".concat(((ParserState) this.$task).describe());
                case 3:
                    return "Unexpected end of input: yet to parse '" + ((ParseToken) this.$task).text + "'";
                case 4:
                    Class<?> loadClass = ((WindowLayoutBridge) this.$task).loader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    Method method = loadClass.getDeclaredMethod("getWindowExtensions", new Class[0]);
                    Class<?> loadClass2 = ((WindowLayoutBridge) this.$task).loader.loadClass("androidx.window.extensions.WindowExtensions");
                    Class<?> returnType = method.getReturnType();
                    int modifiers = method.getModifiers();
                    // True only when getWindowExtensions is public and returns exactly the
                    // WindowExtensions class from the same loader. A missing class or method
                    // throws instead of returning false.
                    return Boolean.valueOf(returnType.equals(loadClass2) && Modifier.isPublic(modifiers));
                default:
                    TripleLong value = (TripleLong) this.$task;
                    // Computes ((high << 32) | middle) << 32 | low; for example, high 1, middle 0
                    // and low 2 give 2^64 + 2. Each part must fit in 32 unsigned bits, since a
                    // negative or wider part overlaps the others in the OR.
                    return BigInteger.valueOf(value.high).shiftLeft(32).or(BigInteger.valueOf(value.middle)).shiftLeft(32)
                            .or(BigInteger.valueOf(value.low));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked reflection exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
