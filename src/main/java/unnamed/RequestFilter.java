/*
 * Predicate over an OkHttp request; an implementation returns true when the request matches.
 */
package unnamed;

import okhttp3.Request;

public interface RequestFilter {
	boolean matches(Request req);
}
