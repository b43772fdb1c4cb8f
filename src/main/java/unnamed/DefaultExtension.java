/*
 * An Extension whose behaviour comes entirely from HeaderMap.
 */
package unnamed;

public final class DefaultExtension extends HeaderMap implements Extension {}
