/*
 * Runs a filter panel for the exercise list, with three category check boxes, three equipment
 * check boxes and six tappable muscle images on a male or female figure picked from the user
 * model. Each click or touch updates the views and mirrors the new state into ExerciseModel's
 * category and muscle filters, which are reset when the panel is built. The handlers keep at least
 * one category and one enabled equipment type checked, and enable or grey out dependent controls
 * before pushing filter values. Closing sends a FILTER_CLOSED result to the listener and hides the
 * panel, and areFiltersUsed reports any departure from the all-on starting state.
 */
package com.evdador.activities.exercise.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.nineoldandroids.view.ViewHelper;

import roboguice.RoboGuice;

public class ExerciseFilterPanel implements View.OnClickListener, View.OnTouchListener {

    /**
     * Result text handed to the listener when the close button is clicked.
     */
    public static final String FILTER_CLOSED = "FilterClosed";
    @Inject
    protected UserModel userModel;
    @Inject
    protected ExerciseModel exerciseModel;
    /**
     * Called only from onCloseClick.
     */
    private OnSimpleCompleteListener handlers;
    // All of the panel
    private View panel;
    // Program content
    // Content categories (Program == Category)
    private CheckBox catStrength; // Cat 3, 2, 1
    private CheckBox catCardio; // Cat 7, 6
    private CheckBox catClassesSports;// Cat 4, 5
    // Equipment types
    private CheckBox equBodyweight; // Cat 3
    private CheckBox equFreeWeight; // Cat 2 or Cat 7
    private CheckBox equMachine; // Cat 1 or Cat 6
    // Close
    private View btnClose;
    // Muscle groups
    private ImageView imgBack;
    private ImageView imgChest;
    private ImageView imgArms;
    private ImageView imgLegs;
    private ImageView imgShoulders;
    private ImageView imgStomach;

    /**
     * Members must be injected before setup(), because setupFilters reads userModel and
     * exerciseModel. The passed panel must contain every view id looked up during setup.
     */
    public ExerciseFilterPanel(Context context, OnSimpleCompleteListener handlers, View panel) {
        this.panel = panel;
        this.handlers = handlers;
        RoboGuice.injectMembers(context, this);
        setup();
    }

    private void setup() {
        setupButtons();
        setupCategoriesAndEquipmentTypes();
        setupFilters();
    }

    private void setupButtons() {
        btnClose = setupBtn(R.id.filter_close);
    }

    private void setupCategoriesAndEquipmentTypes() {
        catStrength = setupCheckBox(R.id.strength_check);
        catCardio = setupCheckBox(R.id.cardio_check);
        catClassesSports = setupCheckBox(R.id.cs_check);
        equBodyweight = setupCheckBox(R.id.bodyweigth_check);
        equFreeWeight = setupCheckBox(R.id.free_weight_check);
        equMachine = setupCheckBox(R.id.machine_check);
    }

    /**
     * The other gender's figure is hidden with GONE and its images are never wired, so only the
     * visible figure's images are stored and receive touches.
     */
    private void setupFilters() {
        boolean isMale = userModel.isMale();
        exerciseModel.resetFilters();
        View kvinna = panel.findViewById(R.id.kvinna_filter);
        kvinna.setVisibility(isMale ? View.GONE : View.VISIBLE);
        View man = panel.findViewById(R.id.man_filter);
        man.setVisibility(!isMale ? View.GONE : View.VISIBLE);
        View figure = isMale ? man : kvinna;
        imgBack = setupFilterImage(figure, R.id.filter_back);
        imgChest = setupFilterImage(figure, R.id.filter_chest);
        imgArms = setupFilterImage(figure, R.id.filter_arms);
        imgLegs = setupFilterImage(figure, R.id.filter_legs);
        imgShoulders = setupFilterImage(figure, R.id.filter_shoulders);
        imgStomach = setupFilterImage(figure, R.id.filter_stomach);
    }

