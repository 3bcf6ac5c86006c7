package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: a plain
 * Activity. It does not extend the FragmentActivity placeholder, so Glide keeps to its framework
 * fragment path.
 */
public class AppCompatActivity extends Activity {
}
