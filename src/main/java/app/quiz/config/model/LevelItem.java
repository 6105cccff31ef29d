/*
 * Holds one level of a category as text fields plus an int level number; nothing is parsed here,
 * so level and premium stay strings and callers compare them as text.
 */
package app.quiz.config.model;

/**
 * One level of a category, as the server lists it. The level is text, so it can be shown as is;
 * premium "1" means the level is locked behind the purchase.
 */
public class LevelItem {

    private String image;
    private String question;
    private String level;
    /**
     * Kept as text rather than a boolean; the class comment gives "1" as the locked value.
     */
    private String premium;
    private int levelNo;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setLevelNo(int levelNo) {
        this.levelNo = levelNo;
    }
}
