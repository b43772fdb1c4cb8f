/*
 * Runs one OAuth round trip in an activity. The first intent carrying the url extra opens that
 * page in a browser, and a later intent whose data is the redirect goes to OAuthFlow.deliver.
 * Returning to the activity without that redirect reports cancellation. browserOpened prevents a
 * second launch, C prevents a cancellation after a result, and firstResume skips the resume that
 * follows creation.
 */
package io.privy.sdk.oAuth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;

import unnamed.OAuthFlow;
import unnamed.SdkError;

/**
 * The OAuth round trip's activity: opened with the provider's authorize URL, it shows that page in
 * the browser; the provider's redirect back to the app's URL scheme reaches it with the code, which
 * it hands to the waiting sign-in. Coming back to it without a redirect means the user closed the
 * browser.
 */
public class PrivyRedirectActivity extends Activity {
    public static final String EXTRA_URL = "url";

    /** Whether the OAuth result has been handed on. */
    public boolean C;
    private boolean browserOpened;
    /**
     * True until the first onResume; that resume follows onCreate and does not mean the user came
     * back from the browser.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else if (browserOpened && !C && !isFinishing()) {
            Log.d("PrivyRedirectActivity", "Chrome tab closed by user without completing OAuth");
            l(ResultKt.createFailure(new SdkError("OAuth flow cancelled by user", null)));
        }
    }

    private void handle(Intent intent) {
        Uri redirect = intent.getData();
        String url = intent.getStringExtra(EXTRA_URL);
        if (redirect != null) {
            l(redirect);
        } else if (url != null && !browserOpened) {
            browserOpened = true;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Hands the redirect, or a failure made by ResultKt.createFailure, to the waiting flow. */
    public void l(Object result) {
        // C is set first so a later onResume reports no cancellation, and finish ends the activity
        // once the flow has its single result.
        C = true;
        if (result instanceof Result.Failure) {
            OAuthFlow.deliver(null, ((Result.Failure) result).exception);
        } else {
            OAuthFlow.deliver((Uri) result, null);
        }
        finish();
    }
}
