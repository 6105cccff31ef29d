/*
 * Plain holder for one notification's title, message and image text, filled through its setters
 * and read back through the matching getters; no value is checked, and each field stays null until
 * it is set.
 */
package app.config.core.model;

/**
 * One notification from the server: title, message and an optional picture URL.
 */
public class NotificationItem {

    private String title;
    private String message;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
