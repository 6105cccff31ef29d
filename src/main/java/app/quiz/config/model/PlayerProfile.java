/*
 * Carries a player's data to and from Firebase. The eight-argument constructor builds a
 * battle-room entry, the three-argument one a user entry, and the no-argument one lets Firebase
 * create the bean before filling it from the stored keys. The opponent fields and result are not
 * set by any constructor and are filled afterwards through their setters for history rows.
 */
package app.quiz.config.model;

/**
 * A player's entry. Written to Firebase as a bean, so its properties are the child keys of a
 * BattleRoom entry (userID, name, image, isAvail, langId, request, isConnect, gender) and of a
 * user entry (name, email, userID); properties left null are not stored. The opponent fields
 * are one row of the battle history list.
 */
public class PlayerProfile {

    private String userID;
    private String name;
    private String email;
    private String image;
    private String isAvail;
    private String langId;
    private String request;
    private String isConnect;
    private String gender;
    /**
     * Unlike the fields above, these three are filled through setters after construction.
     */
    private String opponentName;
    private String opponentProfile;
    private String result;

    /**
     * Firebase's bean mapping needs a public no-argument constructor to create the object when
     * reading it back.
     */
    public PlayerProfile() {
    }

    /**
     * All eight arguments are Strings, so passing two in the wrong order still compiles and
     * silently stores them under the wrong keys.
     */
    public PlayerProfile(String userID, String name, String image, String isAvail, String langId, String request, String isConnect, String gender) {
        this.userID = userID;
        this.name = name;
        this.image = image;
        this.isAvail = isAvail;
        this.langId = langId;
        this.request = request;
        this.isConnect = isConnect;
        this.gender = gender;
    }

    /**
     * Note the order differs from the fields: name, email, then userID; the other nine fields stay
     * null.
     */
    public PlayerProfile(String name, String email, String userID) {
        this.name = name;
        this.email = email;
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getIsAvail() {
        return isAvail;
    }

    public String getLangId() {
        return langId;
    }

    public String getRequest() {
        return request;
    }

    public String getIsConnect() {
        return isConnect;
    }

    public String getGender() {
        return gender;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentProfile() {
        return opponentProfile;
    }

    public void setOpponentProfile(String opponentProfile) {
        this.opponentProfile = opponentProfile;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
