package unnamed;

public final class ConditionalSink extends IndentingWriterBase {
    public ConditionalSink(LabeledKdf codeOutput, boolean raw) {
        super(codeOutput);
        this.raw = raw;
    }

    public final boolean raw;

    @Override
    public final void write(String s) {
        s.getClass();
        // Raw output goes through the base class; other output goes straight to the wrapped
        // writer.
        if (this.raw) {
            super.write(s);
            return;
        }
        ((LabeledKdf) this.writer).write(s);
    }
}
