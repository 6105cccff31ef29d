/*
 * Tests the screens that ProfileActivity opens: statistics, the global leaderboard with paging,
 * and invite-a-friend. setUp starts the test server, saves a logged-in user's prefs and builds the
 * profile. Each test calls one profile handler and then follows the intent it started through
 * opened. The leaderboard test adds players by posting straight to the server over HTTP, as
 * another phone would. It counts leaderboard requests in GameServer.requests() to show when
 * scrolling fetches a page and when it does not.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.config.Constants;
import gameserver.GameServer;

/** The screens the profile opens: statistics, leaderboard, invite a friend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private ProfileActivity profile;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Positional user data for user id 1 with partner 2; the last value is what the invite
        // screen shows as the refer code.
        PrefsHelper.saveUserData(AppTestSupport.context(), "1", "Adam", "adam@example.com", "1", "", "2", "adam");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** Follows the screen that the profile's handler started. */
    private <T extends android.app.Activity> T opened(Class<T> type) {
        // Consumes the next started intent and checks its target class before building that
        // activity from it.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void statisticsShowRankScoreCoinsAndTotals() {
        profile.UserStatistics(null);
        UserStatistics stats = opened(UserStatistics.class);
        // Waits until both fields are non-empty, and only then reads any of the statistics.
        AppTestSupport.idleUntil(() -> AppTestSupport.text(stats, R.id.tvInCorrectP).length() > 0
                && AppTestSupport.text(stats, R.id.tvScore).length() > 0);
        assertEquals(stats.getString(R.string.hello) + "Adam", AppTestSupport.text(stats, R.id.tvName));
        // Seed: 40 + 30 points, the most of all; 25 coins; 10 + 6 answered, 7 + 2 right.
        assertEquals("1", AppTestSupport.text(stats, R.id.tvRank));
        assertEquals("70", AppTestSupport.text(stats, R.id.tvScore));
        assertEquals("25", AppTestSupport.text(stats, R.id.tvCoins));
        assertEquals("16", AppTestSupport.text(stats, R.id.tvAttended));
        assertEquals("9", AppTestSupport.text(stats, R.id.tvCorrect));
        assertEquals("7", AppTestSupport.text(stats, R.id.tvInCorrect));
        // 9 right of 16 answered is 56.25%, shown as 56; 7 of 16 is 43.75%, shown as 44.
        assertEquals("56" + stats.getString(R.string.modulo_sign), AppTestSupport.text(stats, R.id.tvCorrectP));
        assertEquals("44" + stats.getString(R.string.modulo_sign), AppTestSupport.text(stats, R.id.tvInCorrectP));
    }

    /** A form post to the game server, as another phone makes it. */
    private static JSONObject post(String... pairs) throws Exception {
        // Every form starts with the access key; the varargs alternate name and value, only the
        // values are URL-encoded, and an odd count throws ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder("access_key=key");
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.apiUrl).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole response body is read as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static int leaderboardRequests() {
        int count = 0;
        for (Map<String, String> form : GameServer.requests()) {
            // Counts the recorded forms that asked for the global leaderboard, so the test can
            // check how many pages were fetched.
            count += "1".equals(form.get("get_global_leaderboard")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void leaderboardShowsTopThreeAndPagesOnScroll() throws Exception {
        // Twenty more players with 21 to 40 points, so the board has a second page.
        for (int i = 1; i <= 20; i++) {
            // The signup reply carries the new id under data.id, and that id then gets a monthly
            // score of 21 to 40.
            String id = post("user_signup", "1", "email", "p" + i + "@example.com", "name", "Player " + i)
                    .getJSONObject("data").getString("id");
            post("set_monthly_leaderboard", "1", "user_id", id, "score", "" + (20 + i));
        }
        profile.LeaderBoard(null);
        LeaderBoardActivity board = opened(LeaderBoardActivity.class);
        // The first page holds 20 players as 18 items: one row with ranks 1 to 3, then ranks 4 to
        // 20.
        AppTestSupport.idleUntil(() -> board.items.size() == 18);
        View top = board.recyclerView.getChildAt(0);
        assertEquals("Adam", AppTestSupport.text(board, R.id.tvRank1));
        assertEquals("70", AppTestSupport.text(board, R.id.tvScore1));
        assertEquals("Eva", ((TextView) top.findViewById(R.id.tvRank2)).getText().toString());
        assertEquals("Player 20", ((TextView) top.findViewById(R.id.tvRank3)).getText().toString());
        View fourth = board.recyclerView.getChildAt(1);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tvRank)).getText().toString());
        assertEquals("Player 19", ((TextView) fourth.findViewById(R.id.tvName)).getText().toString());
        assertEquals(1, leaderboardRequests());

        // A large scroll reaches the end and asks for the next page at offset 20. While it loads
        // the list ends in a null loading row, so the wait needs index 21 to be non-null.
        board.recyclerView.scrollBy(0, 100000);
        AppTestSupport.idleUntil(() -> board.items.size() == 22 && board.items.get(21) != null);
        assertEquals("20", AppTestSupport.posted("get_global_leaderboard").get("offset"));
        View last = board.recyclerView.getChildAt(21);
        // The second page brings ranks 21 to 24, so the list grows from 18 to 22 items.
        assertEquals("Lea", ((TextView) last.findViewById(R.id.tvName)).getText().toString());
        assertEquals("24", ((TextView) last.findViewById(R.id.tvRank)).getText().toString());

        // The short page was the last one: more scrolling adds no loading row and asks nothing.
        board.recyclerView.scrollBy(0, 100000);
        // A page shorter than a full one ends paging: no loading row is added and no third request
        // is made.
        assertEquals(22, board.items.size());
        assertEquals(2, leaderboardRequests());
    }

    @Test
    public void inviteShowsTheReferCodeAndSharesIt() {
        profile.InviteFriend(null);
        InviteFriendActivity invite = opened(InviteFriendActivity.class);
        assertEquals("adam", AppTestSupport.text(invite, R.id.tvReferCode));
        invite.findViewById(R.id.btnShare).performClick();
        // Share opens a chooser that wraps an ACTION_SEND intent whose text holds the refer code,
        // and it starts nothing else.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("adam"));
        assertNull(shadowOf(invite).getNextStartedActivity());
    }
}
