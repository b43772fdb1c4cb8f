package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/**
 * Stand-in for the androidx.webkit boundary interface WebViewProviderFactoryBoundaryInterface
 * (shipped inside the WebView provider, not served on Maven Central): the provider's statics, its
 * supported features and its converter, as invocation handlers to wrap.
 */
public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler getStatics();

    String[] getSupportedFeatures();

    InvocationHandler getWebkitToCompatConverter();
}
