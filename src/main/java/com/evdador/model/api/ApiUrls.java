/*
 * Collects the portal's page addresses and OData service endpoints as string constants, all built
 * from one host. Some are templates holding tokens such as {id}, {receipt} and {signature}, also
 * declared here, which must be replaced with real values before a request. Several add $expand
 * options so that related records come back nested in the response.
 */
package com.evdador.model.api;

public class ApiUrls {

    /**
     * The portal's address; the Java system property evdador.server (e.g. http://127.0.0.1:8080)
     * points the app at another one. Every URL below follows it.
     */
    private static final String HOST = System.getProperty("evdador.server", "https://www.training-portal.example");

    /**
     * Static fields initialize in declaration order, so HOST must stay above this line. HOST is
     * read once at class initialization, so setting the property later changes nothing.
     */
    public static final String SERVER_URL = HOST + "/DataService.svc";

    public static final String HELP_URL = HOST + "/help";
    public static final String REGISTER_URL = HOST + "/RegisterMember.aspx";
    public static final String FORGOT_PASSWORD_URL = HOST + "/ResetPassword.aspx";

    public static final String LOGIN_GET = SERVER_URL + "/Login";
    public static final String ACCEPT_AGREEMENT_PUT = SERVER_URL + "/Users";
    public static final String EXERCISES_WITH_MUSCLES_GET = SERVER_URL + "/Exercises"
            + "?$expand=ExerciseMuscles";
    public static final String MUSCLE_GROUPS_WITH_MUSCLES_GET = SERVER_URL + "/MuscleGroups"
            + "?$expand=Muscles";
    public static final String WORKOUT_SESSIONS_GET = SERVER_URL + "/WorkoutSessions";
    /**
     * Begins with & rather than ?, so it only fits after a URL that already has a ? query; %2C is
     * an encoded comma between the two expand paths.
     */
    public static final String WORKOUT_SESSIONS_EXPAND
            = "&$expand=Workouts/Exercise/ExerciseMuscles%2CWorkouts/Sets";
    public static final String ADD_WORKOUT_SESSION_GET = SERVER_URL + "/CreateWorkoutSession";
    public static final String ADD_WORKOUT_POST = SERVER_URL + "/WorkoutSessions";
    public static final String UPDATE_WORKOUT_PUT = "/Workouts";
    public static final String WORKOUT_DELETE = SERVER_URL + "/Workouts";
    public static final String PACKAGES_GET = SERVER_URL + "/Packages"
            + "?$expand=Exercises/ExerciseMuscles";
    public static final String PACKAGES_AVAILABLE_GET = SERVER_URL + "/AvailablePackages";
    public static final String PACKAGE_LEVELS_GET = SERVER_URL + "/Levels";
    public static final String PACKAGE_SUPPLIERS_GET = SERVER_URL + "/Suppliers";
    public static final String FREE_EXERCISES_GET = SERVER_URL + "/FreeExercises";
    public static final String FREE_EXERCISES_GET_WITH_MUSCLES = SERVER_URL + "/FreeExercises"
            + "?$expand=ExerciseMuscles";
    public static final String FAVORITE_EXERCISES_GET = SERVER_URL + "/FavoriteExercises";
    /**
     * Replace the {id} token with the exercise id; for example, 42 gives
     * .../AddFavoriteExercise?exerciseId=42.
     */
    public static final String ADD_FAVORITE_EXERCISE_POST = SERVER_URL + "/AddFavoriteExercise"
            + "?exerciseId={id}";
    public static final String DELETE_FAVORITE_EXERCISE_POST = SERVER_URL + "/DeleteFavoriteExercise"
            + "?exerciseId={id}";
    /**
     * Each token sits between %27 (an encoded single quote), so after substitution the query reads
     * receipt='...'&signature='...'.
     */
    public static final String CONFIRM_PAYMENT_GET = SERVER_URL + "/ConfirmPayment"
            + "?$expand=Exercises/ExerciseMuscles"
            + "&receipt=%27{receipt}%27"
            + "&signature=%27{signature}%27";

    public static final String IMAGE_PATH = HOST + "/Assets";

    public static final String COOKIE_NAME = "Cookie";
    /**
     * Includes the JSON key and its quotes, so it matches raw response text rather than a parsed
     * field.
     */
    public static final String AUTHENTICATION_FAILED = "\"Message\":\"Authentication failed.\"";

    public static final String EXERCISE_ID_PARAM = "{id}";

    public static final String QUOTATION_MARK_CODE = "%27";
    public static final String BRACKET_LEFT = "%28";
    public static final String BRACKET_RIGHT = "%29";

    private static final String SIGNATURE = "signature=%27{signature}%27";
    private static final String RECEIPT = "receipt=%27{receipt}%27";

    public static final String SIGNATURE_PARAM = "{signature}";
    public static final String RECEIPT_PARAM = "{receipt}";
}
