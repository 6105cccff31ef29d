/*
 * Holds the quiz client's shared settings as public static fields: the backend address, the
 * request action names and parameter keys, string keys for battle-room data, timing and scoring
 * numbers, color strings, and session state such as the current level, category and language. No
 * field is final, so any class can reassign any value, including the address strings, and every
 * reader sees the last value written. Fields whose initializers read other fields are computed
 * once, when the class is first initialized, and do not follow later changes to the fields they
 * were built from.
 */
package app.config;

import java.util.Locale;

public class Constants {

    /**
     * These fields are session state rather than settings. They start at 0 or null and hold
     * whatever a caller last assigned, and because they are static they are shared by every screen
     * in the process.
     */
    public static int currentLevel;
    public static int totalLevels;
    public static int categoryId;
    public static int subcategoryId;
    public static int questionCount;
    public static int totalCoins;
    public static int maxLevel;
    public static int languageId;
    public static String categoryName;
    public static String subcategoryName;
    public static String appPackageName;
    public static String moreAppsUrl;

    /**
     * Static initializers run in textual order, so apiUrl and quizKey capture the value baseUrl
     * has at class initialization. Reassigning baseUrl later leaves both of them unchanged.
     */
    public static String baseUrl = "https://backend.example/";
    /**
     * baseUrl ends with a slash, so the script name is appended directly with no separator added.
     */
    public static String apiUrl = baseUrl + "api-v7.php";
    public static String accessKeyName = "access_key";
    public static String accessKeyValue = "YOUR_ACCESS_KEY";
    /**
     * Takes the four characters at indices 14 to 17 of baseUrl and prepends them to
     * accessKeyValue. baseUrl must be at least 18 characters long, or class initialization fails
     * with StringIndexOutOfBoundsException. The result is fixed when the class is initialized, so
     * later changes to accessKeyValue are not reflected in it.
     */
    public static String quizKey = baseUrl.substring(14, 18) + accessKeyValue;
    public static String nameParam = "name";
    public static String emailParam = "email";
    public static String genderParam = "gender";
    public static String typeParam = "type";
    public static String fcmIdParam = "fcm_id";
    public static String userIdParam = "user_id";
    public static String profileParam = "profile";
    public static String userSignupAction = "user_signup";
    public static String statusParam = "status";
    public static String ipAddressParam = "ip_address";

    public static String getCategoriesAction = "get_categories";
    public static String getRandomQuestionsAction = "get_random_questions";
    public static String getQuestionsByLevelAction = "get_questions_by_level";
    public static String getDailyQuizAction = "get_daily_quiz";

    public static String getSubcategoryByMainCategoryAction = "get_subcategory_by_maincategory";
    public static String mainIdParam = "main_id";
    public static String categoryIdParam = "category_id";
    public static String subcategoryParam = "subcategory";
    public static String reportQuestionAction = "report_question";
    public static String questionIdParam = "question_id";
    public static String messageParam = "message";
    public static String getRandomQuestionsForComputerAction = "get_random_questions_for_computer";
    public static String getQuestionsForSelfChallengeAction = "get_questions_for_self_challenge";
    public static String categoryParam = "category";
    public static String levelParam = "level";
    public static String privacyPolicySettingsAction = "privacy_policy_settings";
    public static String getTermsConditionsSettingsAction = "get_terms_conditions_settings";
    public static String getAboutUsAction = "get_about_us";
    public static String uploadProfileImageAction = "upload_profile_image";
    public static String imageParam = "image";
    public static String updateFcmIdAction = "update_fcm_id";
    public static String updateProfileAction = "update_profile";

    public static String getMonthlyLeaderboardAction = "get_monthly_leaderboard";
    public static String setMonthlyLeaderboardAction = "set_monthly_leaderboard";
    public static String noOfParam = "no_of";
    public static String noOfQueParam = "no_of_que";
    public static String getUserByIdAction = "get_user_by_id";

    public static String getGlobalLeaderboardAction = "get_global_leaderboard";
    public static String getDatewiseLeaderboardAction = "get_datewise_leaderboard";
    public static String fromParam = "from";
    public static String toParam = "to";
    public static String getInstructionsAction = "get_instructions";
    public static String getCategoriesByLanguageAction = "get_categories_by_language";
    public static String setBattleStatisticsAction = "set_battle_statistics";
    public static String getBattleStatisticsAction = "get_battle_statistics";
    public static String getLevelsAction = "get_levels";
    public static String isDrawnParam = "is_drawn";
    public static String setUsersStatisticsAction = "set_users_statistics";
    public static String getUsersStatisticsAction = "get_users_statistics";
    public static String getSystemConfigurationsAction = "get_system_configurations";
    public static String getLanguagesAction = "get_languages";
    public static String getNotificationsAction = "get_notifications";
    public static String languageParam = "language";
    public static String setBookmarkAction = "set_bookmark";
    /**
     * This is the same string as questionIdParam, but the two fields are separate, so editing one
     * does not change the other.
     */
    public static String bookmarkQuestionId = "question_id";
    public static String getBookmarkAction = "get_bookmark";
    public static String languageIdParam = "language_id";
    public static String ratioParam = "ratio";
    public static String correctAnswersParam = "correct_answers";
    public static String questionsAnsweredParam = "questions_answered";
    public static String firebaseIdParam = "firebase_id";
    public static String questionTypeParam = "question_type";
    public static String dateParam = "date";
    public static String rankParam = "rank";
    public static String scoreParam = "score";
    public static String coinsParam = "coins";



