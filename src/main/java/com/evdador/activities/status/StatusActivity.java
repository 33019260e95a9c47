/*
 * Shows the user's status screen: a cardio meter, muscle-strain overlays on a male or female body
 * image, a frequency badge, a one-time welcome line and a drawer menu, with an option to share the
 * meter on Facebook. onCreate calls setup, which wires the listeners, creates the FacebookUtil,
 * sets the body images, welcome text and menu, and starts loading workout sessions with this
 * activity as the completion listener. Every onResume redraws the cardio meter, muscles and badge.
 * Results reach onComplete: a MuscleResult is drawn as overlay bitmaps, and any other result with
 * a result code redraws the cardio status. The Facebook helper receives the resume, pause,
 * destroy, save-state and activity-result callbacks.
 */
package com.evdador.activities.status;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.CustomActionBarRoboActivity;
import com.evdador.activities.authentication.LoginActivity;
import com.evdador.activities.authentication.LogoutCommand;
import com.evdador.activities.exercise.GenerateMusclesCommand;
import com.evdador.activities.exercise.list.ExerciseActivity;
import com.evdador.activities.exercise.list.LoadWorkoutSessionsCommand;
import com.evdador.activities.instruction.InstructionActivity;
import com.evdador.model.UserModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.personal.User;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.model.utils.MuscleDrawableId;
import com.evdador.model.utils.MuscleResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.muscle.CardioCalculator;
import com.evdador.utils.muscle.ExerciseAttributesParser;
import com.evdador.utils.network.FacebookUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class StatusActivity extends CustomActionBarRoboActivity implements View.OnClickListener, OnSimpleCompleteListener, AdapterView.OnItemClickListener{

    /**
     * Drawable name prefixes; generateResourceName adds a zero-padded number from the cardio
     * angle, so drawables must be named prefix plus three digits, such as blue_step_042.
     */
    private static final String BLUE_STEP_NAME = "blue_step_";
    private static final String RED_STEP_NAME = "red_step_";

    /**
     * Request code used when starting ExerciseActivity; onActivityResult checks only the result
     * code, so a LOGOUT result leads to logout whatever request produced it.
     */
    public static final int EXERCISE_REQUEST = 123;

    private static final int HELP_POSITION = 0;
    private static final int INSTRUCTION_POSITION = 1;
    private static final int LOGOUT_POSITION = 2;

    @InjectView(R.id.cardio_background)
    private ImageView imgCardioBackground;

    @InjectView(R.id.cardio_red)
    private ImageView imgCardioRed;

    @InjectView(R.id.front)
    private ImageView imgFront;

    @InjectView(R.id.back)
    private ImageView imgBack;

    @InjectResource(R.string.welcome)
    private String welcome;

    @InjectView(R.id.front_container)
    protected RelativeLayout lyFront;

    @InjectView(R.id.back_container)
    protected RelativeLayout lyBack;

    @InjectView(R.id.frequency_badge)
    private ImageView imgFrequencyBadge;

    @InjectView(R.id.option_status)
    private RadioButton btnStatus;

    @InjectView(R.id.option_exercise)
    private RadioButton btnExercise;

    @InjectView(R.id.share_btn)
    protected ViewGroup btnShare;

    @InjectResource(R.string.facebook_status_upload_message)
    protected String facebookMessage;

    @InjectResource(R.drawable.actionbar_background_drawer)
    protected Drawable imgActionbarBackground;

    @InjectView(R.id.left_menu_list)
    protected ListView listMenu;

    @InjectResource(R.string.action_help_lbl)
    private String lblHelp;

    @InjectResource(R.string.instruction)
    private String lblInstruction;

    @InjectResource(R.string.action_logout_lbl)
    private String lblLogout;

    @InjectResource(R.drawable.white_hamburger)
    protected Drawable imgActionbarIcon;

    @Inject
    protected ExerciseAttributesParser exerciseAttributesParser;

    @InjectView(R.id.activity_meter_container)
    protected ViewGroup lyActivityMeterContainer;

    @InjectView(R.id.welcome_lbl)
    private TextView lblWelcome;

    /**
     * Created in setup during onCreate; each lifecycle callback passes events to it only when it
     * is non-null.
     */
    private FacebookUtil facebookUtil;

    @Inject
    private CardioCalculator cardioCalculator;

    @Inject
    private LogoutCommand logout;

    @Inject
    private GenerateMusclesCommand generateMuscles;

    @Inject
    private UserModel userModel;

    @Inject
    private LoadWorkoutSessionsCommand loadSessions;

    @Inject
    private WorkoutSessionModel workoutSessionModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status);

        setup(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onExercise leaves the exercise button checked, so the selection is reset here when the
        // user comes back from ExerciseActivity.
        onStatus();

        // Redrawn on every resume, not only at creation, so the meter, muscles and badge are
        // current whenever the screen returns.
        setupCardioStatus();

        hideWelcomeText();

        if (facebookUtil != null) {
            facebookUtil.onFacebookResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (facebookUtil != null) {
            facebookUtil.onFacebookPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (facebookUtil != null) {
            facebookUtil.onFacebookDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (facebookUtil != null) {
            facebookUtil.onFacebookSaveInstanceState(outState);
        }
    }

    private void hideWelcomeText(){
        // The label shows only while the user model's flag is set, and the flag is cleared right
        // away, so the greeting appears once until something sets the flag again.
        lblWelcome.setVisibility(userModel.isWasNotWelcomed() ?  View.VISIBLE :  View.INVISIBLE);
        userModel.setWasNotWelcomed(false);
    }

    private void setup(Bundle savedInstanceState) {


        onStatus();

        facebookUtil = new FacebookUtil(savedInstanceState, this, this);

        btnStatus.setOnClickListener(this);
        btnExercise.setOnClickListener(this);

        btnShare.setOnClickListener(this);

        setupGender();

        setupWelcome();

        setupLeftMenu();

        // Runs in onCreate, before onResume clears the welcome flag, so the command receives the
        // flag's original value; this activity is passed as the completion listener, so its result
        // arrives in onComplete.
        loadSessions.execute(this, this, workoutSessionModel.getCurrentLoadedSessionDate(), userModel.isWasNotWelcomed());

    }

    private void setupLeftMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.drawer_list_item, new String[]{lblHelp, lblInstruction, lblLogout});
        listMenu.setAdapter(adapter);
        listMenu.setOnItemClickListener(this);
    }

    protected void setupActionBar() {
        super.setupActionBar();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(imgActionbarBackground);

            // The up affordance is what makes the home item reach onOptionsItemSelected, where it
            // opens and closes the drawer list.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupGender() {
        // Male images are the default: they are used when there is no user, no sex value, or any
        // value other than GENDER_FEMALE.
        boolean man = true;
        final User user = userModel.getUser();

        if (user != null && user.sex != null) {
            final String sex = user.sex;
            man = !sex.equals(userModel.GENDER_FEMALE);
        }

        int imageFront = man ? R.drawable.man_front : R.drawable.kvinna_front;
        int imageBack = man ? R.drawable.man_back : R.drawable.kvinna_back;

        imgFront.setImageResource(imageFront);
        imgBack.setImageResource(imageBack);
    }

    private void setupWelcome() {
        final User user = userModel.getUser();

        // With no user the label keeps whatever text the layout gives it.
        if (user != null) {
            StringBuilder welcomeText = new StringBuilder(welcome);

            String firstName = user.firstName;

            // The first name wins; the last name is used only when the first name is null or
            // empty; with neither, the text is the welcome string followed by "!".
            if (firstName != null && firstName.length() > 0) {
                welcomeText.append(" ");
                welcomeText.append(firstName);
            }
            else {
                String lastName = user.lastName;

                if (lastName != null && lastName.length() > 0) {
                    welcomeText.append(" ");
                    welcomeText.append(lastName);
                }
            }

            welcomeText.append("!");

            lblWelcome.setText(welcomeText.toString());
        }
    }

    private void setupCardioStatus() {
        setupCardio();

        setupMuscles();

        setupBadge();
    }

    private void setupCardio(){
        int cardioStatus = cardioCalculator.getCardioAngle();

        setupStepResource(imgCardioBackground, BLUE_STEP_NAME, cardioStatus);

        setupStepResource(imgCardioRed, RED_STEP_NAME, cardioStatus);

        // The cooldown is treated as a percentage and doubled, so it reaches full opacity at half:
        // 30 gives 0.6, 50 gives 1.0 and 80 gives 1.6, which is capped to 1 below.
        float coolDown =  (float) (cardioCalculator.getCardioCoolDown() / 100.0) * 2;

        if(coolDown > 1){
            coolDown = 1;
        }

        // View.setAlpha(float) exists only from API 11 (Honeycomb); older devices go through the
        // NineOldAndroids helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imgCardioRed.setAlpha(coolDown);
        } else {
            ViewHelper.setAlpha(imgCardioRed, coolDown);
        }
    }

    private void setupBadge() {
        int badgeResource = cardioCalculator.calculateBadgeResource();

        // The default id means there is no badge to show, so the view is removed from the layout
        // with GONE rather than left blank.
        if (badgeResource == CardioCalculator.DEFAULT_BADGE_RESOURCE_ID) {
            imgFrequencyBadge.setVisibility(View.GONE);
        } else {
            imgFrequencyBadge.setVisibility(View.VISIBLE);
            imgFrequencyBadge.setImageResource(badgeResource);
        }
    }

    private void setupStepResource(ImageView imageView, String name, int cardioStatus) {
        String resourceName = generateResourceName(name, cardioStatus);

        Log.e("StatusActivity", resourceName);

        // Turns the generated name into a drawable id through the calculator's lookup against the
        // R.drawable class.
        int stepResource = cardioCalculator.getResId(resourceName, R.drawable.class);

        imageView.setImageResource(stepResource);
    }

    private String generateResourceName(String prefix, int status) {
        // Pads to three digits: 5 becomes "05" and then "005", 42 becomes "042", and 120 stays
        // "120"; values of 1000 or more are left unpadded.
        String suffix = "" + status;

        if (status < 10) {
            suffix = "0" + suffix;
        }

        if (status < 100) {
            suffix = "0" + suffix;
        }

        return prefix + suffix;
    }

    protected void setupMuscles() {
        // The strain map is converted into drawable ids, and the muscle images are built by the
        // command, which reports back through onComplete with a MuscleResult.
        Map<Integer, Double> muscleStrain = cardioCalculator.calculateMuscleStrain(CardioCalculator.STRENGTH_COOLDOWN_TIME_IN_MINUTES);

        List<MuscleDrawableId> muscles = exerciseAttributesParser.getMuscleIds(muscleStrain);

        generateMuscles.execute(this, muscles, this);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        boolean result;

        switch (keycode) {

            // The hardware menu key opens and closes the drawer, the same as the action bar home
            // button.
            case KeyEvent.KEYCODE_MENU:
                result = onHomeClick();
                break;
            default:
                result = super.onKeyDown(keycode, e);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.option_status:

                onStatus();

                break;

            case R.id.option_exercise:

                onExercise();

                break;
            case R.id.share_btn:

                onShare();

                break;

            default:
                break;
        }
    }

    private void onShare() {
        // Destroying the old cache before re-enabling it forces a fresh capture, so the shared
        // image matches what is on screen now.
        lyActivityMeterContainer.destroyDrawingCache();
        lyActivityMeterContainer.setDrawingCacheEnabled(true);

        Bitmap drawingCache = lyActivityMeterContainer.getDrawingCache();

        if (drawingCache != null) {
            int width = getResources().getDisplayMetrics().widthPixels;

            // Crops a centered square. Landscape case: width 1080 and cache height 600 give x =
            // 540 - 300 = 240 and a 600 square, and width becomes 600. Otherwise, with height 1200
            // and width 1080, y = 600 - 540 = 60 and the square is 1080 wide.
            if (width > drawingCache.getHeight()) {
                drawingCache = Bitmap.createBitmap(drawingCache, (int) (width / 2.0f - (drawingCache.getHeight() * 0.5f)), 0, drawingCache.getHeight(),
                        drawingCache.getHeight());
                width = drawingCache.getHeight();
            }
            else {
                drawingCache = Bitmap.createBitmap(drawingCache, 0, (int) (drawingCache.getHeight() / 2.0f - (width * 0.5f)), width, width);
            }

            Bitmap foreground = drawingCache;
            Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.background_grey);

            // The grey background is scaled to the same square so it fills the whole composite.
            if (background.getWidth() != width || background.getHeight() != width) {
                background = Bitmap.createScaledBitmap(background, width, width, true);
            }

            Bitmap combined = Bitmap.createBitmap(width, width, foreground.getConfig());
            Canvas canvas = new Canvas(combined);
            // The background is drawn first so the captured meter sits on top, with grey showing
            // through any transparent parts.
            canvas.drawBitmap(background, new Matrix(), null);
            canvas.drawBitmap(foreground, 0, 0, null);

            // If there is no drawing cache, or either the helper or the message is null, nothing
            // is posted.
            if (facebookUtil != null && facebookMessage != null) {
                facebookUtil.updateStatusWithPhoto(facebookMessage, combined);
            }
        }
    }

    private void onStatus() {
        // The two radio buttons are checked and unchecked by hand here and in onExercise.
        btnStatus.setChecked(true);
        btnExercise.setChecked(false);
    }

    private void onExercise() {
        btnStatus.setChecked(false);
        btnExercise.setChecked(true);

        Intent intent = new Intent(StatusActivity.this, ExerciseActivity.class);
        // The exercise screen opens with no transition animation, and with a request code so its
        // result comes back to onActivityResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, EXERCISE_REQUEST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = false;

        switch (id) {
            case android.R.id.home:

                result = onHomeClick();

                break;
            case R.id.action_logout:

                result = onLogout();

                break;
            case R.id.action_help:

                result = onHelp();

                break;
        }

        // Unknown items, and any handler that returns false, fall through to the superclass.
        if(!result){
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private boolean onHomeClick(){
        // Any state other than GONE, including INVISIBLE, is treated as open and hidden with GONE.
        if(listMenu.getVisibility() == View.GONE){
            listMenu.setVisibility(View.VISIBLE);
        }
        else{
            listMenu.setVisibility(View.GONE);
        }

        return true;
    }

    private boolean onHelp(){
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.HELP_URL));
        startActivity(myIntent);

        return true;
    }

    private boolean onLogout(){
        // Logout runs first, then this screen finishes and the login screen starts, so the status
        // screen does not stay in the back stack.
        logout.execute(this);

        finish();

        Intent intent = new Intent(StatusActivity.this, LoginActivity.class);
        startActivity(intent);

        return true;
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Results that are null or have no result code are ignored.
        if (result != null && result.getResultCode() != null) {
            if(result instanceof MuscleResult){
                onMuscleResult((MuscleResult)result);
            }
            else {
                setupCardioStatus();
            }
        }
    }

    private void onMuscleResult(MuscleResult muscleResult) {

        // Clearing each container and re-adding only the base body image removes the overlays from
        // earlier results, so overlays do not pile up across runs.
        lyFront.removeAllViews();
        lyFront.addView(imgFront);

        lyBack.removeAllViews();
        lyBack.addView(imgBack);

        Bitmap front = muscleResult.getFront();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        // The local imgFront and imgBack hide the fields of the same name; the fields remain the
        // base images, and each new view is an overlay added above them.
        if (front != null) {
            ImageView imgFront = new ImageView(this);
            imgFront.setLayoutParams(params);
            imgFront.setImageBitmap(front);
            lyFront.addView(imgFront);
        }

        Bitmap back = muscleResult.getBack();

        if (back != null) {
            ImageView imgBack = new ImageView(this);
            imgBack.setLayoutParams(params);
            imgBack.setImageBitmap(back);
            lyBack.addView(imgBack);
        }

    }

    /**
     * Errors from the commands leave the screen unchanged.
     */
    @Override
    public void onError(String resultCode, Exception ex) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes before the chosen action runs.
        listMenu.setVisibility(View.GONE);

        // Positions follow the order of the array in setupLeftMenu, so the position constants and
        // that array must be kept in step.
        switch (position){
            case HELP_POSITION:
                onHelp();
                break;
            case INSTRUCTION_POSITION:
                onInstruction();
                break;
            case LOGOUT_POSITION:
                onLogout();
                break;
        }
    }

    private void onInstruction() {
        Intent intent = new Intent(StatusActivity.this, InstructionActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook gets the result first so its login flow can finish, whatever request the result
        // belongs to.
        if (facebookUtil != null) {
            facebookUtil.onFacebookActivityResult(requestCode, resultCode, data);
        }

        // The user logged out on the week view.
        if(resultCode == ExerciseActivity.LOGOUT){
            onLogout();
        }
    }
}
