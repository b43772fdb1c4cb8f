/*
 * Three provider getters, each left for implementers to supply.
 */
package androidx.webkit.internal;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Stand-in for androidx.webkit's internal WebViewProviderFactory (androidx.webkit is not served on
 * Maven Central): the members the fragments implement.
 */
public interface WebViewProviderFactory {
    StaticsBoundaryInterface getStatics();

    String[] getWebViewFeatures();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
}
