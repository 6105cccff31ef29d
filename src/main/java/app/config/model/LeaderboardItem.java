package app.config.model;

import java.util.ArrayList;

/**
 * One leaderboard row (rank, name, score and picture, all as text), or the header item at the top
 * of the list, which holds the first three rows as its entries.
 */
public class LeaderboardItem {

    private String rank;
    private String name;
    private String score;
    private String profileImage;
    private ArrayList<LeaderboardItem> entries = new ArrayList<>();

    public LeaderboardItem(String rank, String name, String score, String profileImage) {
        this.rank = rank;
        this.name = name;
        this.score = score;
        this.profileImage = profileImage;
    }

    public LeaderboardItem(ArrayList<LeaderboardItem> entries) {
        this.entries = entries;
    }

    public String getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public ArrayList<LeaderboardItem> getEntries() {
        return entries;
    }
}
