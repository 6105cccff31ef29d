/*
 * Checks the bookmark and notification screens against the local game server while the male user
 * "1" is logged in. The bookmark test deletes rows until the list is empty and checks both the
 * screen and the removal forms sent to the server. One test uses a server of its own that always
 * replies with an empty list. The notification tests cover the rows with and without a picture,
 * the reset of the badge, pull-to-refresh, and the offline snackbar with its retry.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;
import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.config.Constants;
import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkNotificationTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.loginAs("1", "Adam", "1", "2");
    }

    /**
     * Waits until the RecyclerView has laid out exactly count rows, and fails after ten seconds
     * otherwise.
     */
    private static RecyclerView shownRows(android.app.Activity activity, int count) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> rows.getChildCount() == count);
        return rows;
    }

    private static String rowText(RecyclerView rows, int index, int id) {
        // Rows are read by child index, which follows screen order while every row fits on screen.
        return ((android.widget.TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    private static boolean shown(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bookmarksListFromTheDrawerDeleteDownToEmptyAndPlay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bookmark).performClick();
        // The intent MainActivity started is reused, so the list opens as the drawer item opens
        // it.
        BookmarkList list = Robolectric.buildActivity(BookmarkList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = shownRows(list, 2);
        assertEquals("1", AppTestSupport.posted("get_bookmark").get("user_id"));
        assertEquals("Which is the largest ocean on Earth?", rowText(rows, 0, R.id.tvQuestion));
        assertEquals("Pacific", rowText(rows, 0, R.id.tvAnswer));
        assertEquals("2.", rowText(rows, 1, R.id.tvIndex));
        assertTrue(shown(list, R.id.btnPlay));

        list.findViewById(R.id.btnPlay).performClick();
        assertEquals(BookmarkPlay.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Deleting a row must clear its "question_" plus id flag, for example "question_301" for
        // question 301.
        PrefsHelper.setBoolean(list, "question_301", true);
        rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // The row goes away at once, before any reply: the rest is renumbered from "1.", and the
        // list held in the static BookmarkList.bookmarks shrinks with it.
        assertEquals(1, rows.getChildCount());
        assertEquals("1.", rowText(rows, 0, R.id.tvIndex));
        assertEquals("Rose", rowText(rows, 0, R.id.tvAnswer));
        assertEquals(1, BookmarkList.bookmarks.size());
        assertFalse(PrefsHelper.getBoolean("question_301", list));
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("set_bookmark") != null);
        Map<String, String> removed = AppTestSupport.posted("set_bookmark");
        // The removal is posted with status "0" for question "301" by user "1".
        assertEquals("0", removed.get("status"));
        assertEquals("301", removed.get("question_id"));
        assertEquals("1", removed.get("user_id"));

        rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        assertEquals(0, rows.getChildCount());
        // Once the last row is gone, the empty message shows and Play is hidden.
        assertTrue(shown(list, R.id.emptyMsg));
        assertFalse(shown(list, R.id.btnPlay));

        // Both removals reached the server: the list opens empty next time.
        AppTestSupport.idleUntil(() -> GameServer.requests().stream().filter(r -> "1".equals(r.get("set_bookmark"))).count() == 2);
        // Built with no intent, a fresh list loads from the server again.
        BookmarkList again = Robolectric.buildActivity(BookmarkList.class).setup().get();
        AppTestSupport.idleUntil(() -> shown(again, R.id.emptyMsg));
        assertFalse(shown(again, R.id.btnPlay));
        assertFalse(shown(again, R.id.progressBar));
    }

    /** A server that answers an empty list without an error flag (notes §8: always-true length check). */
    @Test
    public void emptyBookmarkListShowsTheEmptyMessage() throws Exception {
        // Port 0 picks a free port, and every path gets the same reply: no error flag and an empty
        // data array.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"error\":false,\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // Replaces the address startServer set in setUp; the next test's startServer sets its
            // own.
            Constants.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            BookmarkList list = Robolectric.buildActivity(BookmarkList.class).setup().get();
            AppTestSupport.idleUntil(() -> shown(list, R.id.emptyMsg));
            assertFalse(shown(list, R.id.btnPlay));
            assertFalse(shown(list, R.id.progressBar));
        } finally {
            // stop(0) closes the server without waiting for exchanges to finish.
            server.stop(0);
        }
    }

    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        // A drag at x=100 from y=10 down to y=600 over 200 ms, with no move events between; the
        // test counts on it to start a refresh.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static long notificationLoads() {
        // Counts every notification load in this test, so refreshes show up as a higher count.
        return GameServer.requests().stream().filter(r -> "1".equals(r.get("get_notifications"))).count();
    }

    @Test
    public void notificationsLoadWithPicturesRefreshAndResetTheBadge() {
        // A badge of 3 before opening the list shows that the reset really happens.
        PrefsHelper.setNotificationBadge(3, AppTestSupport.context());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_noti).performClick();
        NotificationList notifications = Robolectric.buildActivity(NotificationList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Read with a default of -1, so a missing key fails instead of passing as 0.
        assertEquals(0, AppTestSupport.context().getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(PrefsHelper.NOTIFICATION_BADGE, -1));
        RecyclerView rows = shownRows(notifications, 2);
        assertEquals("W", rowText(rows, 0, R.id.tvPre));
        assertEquals("Welcome!", rowText(rows, 0, R.id.tvTitle));
        assertEquals("Welcome to the couple game. Link your partner from your profile.", rowText(rows, 0, R.id.tvDes));
        // The first row has no picture, so its image is GONE, while the second row shows one.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.img).getVisibility());
        assertEquals("New questions", rowText(rows, 1, R.id.tvTitle));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.img).getVisibility());
        assertFalse(shown(notifications, R.id.progressBar));

        SwipeRefreshLayout swipe = notifications.findViewById(R.id.swipeLayout);
        pullDown(swipe);
        // A second load with the spinner hidden shows that the pull went back to the server.
        AppTestSupport.idleUntil(() -> notificationLoads() == 2 && !shown(notifications, R.id.progressBar));
        assertEquals(2, shownRows(notifications, 2).getChildCount());
        assertTrue(AppTestSupport.shownTexts(swipe).contains("New questions"));
    }

    @Test
    public void notificationsOfflineShowTheRetryMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) AppTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the retry.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen treat the phone as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NotificationList notifications = Robolectric.buildActivity(NotificationList.class).setup().get();
        View content = notifications.findViewById(android.R.id.content);
        assertTrue(AppTestSupport.shownTexts(content).contains(notifications.getString(R.string.msg_no_internet)));
        // Offline, nothing is posted and no spinner is left showing.
        assertEquals(0, notificationLoads());
        assertFalse(shown(notifications, R.id.progressBar));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry loads the list once the network is back, and the snackbar and its action go away.
        notifications.findViewById(R.id.snackbar_action).performClick();
        assertEquals(2, shownRows(notifications, 2).getChildCount());
        assertNull(notifications.findViewById(R.id.snackbar_action));
    }
}
