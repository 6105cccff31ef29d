/*
 * Holds one home-screen game row: its name, an int picture reference and its category text, each
 * set through its own setter with no checks.
 */
package app.quiz.config.model;

/**
 * One game row on the home screen: its name, its picture and the text about its categories.
 */
public class GameItem {

    private String name;
    private int imageRes;
    private String categoryText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }
}
