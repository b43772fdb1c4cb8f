package org.chromium.support_lib_boundary;

/**
 * Stand-in for the androidx.webkit boundary interface WebkitToCompatConverterBoundaryInterface
 * (shipped inside the WebView provider, not served on Maven Central). No member is called.
 */
public interface WebkitToCompatConverterBoundaryInterface {
}
