/*
 * A ConnectException that stores an underlying IOException in a public field, which getCause
 * returns instead of the inherited cause.
 */
package unnamed;

import java.io.IOException;
import java.net.ConnectException;

public final class ConnectionFailure extends ConnectException {
    public final IOException cause;

    public ConnectionFailure(String message, IOException cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
