/*
 * Feeds a RecyclerView with a leaderboard in which position 0 is always a podium header for up to
 * three top entries, later non-null positions are player rows, and null slots show a loading
 * spinner. getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it from the shared items list. A scroll listener set up in the
 * constructor calls the LoadMoreListener when the user nears the end. The loading flag then blocks
 * further calls until the owner calls resetLoading after adding rows.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.model.LeaderboardItem;

import com.android.volley.toolbox.ImageLoader;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.CircleImageView;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller and read on every bind, so rows added to or removed from this list
     * show only after the adapter is notified. Element 0 is read only for its entries list, which
     * feeds the header.
     */
    public ArrayList<LeaderboardItem> items;
    private LoadMoreListener listener;
    /**
     * True from the moment a load-more call fires until resetLoading clears it; while it is true,
     * scrolling requests nothing.
     */
    private boolean loading;
    private int totalItemCount, lastVisible;
    /**
     * How many rows the last visible row may be short of the end before more rows are requested.
     */
    private int threshold = 5;
    /**
     * Volley image loader from the app singleton, shared by every profile image this adapter
     * binds.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public LeaderboardAdapter(final Context context, ArrayList<LeaderboardItem> items, RecyclerView mRecyclerView) {
        this.items = items;

        // The scroll listener is attached only for a LinearLayoutManager or a subclass such as
        // GridLayoutManager, because it needs findLastVisibleItemPosition. With any other layout
        // manager, no more rows are ever requested.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example with threshold 5: with 20 rows and last visible position 15, 20 <=
                    // 20 holds, so a load fires. At position 14 the test is 20 <= 19 and nothing
                    // happens.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Ask the listener for more rows once, until resetLoading is called
                    if (!loading && (totalItemCount <= lastVisible + threshold)) {
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later gets
                        // no call until resetLoading clears the flag.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Call once the requested rows are in the list; clearing the flag earlier lets the next scroll
     * near the old end request the same rows again.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the slot and not the player shown in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the podium header (type 2) whatever element 0 holds; any other position is
        // a player row (0) when non-null and a spinner row (1) when null.
        if (position == 0) {
            return 2;
        } else {
            return items.get(position) != null ? 0 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserRowHolder) {
            final UserRowHolder rowHolder = (UserRowHolder) holder;
            final LeaderboardItem item = items.get(position);
            rowHolder.scoreText.setText(item.getScore());
            rowHolder.profileImage.setDefaultImageResId(R.drawable.ic_launcher);
            rowHolder.profileImage.setImageUrl(item.getProfileImage(), imageLoader);

            rowHolder.nameText.setText(item.getName());
            rowHolder.rankText.setText(item.getRank());
        } else if (holder instanceof ProgressHolder) {
            ProgressHolder loadingViewHolder = (ProgressHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof TopRankHolder) {
            TopRankHolder topHolder = (TopRankHolder) holder;
            // The header's data is the entries list of element 0; each entry is cast to
            // LeaderboardItem and bound to the podium slot of the same order.
            int size = items.get(0).getEntries().size();
            // Placeholders are set before any URL, so each slot has an image while its picture
            // loads.
            topHolder.image1.setDefaultImageResId(R.drawable.ic_profile1);
            topHolder.image2.setDefaultImageResId(R.drawable.ic_profile1);
            topHolder.image3.setDefaultImageResId(R.drawable.ic_profile1);

            // Sizes 1, 2 and 3 bind that many slots. Any other size, including 0, binds none and
            // leaves the slot layouts as they were.
            if (size == 1) {
                bindRankOne(topHolder, (LeaderboardItem) items.get(0).getEntries().get(0));
            } else if (size == 2) {
                bindRankOne(topHolder, (LeaderboardItem) items.get(0).getEntries().get(0));
                bindRankTwo(topHolder, (LeaderboardItem) items.get(0).getEntries().get(1));
            } else if (size == 3) {
                bindRankOne(topHolder, (LeaderboardItem) items.get(0).getEntries().get(0));
                bindRankTwo(topHolder, (LeaderboardItem) items.get(0).getEntries().get(1));
                bindRankThree(topHolder, (LeaderboardItem) items.get(0).getEntries().get(2));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The three cases match the three types returned by getItemViewType.
        switch (viewType) {
            case 0:
                View rowView = inflater.inflate(R.layout.lyt_leaderboard, parent, false);
                viewHolder = new UserRowHolder(rowView);
                break;
            case 1:
                View progressView = inflater.inflate(R.layout.progressbar, parent, false);
                viewHolder = new ProgressHolder(progressView);
                break;
            case 2:
                View headerView = inflater.inflate(R.layout.lb_rank_lyt, parent, false);
                viewHolder = new TopRankHolder(headerView);
                break;
        }

        return viewHolder;
    }

    public void bindRankOne(TopRankHolder topHolder, LeaderboardItem item) {
        // Only makes the slot visible; nothing in this adapter hides it again.
        topHolder.layout1.setVisibility(View.VISIBLE);
        topHolder.name1Text.setText(item.getName());
        topHolder.score1Text.setText(item.getScore());
        topHolder.image1.setImageUrl(item.getProfileImage(), imageLoader);
    }


    public void bindRankTwo(TopRankHolder topHolder, LeaderboardItem item) {
        topHolder.layout2.setVisibility(View.VISIBLE);
        topHolder.name2Text.setText(item.getName());
        topHolder.score2Text.setText(item.getScore());
        topHolder.image2.setImageUrl(item.getProfileImage(), imageLoader);
    }

    public void bindRankThree(TopRankHolder topHolder, LeaderboardItem item) {
        topHolder.layout3.setVisibility(View.VISIBLE);
        topHolder.name3Text.setText(item.getName());
        topHolder.score3Text.setText(item.getScore());
        topHolder.image3.setImageUrl(item.getProfileImage(), imageLoader);
    }


    /**
     * Holder for null slots, shown while more rows are loading.
     */
    protected class ProgressHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    public class UserRowHolder extends RecyclerView.ViewHolder {

        public TextView rankText, scoreText, nameText;
        public CircleImageView profileImage;

        public UserRowHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.imgProfile);
            rankText = (TextView) itemView.findViewById(R.id.tvRank);
            scoreText = (TextView) itemView.findViewById(R.id.tvScore);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Header holder with three podium slots, each a layout holding a name, a score and an image.
     */
    public class TopRankHolder extends RecyclerView.ViewHolder {

        TextView name1Text, name2Text,
                name3Text, score1Text, score2Text, score3Text;
        private CircleImageView image1, image2, image3;

        private RelativeLayout layout1, layout2, layout3;

        public TopRankHolder(View itemView) {
            super(itemView);

            name1Text = itemView.findViewById(R.id.tvRank1);
            name2Text = itemView.findViewById(R.id.tvRank2);
            name3Text = itemView.findViewById(R.id.tvRank3);

            score1Text = itemView.findViewById(R.id.tvScore1);
            score2Text = itemView.findViewById(R.id.tvScore2);
            score3Text = itemView.findViewById(R.id.tvScore3);

            image1 = itemView.findViewById(R.id.imgRank1);
            image2 = itemView.findViewById(R.id.imgRank2);
            image3 = itemView.findViewById(R.id.imgRank3);

            layout1 = itemView.findViewById(R.id.lytRank1);
            layout2 = itemView.findViewById(R.id.lytRank2);
            layout3 = itemView.findViewById(R.id.lytRank3);
        }
    }

    /**
     * Implemented by the owner to fetch more rows. It is called from onScrolled on the UI thread,
     * and the owner ends the cycle by calling resetLoading.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
