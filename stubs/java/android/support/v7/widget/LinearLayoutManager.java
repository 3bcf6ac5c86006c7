package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's LinearLayoutManager: the orientation that RecyclerView lays
 * its item views out in.
 */
public class LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    final int orientation;

    /**
     * reverseLayout is ignored here, unlike the support library, which lays items out reversed.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
