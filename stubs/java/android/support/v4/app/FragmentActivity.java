package android.support.v4.app;

import android.app.Activity;

/**
 * Placeholder for the support library's FragmentActivity: Glide 3.7.0's method signatures name
 * it, so the class must exist; no activity here extends it.
 */
public class FragmentActivity extends Activity {
}
