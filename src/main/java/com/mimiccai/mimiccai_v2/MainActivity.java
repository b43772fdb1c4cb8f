/*
 * Holds a process-wide int in a static field that the plugin reads; the activity itself adds no
 * behavior.
 */
package com.mimiccai.mimiccai_v2;

import android.app.Activity;

/**
 * The host app's launcher activity. The plugin only reads its shared state value.
 */
public class MainActivity extends Activity {
    public static int sharedState;
}
