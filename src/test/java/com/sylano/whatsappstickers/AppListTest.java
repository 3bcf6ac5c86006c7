/*
 * Serves a fixed app-list JSON from a local HTTP server at the address named by share_app_url,
 * starts MainActivity against it, and checks the rows, icon clicks and offline notice. Each test
 * sets body (and cut) before start(), which builds a new activity and blocks until the background
 * fetch and what it posted to the main thread have run. The handler counts requests in fetches, so
 * a test can tell a skipped fetch from a failed one.
 */
package com.sylano.whatsappstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private static final String LIST = "{\"app_list\":["
            + "{\"app_name\":\"Sticker Maker\",\"app_image\":\"http://localhost/a.png\",\"app_link\":\"market://details?id=a.b\"},"
            + "{\"app_name\":\"Collage\",\"app_image\":\"http://localhost/b.png\",\"app_link\":\"market://details?id=c.d\"}]}";

    /**
     * Atomic because the server's handler thread increments it while the test thread reads it.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private HttpServer server;
    private String body;
    private int cut;
    private Fetches tasks;

    @Before
    public void serve() throws Exception {
        // Made before any activity starts, so the fetch task runs on its executor and await() can
        // wait for it.
        tasks = new Fetches();
        Uri address = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.share_app_url));
        // The URL must carry an explicit port: Uri.getPort gives -1 otherwise, and
        // InetSocketAddress rejects that.
        server = HttpServer.create(new InetSocketAddress("localhost", address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            fetches.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With cut at 1, the declared length is one byte more than is written, so the app
            // reads a body that ends early; for {"apps":[]} that is 11 bytes sent against 12
            // promised.
            exchange.sendResponseHeaders(200, bytes.length + cut);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tasks.await();
        return activity;
    }

    private static ViewGroup rows(MainActivity activity) {
        return activity.findViewById(R.id.recycleApp);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsARowPerAppWithLongNamesCut() throws Exception {
        body = LIST;
        ViewGroup rows = rows(start());
        // Rows are the list's direct children, one per entry, because this project's RecyclerView
        // adds each bound item view straight to itself.
        assertEquals(2, rows.getChildCount());
        // "Sticker Maker" has 13 characters, and the app is expected to keep the first 10 and add
        // "..."; "Collage", at 7, stays whole.
        assertEquals("Sticker Ma...", text(rows.getChildAt(0), R.id.txtAppName));
        assertEquals("market://details?id=a.b", text(rows.getChildAt(0), R.id.txtLink));
        assertEquals("Collage", text(rows.getChildAt(1), R.id.txtAppName));
        // Glide keeps its request in the target view's tag, so a Request here shows that an icon
        // load was started for the row, without waiting for the picture.
        assertTrue(rows.getChildAt(1).findViewById(R.id.appIcon).getTag() instanceof Request);
    }

    @Test
    public void tappingAnIconOpensThatApp() throws Exception {
        body = LIST;
        MainActivity activity = start();
        rows(activity).getChildAt(1).findViewById(R.id.appIcon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=c.d", intent.getDataString());
    }

    @Test
    public void offlineShowsTheNoticeAndFetchesNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoInternet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.AdViewBottom).getVisibility());
        // Zero requests shows that the offline path never reaches the server.
        assertEquals(0, fetches.get());
    }

    @Test
    public void aBadBodyOrNoServerGivesNoRows() throws Exception {
        // The first is not JSON at all; the second is valid JSON without the app_list key.
        for (String bad : new String[] {"<html>not json</html>", "{\"apps\":[]}"}) {
            body = bad;
            assertEquals(0, rows(start()).getChildCount());
        }
        cut = 1;
        assertEquals(0, rows(start()).getChildCount());
        // Three requests (one per bad body and one for the short read), so each empty list came
        // from a response the app could not use, not from a skipped fetch.
        assertEquals(3, fetches.get());
        server.stop(0);
        // With the server stopped, the connection itself fails, and still no rows appear.
        assertEquals(0, rows(start()).getChildCount());
    }
}
