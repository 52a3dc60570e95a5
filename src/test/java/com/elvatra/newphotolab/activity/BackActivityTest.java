/*
 * Tests the exit screen against a local HTTP server that serves files under stubs/appserver and
 * counts app-list requests. It checks four paths: fetching and caching the list, reusing the cache
 * by its age, staying offline, and handling failed or empty answers. It also covers the rating and
 * yes/no dialog that back opens. setUp clears BackActivity's static lists and starts the server.
 * Each test then builds a fresh activity, because the fetch begins during setup. Tests that wait
 * on the fetch poll through await, because its callbacks reach the main looper only when the
 * looper is idled.
 */
package com.elvatra.newphotolab.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.newphotolab.R;
import com.elvatra.newphotolab.prefs.SharedPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    /**
     * Cached list with one entry, used to tell cached content apart from the three apps the server
     * returns.
     */
    private static final String OLD_JSON = "{\"data\":[{\"application_name\":\"Old App\","
            + "\"application_link\":\"market://details?id=old\",\"icon\":\"lab_icon.png\"}]}";
    private HttpServer server;
    /**
     * Counts only requests under /exit_7/, so icon downloads never change it.
     */
    private final AtomicInteger listRequests = new AtomicInteger();
    /**
     * Volatile because the server's handler thread reads these fields while the test thread sets
     * them.
     */
    private volatile int status = 200;
    private volatile boolean emptyBody;
    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        BackActivity.imageUrls.clear();
        BackActivity.appNames.clear();
        BackActivity.appLinks.clear();
        prefs = SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Fixed port; a port already in use makes every test fail in setUp.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // An empty body wins over status; otherwise 200 serves the stub file whose path
            // matches the request, and any other status sends the text "error".
            byte[] body = emptyBody ? new byte[0] : status == 200 ? Files.readAllBytes(Paths.get("stubs/appserver" + path)) : "error".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the response has been sent and closed, so a test must
            // poll for it rather than read it once.
            if (path.startsWith("/exit_7/")) listRequests.incrementAndGet();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port for the next test's setUp.
        server.stop(0);
    }

    /**
     * Runs up to 100 rounds of idling the main looper and sleeping 50 ms, roughly five seconds,
     * then asserts the condition one last time so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Seeds the same preferences the activity writes; for example, hoursAgo 7 moves the timestamp
     * back 7 × 3,600,000 = 25,200,000 ms, which is older than six hours.
     */
    private void cache(String json, int hoursAgo) {
        prefs.setValue("exit_json", json);
        prefs.setValue("time_of_get_app_EXIT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)));
    }

    private static String name(GridView grid, int i) {
        // Each grid cell is a ViewGroup with the icon at index 0 and the name TextView at index 1.
        return ((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString();
    }

    /**
     * True only when the grid holds exactly these names in this order; it holds no more and no
     * fewer.
     */
    private static boolean shows(GridView grid, String... names) {
        if (grid.getChildCount() != names.length) return false;
        for (int i = 0; i < names.length; i++) if (!names[i].equals(name(grid, i))) return false;
        return true;
    }

    @Test
    public void firstOpenFetchesCachesAndShowsAppsThatOpenTheirLinks() throws Exception {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gvAppList);
        await(() -> shows(grid, "Photo Lab", "Quick Notes", "Alarm Clock"));
        // Icons load after the names appear, so a second wait holds until all three ImageViews
        // have a drawable.
        await(() -> {
            for (int i = 0; i < 3; i++)
                if (((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable() == null) return false;
            return true;
        });
        assertTrue(prefs.getValue("exit_json").contains("Quick Notes"));
        assertFalse(prefs.getValue("time_of_get_app_EXIT").isEmpty());
        // Exactly one list request shows that the fetch ran once and was not repeated.
        assertEquals(1, listRequests.get());

        // Clicking position 1 must open that app's own link in an ACTION_VIEW intent.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.quicknotes", view.getDataString());
    }

    @Test
    public void cacheIsUsedWithinSixHoursAndFetchedAgainAfter() throws Exception {
        // A one-hour-old cache is fresh, so the cached entry shows and no request is made.
        cache(OLD_JSON, 1);
        GridView grid = Robolectric.buildActivity(BackActivity.class).setup().get().findViewById(R.id.gvAppList);
        await(() -> shows(grid, "Old App"));
        assertEquals(0, listRequests.get());

        // The counter is not reset between the two activities, so 1 afterwards means the second
        // activity fetched exactly once.
        cache(OLD_JSON, 7);
        GridView fetched = Robolectric.buildActivity(BackActivity.class).setup().get().findViewById(R.id.gvAppList);
        await(() -> shows(fetched, "Photo Lab", "Quick Notes", "Alarm Clock"));
        assertEquals(1, listRequests.get());
    }

    @Test
    public void offlineWithStaleCacheShowsTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the device counts as offline, so even a seven-hour-old cache is
        // shown and nothing is fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cache(OLD_JSON, 7);
        GridView grid = Robolectric.buildActivity(BackActivity.class).setup().get().findViewById(R.id.gvAppList);
        await(() -> shows(grid, "Old App"));
        assertEquals(0, listRequests.get());
    }

    @Test
    public void serverErrorCachesNothingAndLeavesGridEmpty() throws Exception {
        status = 500;
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        await(() -> listRequests.get() == 1);
        // The extra sleep and idle let any late response callback run before the assertions, so
        // nothing written late is missed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is cached on error, and both keys still read as empty strings.
        assertEquals("", prefs.getValue("exit_json"));
        assertEquals("", prefs.getValue("time_of_get_app_EXIT"));
        assertNull(((GridView) activity.findViewById(R.id.gvAppList)).getAdapter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptySuccessfulAnswerIsFetchedOnce() throws Exception {
        // A 200 answer with a zero-length body; the check after the pause makes sure the activity
        // does not request again.
        emptyBody = true;
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        await(() -> listRequests.get() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listRequests.get());
        assertNull(((GridView) activity.findViewById(R.id.gvAppList)).getAdapter());
    }

    private static Dialog openDialog(BackActivity activity) {
        // Back shows the rating dialog instead of leaving; idling lets the dialog appear.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tap(View view, float x) {
        // Coordinates are relative to the view; a down and an up at the same point make a tap at
        // height 10.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void ratingFiveOpensStorePageAndTwoThanks() {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        View rating = openDialog(activity).findViewById(R.id.smile_rating);
        // The rating view must already be laid out, or the tap positions computed from its width
        // would all be 0.
        int width = rating.getWidth();
        assertTrue(width > 0);

        // A tap at 90% of the width is taken as the top rating and must open this app's store
        // page.
        tap(rating, width * 0.9f);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elvatra.newphotolab", store.getDataString());

        // A tap at 30% of the width only shows the thank-you toast and starts no activity.
        tap(rating, width * 0.3f);
        assertEquals("Thank you for given Review", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noReturnsToMainAndYesFinishes() {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        openDialog(activity).findViewById(R.id.btn_no).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first is already finishing after No.
        BackActivity other = Robolectric.buildActivity(BackActivity.class).setup().get();
        openDialog(other).findViewById(R.id.btn_yes).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
