package unnamed;

import kotlinx.serialization.json.internal.Composer;
import kotlinx.serialization.json.internal.InternalJsonWriter;

public final class ConditionalSink extends Composer {
    public ConditionalSink(InternalJsonWriter codeOutput, boolean raw) {
        super(codeOutput);
        this.raw = raw;
    }

    public final boolean raw;

    @Override
    public final void printQuoted(String value) {
        value.getClass();
        // raw forces quoting: the base class quotes the string; otherwise it goes unquoted straight
        // to the wrapped writer.
        if (this.raw) {
            super.printQuoted(value);
            return;
        }
        this.writer.write(value);
    }
}
