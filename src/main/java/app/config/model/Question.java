/*
 * Carries one question and the player's answer state through the quiz, bookmark and review
 * screens; being Serializable, it can be put into an Intent or Bundle as an extra. Text fields
 * default to "" so readers need no null check, except selectedAnswer. The answer state (attended,
 * correct, selectedOption, selectedAnswer) is written while playing and cleared by BookmarkPlay
 * before each bookmark play, then compared against trueAnswer when the answers are counted.
 */
package app.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question row from the server, also used for the truth-or-dare prompts and the battle. The
 * answer is kept as the text of the correct option; the player's pick is kept as selectedOption
 * (the letter label's text, "none" when nothing is picked) and selectedAnswer (the choice text,
 * null until answered).
 */
public class Question implements Serializable {

    /**
     * Public with no getter; setAttended is its only writer here, and BookmarkPlay clears it
     * before each play.
     */
    public boolean attended;
    private int id;
    private String question = "";
    private String partnerQuestion = "";
    private String categoryId = "";
    private String image = "";
    /**
     * Final, so the list is filled only through addOption; getOptions returns this same list, not
     * a copy, so changes a caller makes to it reach the question.
     */
    private final ArrayList<String> options = new ArrayList<>();
    private String questionType = "";
    private String answerCode = "";
    private String trueAnswer = "";
    private String level = "";
    private String note = "";
    private String truth = "";
    private String dare = "";
    /**
     * The text "none" marks an unanswered question; BookmarkPlay writes it back when resetting.
     */
    private String selectedOption = "none";
    /**
     * Null rather than "" until an answer is picked, unlike the text fields above.
     */
    private String selectedAnswer;
    private boolean correct;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getPartnerQuestion() {
        return partnerQuestion;
    }

    public void setPartnerQuestion(String partnerQuestion) {
        this.partnerQuestion = partnerQuestion;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /**
     * Returns what setQuestionType stored.
     */
    public String getQueType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getTrueAnswer() {
        return trueAnswer;
    }

    /**
     * Stores the correct option's text, read back by getTrueAnswer.
     */
    public void setAnswer(String answer) {
        this.trueAnswer = answer;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTruth() {
        return truth;
    }

    public void setTruth(String truth) {
        this.truth = truth;
    }

    public String getDare() {
        return dare;
    }

    public void setDare(String dare) {
        this.dare = dare;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
