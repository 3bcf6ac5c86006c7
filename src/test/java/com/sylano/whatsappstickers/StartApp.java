/*
 * Shows the app's start screen in two forms: print walks the visible view tree as a text outline,
 * and the decor view is drawn into a bitmap and saved as a PNG. start() first waits for the
 * app-list task through Fetches, then polls iconsLoaded until Glide has filled every row's icon or
 * the wait runs out.
 */
package com.sylano.whatsappstickers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric (README: start): builds MainActivity through its real
 * lifecycle, waits for the app-list fetch, prints the screen's texts and writes it to
 * target/screen.png. Not a test: the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Created before the activity, so its executor already runs the fetch task when onCreate
        // starts it.
        Fetches fetches = new Fetches();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fetches.await();
        ViewGroup list = activity.findViewById(R.id.recycleApp);
        // Up to 100 rounds of 50 ms, about 5 seconds; each idle() runs the icon results Glide has
        // posted to the main thread. A list with no rows passes at once.
        for (int i = 0; i < 100 && !iconsLoaded(list); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static boolean iconsLoaded(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.appIcon)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView || view instanceof ImageView || view.getId() == R.id.recycleApp) {
            CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            System.out.println(indent + view.getClass().getSimpleName() + (label == null ? "" : ": " + label));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only children of the list get two more spaces, so each app row prints indented
                // under it.
                print(((ViewGroup) view).getChildAt(i), view.getId() == R.id.recycleApp ? indent + "  " : indent);
            }
        }
    }
}
