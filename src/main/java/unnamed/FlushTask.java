package unnamed;

import java.io.IOException;

/**
 * Task that flushes the owner's writer at a fixed offset and position.
 */
public final class FlushTask extends BaseTask {
    public final FlushOwner owner;
    public final int position;
    public final long offset;

    public FlushTask(String name, FlushOwner owner, int position, long offset) {
        this.owner = owner;
        this.position = position;
        this.offset = offset;
        super(name, true);
    }

    /**
     * An IOException goes to the owner as a report instead of propagating; the result is -1 either
     * way.
     */
    @Override
    public final long execute() {
        FlushOwner owner = this.owner;
        try {
            RecordWriter writer = owner.writer;
            int position = this.position;
            writer.flushAt(this.offset, position);
        } catch (IOException ex) {
            owner.reportError(2, 2, ex);
        }
        return -1L;
    }
}