    public static String errorParam = "error";
    public static String dataParam = "data";
    public static String idParam = "id";
    public static String offsetParam = "offset";
    public static String limitParam = "limit";
    public static String appLinkParam = "app_link";
    public static String languageModeParam = "language_mode";
    public static String answerModeParam = "answer_mode";
    public static String optionEModeParam = "option_e_mode";
    public static String appVersionParam = "app_version";
    public static String shareAppTextParam = "shareapp_text";
    public static String categoryNameParam = "category_name";
    public static String maxLevelParam = "maxlevel";
    public static String mainCatIdParam = "maincat_id";
    public static String subcategoryNameParam = "subcategory_name";
    public static String referCodeParam = "refer_code";
    public static String friendsCodeParam = "friends_code";
    public static String strongCategoryParam = "strong_category";
    public static String weakCategoryParam = "weak_category";
    public static String ratio1Param = "ratio1";
    public static String ratio2Param = "ratio2";
    public static String questionParam = "question";
    public static String optionAParam = "optiona";
    public static String optionBParam = "optionb";
    public static String optionCParam = "optionc";
    public static String optionDParam = "optiond";
    public static String optionEParam = "optione";
    public static String noteParam = "note";
    public static String userId1Param = "user_id1";
    public static String userId2Param = "user_id2";
    public static String matchIdParam = "match_id";
    /**
     * Numbers are kept as strings here and in twoValue so that they compare with equals against
     * text values.
     */
    public static String zeroValue = "0";
    public static String referCoinParam = "refer_coin";
    public static String earnCoinParam = "earn_coin";
    public static String rewardCoinParam = "reward_coin";
    public static String winnerIdParam = "winner_id";
    public static String opponentNameParam = "opponent_name";
    public static String opponentProfileParam = "opponent_profile";
    public static String myStatusParam = "mystatus";
    public static String allTimeScoreParam = "all_time_score";
    public static String allTimeRankParam = "all_time_rank";
    public static String moreAppsAction = "more_apps";

    /**
     * QuestionFragment compares a question's type with this value. On a match it keeps the options
     * in their stored order and hides options C and D.
     */
    public static String twoValue = "2";

    /**
     * The keys below use mixed capitalization, and string keys compare case-sensitively, so every
     * reader must spell them exactly as written here.
     */
    public static String leftBattleKey = "leftBattle";
    public static String isAvailKey = "isAvail";
    public static String langIdKey = "langId";
    public static String battleRoomKey = "BattleRoom";
    public static String opponentIdKey = "opponentID";
    public static String matchingIdKey = "matchingID";
    /**
     * This is the same value as nameParam, held in a separate field.
     */
    public static String nameKey = "name";
    public static String userIdKey = "userID";
    public static String questionsKey = "Questions";
    public static String rightAnsKey = "rightAns";
    public static String userSelectKey = "userSelect";
    public static String totalKey = "total";
    public static String destroyMatchAction = "destroy_match";
    /**
     * This is independent of timeoutMs, which is 45 seconds, so changing one does not change the
     * other.
     */
    public static int timeoutSeconds = 60;
    public static String answerMode = "0";
    /**
     * Starts at 0 and holds a millisecond count that a caller stores; nothing here resets it.
     */
    public static long pausedRemainingMillis;
    public static String spareTextB;
    public static String spareTextC;
    public static String shareAppText;
    public static String spareTextE;
    public static String spareTextF;
    /**
     * Both timestamps start at 0L until a caller assigns them.
     */
    public static long spareTimestampA = 0L;
    public static long spareTimestampB = 0L;
    public static String appVersion;
    /**
     * Color strings in #RRGGBB form. The first two hold the same value.
     */
    public static String spareTextH = "#00084c";
    public static String spareTextI = "#00084c";
    public static String spareTextJ = "#d8d8d8";
    public static String whiteColor = "#ffffff";
    public static int spareCountG = 13;
    public static int spareCountH = 4;
    public static int spareCountI = 7;
    public static int spareCountJ = 20;
    public static int spareCountK = 50;
    /**
     * Kept as a string, unlike the int counts around it.
     */
    public static String historyLimit = "5";
    public static int spareCountL = 25;
    /**
     * These millisecond values are built by multiplication: 1000 * 60 gives 60000, 1000 * 1 gives
     * 1000, and 1000 * 45 gives 45000. All of them fit comfortably in an int.
     */
    public static int questionTimeMs = 1000 * 60;
    public static int oneSecondMs = 1000 * 1;
    public static int timeoutMs = 1000 * 45;
    /**
     * With a penalty of 0, a wrong answer takes nothing away under these defaults.
     */
    public static int correctAnswerScore = 1;
    public static int wrongAnswerPenalty = 0;
    public static int spareCountM = 30;
    /**
     * The coin amounts rise by one per tier, from 1 to 4. The percentages appear only in the field
     * names, not in any value here.
     */
    public static int coinsAt30Percent = 1;
    public static int coinsAt40Percent = 2;
    public static int coinsAt60Percent = 3;
    public static int coinsAt80Percent = 4;
    /**
     * Ends with the query key, so appending a package name such as appPackageName completes a
     * store listing address.
     */
    public static String playStoreUrlPrefix = "http://play.google.com/store/apps/details?id=";
    /**
     * QuestionFragment reads this when its speech engine finishes initializing, so reassigning it
     * affects only engines that initialize afterward.
     */
    public static Locale speechLocale = Locale.US;
}
