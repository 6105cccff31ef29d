/*
 * Loads the global leaderboard page by page with a POST carrying offset and limit, turns each JSON
 * row into a LeaderboardItem and shows them in a RecyclerView through LeaderboardAdapter. offset
 * counts rows received so far and serves both as the next request's start and as the top-three
 * test in addRows. pageLoading and lastPage gate the adapter's load-more callback, and a null
 * entry at the end of items is the loading row, taken out when the response or error arrives.
 */
package com.talteren.couplegamequestion.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Constants;
import app.config.model.LeaderboardItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The global leaderboard: the top three in the header row, then one row per user, one page of
 * pageSize rows more each time the list is scrolled to its end.
 */
public class LeaderBoardActivity extends AppCompatActivity {

    /**
     * Rows asked for per request; a reply holding fewer than this marks the last page.
     */
    public static final int pageSize = 20;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public ArrayList<LeaderboardItem> items = new ArrayList<>();
    public LeaderboardAdapter adapter;
    /**
     * Rows received so far; raised once per parsed row in addRows and never reset.
     */
    public int offset = 0;
    /**
     * True while a request is out, so a second scroll to the end neither sends a duplicate request
     * nor adds a second loading row.
     */
    public boolean pageLoading = false;
    public boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.leaderboard));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.txtblanklist);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter pages only on a LinearLayoutManager set before it is made.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the RecyclerView as well, to watch its scrolling and call the listener
        // at the end of the list.
        adapter = new LeaderboardAdapter(this, items, recyclerView);
        adapter.setListener(new LeaderboardAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page in flight resets the adapter's loading flag when it is in; after the
                // last page it stays set.
                if (pageLoading || lastPage) {
                    return;
                }
                // A loading row at the end until the next page is in.
                items.add(null);
                adapter.notifyDataSetChanged();
                loadPage();
            }
        });
        recyclerView.setAdapter(adapter);
        // First page: offset is 0, so the full progress bar shows rather than a loading row.
        loadPage();
    }

    public void loadPage() {
        // Without a network nothing is sent; the indefinite snackbar stays until Retry calls
        // loadPage again.
        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPage();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
            return;
        }
        // Only the first page uses the progress bar; later pages rely on the loading row added by
        // onLoadMore.
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        pageLoading = true;
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pageLoading = false;
                progressBar.setVisibility(View.GONE);
                // remove(null) drops the loading row; on the first page none was added and it
                // changes nothing.
                items.remove(null);
                // Stays 0 when the server flags an error or the JSON cannot be read, which then
                // counts as a short, last page.
                int count = 0;
                try {
                    JSONObject result = new JSONObject(response);
                    if (!result.getBoolean(Constants.errorParam)) {
                        JSONArray jsonArray = result.getJSONArray(Constants.dataParam);
                        // Set from the array length before parsing, so a row that fails to parse
                        // does not by itself make this the last page.
                        count = jsonArray.length();
                        addRows(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                // A short page is the last one: no more loading after it.
                lastPage = count < pageSize;
                if (!lastPage) {
                    // Re-arms the adapter so the next scroll to the end calls onLoadMore again.
                    adapter.resetLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the in-flight flag and the loading row; rows already shown stay, and
                // lastPage keeps its value.
                pageLoading = false;
                progressBar.setVisibility(View.GONE);
                items.remove(null);
                adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // offset and limit select the window: after two full pages the third request sends
                // offset 40, limit 20.
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getGlobalLeaderboardAction, "1");
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", getApplicationContext()));
                params.put(Constants.offsetParam, String.valueOf(offset));
                params.put(Constants.limitParam, String.valueOf(pageSize));
                return params;
            }
        };
        // The queue's whole cache is emptied before each request, not just this request's entry.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The first three rows of the board go into the header item at position 0, the others follow
     * it as user rows.
     */
    public void addRows(JSONArray jsonArray) throws JSONException {
        // A missing key throws out of the loop part way; the rows before it stay added and offset
        // has counted them.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            LeaderboardItem item = new LeaderboardItem();
            item.setName(object.getString(Constants.nameParam));
            item.setScore(object.getString(Constants.scoreParam));
            item.setRank(object.getString(Constants.rankParam));
            item.setProfileImage(object.getString(Constants.profileParam));
            // offset, not i, decides, since it counts across pages: rows 0, 1 and 2 go into the
            // header, later ones are appended. A first page of 20 gives the header with 3 entries
            // plus 17 rows, 18 items in all.
            if (offset < 3) {
                // The header is made on the first row only; items is empty then because the first
                // page has no loading row.
                if (items.isEmpty()) {
                    LeaderboardItem header = new LeaderboardItem();
                    header.setEntries(new ArrayList<LeaderboardItem>());
                    items.add(header);
                }
                items.get(0).getEntries().add(item);
            } else {
                items.add(item);
            }
            // Raised per row, so the next request starts right after the last row received.
            offset++;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
