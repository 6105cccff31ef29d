/*
 * Lists the subcategories of the current category, fetched from the game server, and opens the
 * level list of the one tapped. onCreate sets up the list and calls loadSubcategories. Each reply
 * replaces the subcategories list and attaches a fresh SubcategoryAdapter. A tap goes through
 * openSubcategory, which writes the pick into shared Constants fields that PlayActivity later uses
 * for its request and its level store, and then starts LevelActivity with "fromQue" set to
 * "subCate".
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import app.config.Constants;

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
 * Subcategories of the category Constants.categoryId. A tapped one becomes
 * Constants.subcategoryId and opens its levels.
 */
public class SubcategoryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    /**
     * The list starts empty so the adapter counts 0 before the first reply. Each reply assigns a
     * new list rather than adding to this one.
     */
    public ArrayList<JSONObject> subcategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Constants.categoryName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.txtblanklist);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadSubcategories();
    }

    public void loadSubcategories() {
        // Offline, nothing is sent; the Retry action of the indefinite snackbar calls this method
        // again, which checks the network anew.
        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSubcategories();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    // The list is reset before the error flag is read, so a reply with the error
                    // flag set ends with an empty list and the empty text showing.
                    subcategories = new ArrayList<>();
                    if (!result.getBoolean(Constants.errorParam)) {
                        JSONArray jsonArray = result.getJSONArray(Constants.dataParam);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            subcategories.add(jsonArray.getJSONObject(i));
                        }
                    }
                    // The empty text is shown exactly when no subcategory came back, and hidden
                    // otherwise.
                    emptyText.setVisibility(subcategories.isEmpty() ? View.VISIBLE : View.GONE);
                    // The adapter reads the outer subcategories field live, so it is attached only
                    // after the field holds the new list.
                    recyclerView.setAdapter(new SubcategoryAdapter());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the progress bar, and no retry is offered.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getSubcategoryByMainCategoryAction, "1");
                // The category whose subcategories are wanted is sent as the main id.
                params.put(Constants.mainIdParam, String.valueOf(Constants.categoryId));
                if (PrefsHelper.getBoolean("lang_mode", getApplicationContext()))
                    params.put(Constants.languageIdParam, PrefsHelper.getLanguageId(getApplicationContext()));
                return params;
            }
        };
        // The shared cache is emptied before queuing, so replies stored earlier are not kept.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Levels of the subcategory: its id becomes subcategoryId and its "maxlevel", when the reply
     * has one, the level count.
     */
    public void openSubcategory(JSONObject subcategory) throws JSONException {
        // getString throws JSONException when the row has no id; the click handler catches and
        // logs it, and nothing opens.
        Constants.subcategoryId = Integer.parseInt(subcategory.getString(Constants.idParam));
        // optInt keeps the previous maxLevel when the row lacks the field or its value is not a
        // number. For example, "maxlevel": "5" sets 5.
        Constants.maxLevel = subcategory.optInt(Constants.maxLevelParam, Constants.maxLevel);
        Intent intent = new Intent(this, LevelActivity.class);
        // "subCate" is the marker PlayActivity checks when it decides to request questions by
        // subcategory id.
        intent.putExtra("fromQue", "subCate");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.SubcategoryHolder> {

        @Override
        public int getItemCount() {
            return subcategories.size();
        }

        @Override
        public SubcategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The level row layout is reused: tvLevel holds the subcategory name and tvLock holds
            // the play label.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_level, parent, false);
            return new SubcategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(SubcategoryHolder holder, int position) {
            // The row is final so the click listener below can capture it.
            final JSONObject subcategory = subcategories.get(position);
            // A row without a name field shows empty text.
            holder.nameText.setText(subcategory.optString(Constants.subcategoryNameParam));
            holder.goText.setText(R.string.play);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        openSubcategory(subcategory);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public class SubcategoryHolder extends RecyclerView.ViewHolder {
            TextView nameText, goText;

            public SubcategoryHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvLevel);
                goText = itemView.findViewById(R.id.tvLock);
            }
        }
    }
}
