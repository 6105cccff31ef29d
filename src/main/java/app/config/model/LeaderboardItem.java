/*
 * Holds one leaderboard row as four text values plus a list of child rows.
 * LeaderBoardActivity.addRows fills one header item's entries with the top rows and adds every
 * later row as a plain item with an empty list.
 */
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
    /**
     * Starts as an empty list, so getEntries returns null only after setEntries(null); ordinary
     * rows never add to it.
     */
    private ArrayList<LeaderboardItem> entries = new ArrayList<>();

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public ArrayList<LeaderboardItem> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<LeaderboardItem> entries) {
        this.entries = entries;
    }
}
