/*
 * One-shot OkHttp task that sends one HTTP/2 window-update frame through its connection's writer,
 * and closes the whole connection with PROTOCOL_ERROR if that write fails.
 */
package unnamed;

import java.io.IOException;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Writer;

public final class FlushTask extends Task {
    public final Http2Connection owner;
    public final int position;
    public final long offset;

    public FlushTask(String name, Http2Connection owner, int position, long offset) {
        // The true flag marks the task as cancelable in OkHttp's task queue.
        super(name, true);
        this.owner = owner;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final long runOnce() {
        Http2Connection owner = this.owner;
        try {
            Http2Writer writer = owner.getWriter();
            int position = this.position;
            writer.windowUpdate(position, this.offset);
        } catch (IOException ex) {
            owner.close$okhttp(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, ex);
        }
        // Returning -1 tells the task runner not to schedule this task again.
        return -1L;
    }
}
