/*
 * Fetches notifications from the server API and shows them in a scrolling list, with a retry
 * prompt when there is no network. onCreate sets up the views and calls reload, which checks
 * connectivity and either calls loadNotifications or shows an indefinite snackbar whose action
 * calls reload again; pull-to-refresh takes the same path. loadNotifications posts a form request
 * through the shared Volley queue, parses the JSON reply into a new static list, and hands that
 * list to the inner adapter. Binding a row hides the empty-state text, while an error reply or a
 * parse failure shows it. Opening the screen also sets the stored notification badge count to
 * zero.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.google.android.material.snackbar.Snackbar;

import app.config.Constants;
import app.config.core.model.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity {

    /**
     * Static, so the last parsed list outlives this activity instance; it is replaced with a new
     * empty list at the start of every reply, before the reply is even parsed.
     */
    public static ArrayList<NotificationItem> notificationList;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Kept as a field so onPause can dismiss it; each call to showNoInternetSnackbar overwrites
     * the previous reference.
     */
    public Snackbar retrySnackbar;

    /**
     * Shows the spinner, then either starts a request or, with no network, shows the retry bar and
     * hides the spinner again; the bar's action calls back here, so each retry repeats the
     * connectivity check.
     */
    private void reload() {
        progressBar.setVisibility(View.VISIBLE);
        if (AppUtils.isNetworkAvailable(NotificationList.this)) {
            loadNotifications();
        } else {
            showNoInternetSnackbar();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The request sends the access key and the notifications action set to "1" as POST form
     * fields. When the error flag is false, each entry of the data array becomes one item, and a
     * new adapter replaces the old one. A reply with the flag true, or any JSON failure, shows the
     * empty text instead. A network error only hides the spinner, so any earlier list stays on
     * screen.
     */
    public void loadNotifications() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest getNotifications = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            notificationList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException when the flag is missing or not a
                            // boolean, and that exception goes to the catch below, which shows the
                            // empty text.
                            if (!jsonObject.getBoolean(Constants.errorParam)) {
                                JSONArray jsonArray = jsonObject.getJSONArray(Constants.dataParam);
                                // An empty array gives an adapter with zero rows, so no bind runs;
                                // this branch never makes the empty text visible itself.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    NotificationItem item = new NotificationItem();
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    // getString throws when a key is missing, so one incomplete
                                    // entry aborts the whole loop, the adapter is not replaced,
                                    // and the catch shows the empty text.
                                    item.setTitle(entry.getString("title"));
                                    item.setMessage(entry.getString("message"));
                                    item.setImage(entry.getString(Constants.imageParam));
                                    notificationList.add(item);
                                }
                                NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationList.this, notificationList);
                                recyclerView.setAdapter(notificationAdapter);
                            } else {
                                NotificationList.this.emptyText.setVisibility(View.VISIBLE);
                                NotificationList.this.emptyText.setText("No Notification!!");
                            }
                            NotificationList.this.progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            NotificationList.this.progressBar.setVisibility(View.GONE);
                            NotificationList.this.emptyText.setVisibility(View.VISIBLE);
                            NotificationList.this.emptyText.setText("No Notification!!");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationList.this.progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.accessKeyValue);
                params.put(Constants.getNotificationsAction, "1");
                return params;
            }

        };
        // Clears the shared queue's whole cache, not only this request's entry, so every cached
        // response in the app is dropped before this request is queued.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(getNotifications);
    }

    public void showNoInternetSnackbar() {
        retrySnackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        retrySnackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationList.this.reload();
            }
        });
        retrySnackbar.setActionTextColor(Color.RED);
        retrySnackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        this.toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(getString(R.string.noti_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.emptyText = (TextView) findViewById(R.id.txtblanklist);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        reload();
        // Resets the stored badge count as soon as the screen opens, whether or not the load later
        // succeeds.
        PrefsHelper.setNotificationBadge(0, getApplicationContext());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The pull indicator is stopped at once because reload returns before the reply
                // arrives; progressBar shows progress from then on.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        if (this.retrySnackbar != null) {
            this.retrySnackbar.dismiss();
        }
    }

    public void onResume() {
        super.onResume();
    }


    /**
     * Keeps a reference to the list it is given; the context argument is not stored.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
        private ArrayList<NotificationItem> notifications;
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public NotificationAdapter(Context context, ArrayList<NotificationItem> notifications) {
            this.notifications = notifications;
        }

        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return this.notifications != null ? this.notifications.size() : 0;
        }

        /**
         * Each bind hides the activity's empty text, so the text disappears once at least one row
         * is shown. The prefix view gets the title's first character, so "Hello" gives "H". An
         * empty title leaves the prefix unchanged, so a recycled row can keep the previous row's
         * letter.
         */
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            NotificationList.this.emptyText.setVisibility(View.GONE);
            NotificationItem notification = this.notifications.get(position);
            if (notification.getTitle().length() > 0) {
                holder.prefixView.setText(notification.getTitle().substring(0, 1));
            }
            holder.titleView.setText(notification.getTitle());
            // The message is parsed as HTML, so tags in it show as formatting rather than as raw
            // text.
            holder.descriptionView.setText(Html.fromHtml(notification.getMessage()));
            // An empty image string makes no request and hides the image view, so a recycled
            // row does not keep a previous notification's picture.
            if (!notification.getImage().isEmpty()) {
                holder.imageView.setImageUrl(notification.getImage(), imageLoader);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }

        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, because RecyclerView adds the row view
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_lyt, parent, false);
            return new NotificationViewHolder(v);
        }

        /**
         * Finds the four row views once per holder, so binding does not search the layout again on
         * every scroll.
         */
        public class NotificationViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, prefixView, descriptionView;
            public NetworkImageView imageView;

            public NotificationViewHolder(View v) {
                super(v);
                this.titleView = (TextView) v.findViewById(R.id.tvTitle);
                this.prefixView = (TextView) v.findViewById(R.id.tvPre);
                this.descriptionView = (TextView) v.findViewById(R.id.tvDes);
                this.imageView = (NetworkImageView) v.findViewById(R.id.img);
            }
        }
    }
}
