package org.chromium.support_lib_boundary;

/**
 * Stand-in for the androidx.webkit boundary interface StaticsBoundaryInterface (shipped inside the
 * WebView provider, not served on Maven Central). No member is called.
 */
public interface StaticsBoundaryInterface {
}