    private View setupBtn(int id) {
        View btn = panel.findViewById(id);
        btn.setOnClickListener(this);
        return btn;
    }

    /**
     * Every box starts checked. setChecked does not go through the click listener, so no handler
     * runs here and the model only sees the reset from setupFilters.
     */
    private CheckBox setupCheckBox(int id) {
        CheckBox btn = (CheckBox) panel.findViewById(id);
        btn.setOnClickListener(this);
        btn.setChecked(true);
        return btn;
    }

    /**
     * Muscle images start selected, and the drawing cache is enabled so onTouch can read the pixel
     * under the finger.
     */
    private ImageView setupFilterImage(View filter, int id) {
        ImageView btn = (ImageView) filter.findViewById(id);
        btn.setSelected(true);
        btn.setDrawingCacheEnabled(true);
        btn.setOnTouchListener(this);
        return btn;
    }

    /**
     * Hit-tests against the image's own pixels, so only a touch on a pixel whose ARGB value is
     * non-zero counts. A fully transparent pixel leaves handled false and the listener does not
     * claim the event. Coordinates past the right or bottom edge are clamped to the last pixel: x
     * 120.5 on a 120-wide bitmap reads column 119. An exception, for example from a negative
     * coordinate reaching getPixel, is printed and the touch stays unhandled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        try {
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            int color = bmp.getPixel(
                    event.getX() < bmp.getWidth() ? (int) event.getX() : bmp.getWidth() - 1,
                    event.getY() < bmp.getHeight() ? (int) event.getY() : bmp.getHeight() - 1);
            if (color != 0) {
                onTouchNonTransparent(v, event);
                handled = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return handled;
    }

    /**
     * Only ACTION_DOWN toggles, so one tap flips a muscle once. Claiming the down event keeps the
     * rest of the gesture on this view, where the default branch ignores it.
     */
    private void onTouchNonTransparent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onFilterTouched(v, event);
                break;
            default:
                break;
        }
    }

    private void onFilterTouched(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.filter_back:
                onMuscleFilterSelect(v, ExerciseModel.BACK_GROUP);
                break;
            case R.id.filter_shoulders:
                onMuscleFilterSelect(v, ExerciseModel.SHOULDERS_GROUP);
                break;
            case R.id.filter_arms:
                onMuscleFilterSelect(v, ExerciseModel.ARMS_GROUP);
                break;
            case R.id.filter_legs:
                onMuscleFilterSelect(v, ExerciseModel.LEGS_GROUP);
                break;
            case R.id.filter_stomach:
                onMuscleFilterSelect(v, ExerciseModel.STOMACH_GROUP);
                break;
            case R.id.filter_chest:
                onMuscleFilterSelect(v, ExerciseModel.CHEST_GROUP);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the view's selected state and passes the same flag to the model for that group.
     * Greyed-out images are disabled, and Android does not call a touch listener on a disabled
     * view, so they cannot be toggled.
     */
    private void onMuscleFilterSelect(View filter, int id) {
        boolean selected = !filter.isSelected();
        filter.setSelected(selected);
        exerciseModel.setMuscleGroupById(id, selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_close:
                onCloseClick();
                break;
            case R.id.strength_check:
                onStrengthCheck();
                break;
            case R.id.cardio_check:
                onCardioCheck();
                break;
            case R.id.cs_check:
                onClassesSportsCheck();
                break;
            case R.id.bodyweigth_check:
                onBodyweightCheck();
                break;
            case R.id.free_weight_check:
                onFreeWeightCheck();
                break;
            case R.id.machine_check:
                onMachineCheck();
                break;
            default:
                break;
        }
    }

    /**
     * If this click left no category checked, the box is re-checked and nothing else changes.
     * Otherwise the muscles are enabled when classes/sports is checked, and disabled when it and
     * strength are both unchecked, leaving cardio alone. A single box drives both the CLASS and
     * SPORT filters.
     */
    private void onClassesSportsCheck() {
        if (!enableIfAllCategoriesUnChecked(catClassesSports)) {
            if (catClassesSports.isChecked()) enableAllMuscles(true);
            else if (!catStrength.isChecked()) enableAllMuscles(false);
            exerciseModel.setCategoryFilter(ExerciseModel.CLASS, catClassesSports.isChecked());
            exerciseModel.setCategoryFilter(ExerciseModel.SPORT, catClassesSports.isChecked());
        }
    }

    /**
     * After the guard, the three strength filters are written as equipment checked AND strength
     * checked, so unchecking strength clears all three at once.
     */
    private void onStrengthCheck() {
        if (!enableIfAllCategoriesUnChecked(catStrength)) {
            if (catStrength.isChecked()) {
                enableEquipmentTypes(true);
                enableAllMuscles(true);
            } else if (catCardio.isChecked()) {
                equBodyweight.setEnabled(false);
                // With bodyweight alone checked, cardio gets both of its equipment types, as in
                // onCardioCheck, so one enabled type stays checked.
                if (allEquipmentTypesUnChecked()) {
                    equFreeWeight.setChecked(true);
                    equMachine.setChecked(true);
                    exerciseModel.setCategoryFilter(ExerciseModel.CARDIO_FREE_WEIGHT, true);
                    exerciseModel.setCategoryFilter(ExerciseModel.CARDIO_MACHINE, true);
                }
                if (!catClassesSports.isChecked())
                    enableAllMuscles(false);
            } else {
                // Only classes/sports remains, so no equipment type applies and all three are
                // disabled.
                enableEquipmentTypes(false);
            }
            exerciseModel.setCategoryFilter(ExerciseModel.STRENGTH_BODYWEIGHT,
                    equBodyweight.isChecked() && catStrength.isChecked());
            exerciseModel.setCategoryFilter(ExerciseModel.STRENGTH_FREE_WEIGHT,
                    equFreeWeight.isChecked() && catStrength.isChecked());
            exerciseModel.setCategoryFilter(ExerciseModel.STRENGTH_MACHINE,
                    equMachine.isChecked() && catStrength.isChecked());
        }
    }

    /**
     * Relies on the rule that at least one category is always checked, so with the other two off,
     * cardio must be on.
     */
    public boolean isOnlyCardioChecked() {
        return !catClassesSports.isChecked() && !catStrength.isChecked();
    }

    /**
     * Checking cardio re-enables free weight and machine but not bodyweight. If neither enabled
     * type is checked, both are checked so the cardio filters written below are non-empty.
     * Unchecking cardio while strength is also off disables all equipment. Muscle enablement is
     * left as it is.
     */
    private void onCardioCheck() {
        if (!enableIfAllCategoriesUnChecked(catCardio)) {
            if (catCardio.isChecked()) {
                equFreeWeight.setEnabled(true);
                equMachine.setEnabled(true);
                if (allEquipmentTypesUnChecked()) {
                    equFreeWeight.setChecked(true);
                    equMachine.setChecked(true);
                }
            } else if (!catStrength.isChecked()) {
                enableEquipmentTypes(false);
            }
            exerciseModel.setCategoryFilter(ExerciseModel.CARDIO_FREE_WEIGHT,
                    equFreeWeight.isChecked() && catCardio.isChecked());
            exerciseModel.setCategoryFilter(ExerciseModel.CARDIO_MACHINE,
                    equMachine.isChecked() && catCardio.isChecked());
        }
    }

    /**
     * Disabled muscles are drawn at 40% opacity. The platform setAlpha exists from Honeycomb on,
     * and the nineoldandroids helper covers older versions.
     */
    private void enableAllMuscles(boolean enabled) {
        ImageView[] imageViews = new ImageView[]{imgBack, imgArms, imgChest, imgLegs,
                imgShoulders, imgStomach};
        for (ImageView imageView : imageViews) {
            imageView.setEnabled(enabled);
            float alpha = (float) (enabled ? 1.0 : 0.4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                imageView.setAlpha(alpha);
            } else {
                ViewHelper.setAlpha(imageView, alpha);
            }
        }
    }

    /**
     * Keeps the rule that one category stays checked. If this click unchecked the last one, the
     * clicked box is checked again and true tells the caller to skip its model updates. For
     * example, with only cardio on, unchecking cardio re-checks it and leaves the filters
     * unchanged.
     */
    private boolean enableIfAllCategoriesUnChecked(CheckBox filter) {
        boolean result;
        // Assignment inside the condition: result holds whether all three were unchecked.
        if (result = allCategoriesUnChecked()) {
            filter.setChecked(true);
        }
        return result;
    }

    private boolean allCategoriesUnChecked() {
        return !catStrength.isChecked() && !catClassesSports.isChecked() && !catCardio.isChecked();
    }

    /**
     * Bodyweight only feeds the strength filter, since cardio has no bodyweight category.
     */
    private void onBodyweightCheck() {
        if (!enableIfAllEquipmentTypeUnChecked(equBodyweight)) {
            exerciseModel.setCategoryFilter(ExerciseModel.STRENGTH_BODYWEIGHT,
                    equBodyweight.isChecked() && catStrength.isChecked());
        }
    }

    private void onFreeWeightCheck() {
        if (!enableIfAllEquipmentTypeUnChecked(equFreeWeight)) {
            exerciseModel.setCategoryFilter(ExerciseModel.STRENGTH_FREE_WEIGHT,
                    equFreeWeight.isChecked() && catStrength.isChecked());
            exerciseModel.setCategoryFilter(ExerciseModel.CARDIO_FREE_WEIGHT,
                    equFreeWeight.isChecked() && catCardio.isChecked());
        }
    }

    private void onMachineCheck() {
        if (!enableIfAllEquipmentTypeUnChecked(equMachine)) {
            exerciseModel.setCategoryFilter(ExerciseModel.STRENGTH_MACHINE,
                    equMachine.isChecked() && catStrength.isChecked());
            exerciseModel.setCategoryFilter(ExerciseModel.CARDIO_MACHINE,
                    equMachine.isChecked() && catCardio.isChecked());
        }
    }

    /**
     * Same guard as for categories, but over enabled equipment types: the clicked box is
     * re-checked when no enabled type is still checked.
     */
    private boolean enableIfAllEquipmentTypeUnChecked(CheckBox filter) {
        boolean result;
        if (result = allEquipmentTypesUnChecked())
            filter.setChecked(true);
        return result;
    }

    /**
     * A disabled box counts as unchecked even if its check mark is set. For example, bodyweight
     * checked but disabled, with free weight and machine unchecked, gives true.
     */
    private boolean allEquipmentTypesUnChecked() {
        return (!equBodyweight.isChecked() || !equBodyweight.isEnabled())
                && (!equFreeWeight.isChecked() || !equFreeWeight.isEnabled())
                && (!equMachine.isChecked() || !equMachine.isEnabled());
    }

    private void enableEquipmentTypes(boolean enable) {
        equMachine.setEnabled(enable);
        equBodyweight.setEnabled(enable);
        equFreeWeight.setEnabled(enable);
    }

    /**
     * The listener is notified before the panel is hidden.
     */
    private void onCloseClick() {
        handlers.onComplete(new SimpleCompleteResult(FILTER_CLOSED));
        hide();
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    /**
     * True as soon as any check box is unchecked or any muscle image is deselected. The all-on
     * state from setup returns false. A checked box that is only disabled does not count as a used
     * filter.
     */
    public boolean areFiltersUsed() {
        CheckBox[] checkBoxes = new CheckBox[]{catCardio, catClassesSports,
                catStrength, equBodyweight, equFreeWeight, equMachine};
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked())
                return true;
        }
        ImageView[] imageViews = new ImageView[]{imgBack, imgArms, imgChest, imgLegs,
                imgShoulders, imgStomach};
        for (ImageView imageView : imageViews) {
            if (!imageView.isSelected())
                return true;
        }
        return false;
    }
}
