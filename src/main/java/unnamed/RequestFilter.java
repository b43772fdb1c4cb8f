package unnamed;

public interface RequestFilter {
	/**
	 * Implementations return true when req passes this filter.
	 */
	boolean matches(Request req);
}
