package android.support.v4.app;

/**
 * Placeholder for the support library's Fragment: Glide 3.7.0's method signatures name it, so
 * the class must exist; nothing here uses it.
 */
public class Fragment {
}
