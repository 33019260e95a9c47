/*
 * Shows the intro slides in a swipeable pager with a circle indicator, and closes once the user
 * drags past the last slide or presses back. The FIRST_INIT_PARAM intent extra decides whether
 * closing also opens the login screen. Page callbacks reach the activity through the indicator,
 * and only scroll-state changes are acted on, compared across calls through previousState and
 * lastPosition.
 */
package com.evdador.activities.instruction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evdador.R;
import com.evdador.activities.authentication.LoginActivity;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.view.uicontrols.CustomViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class InstructionActivity extends RoboFragmentActivity implements OnSimpleCompleteListener, ViewPager.OnPageChangeListener {

    /**
     * Key of a boolean intent extra; when true, leaving the slides also starts LoginActivity, and
     * a missing extra counts as false.
     */
    public final static String FIRST_INIT_PARAM = "FinishParam";

    @InjectView(R.id.pager)
    protected CustomViewPager pager;

    @InjectView(R.id.circle_indicator)
    protected CirclePageIndicator circlePageIndicator;

    private FullScreenImageAdapter adapter;
    /**
     * Scroll state seen at the previous state change; it starts at 0, the value of
     * ViewPager.SCROLL_STATE_IDLE.
     */
    private int previousState;
    /**
     * Page that was current at the previous scroll-state change.
     */
    private int lastPosition;
    private boolean wasFirstInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        setup();
    }

    private void setup() {
        // A missing intent or extra gives false, so no login screen follows.
        wasFirstInit = getIntent() != null ? getIntent().getBooleanExtra(FIRST_INIT_PARAM, false) : false;
        ArrayList<Integer> slides = new ArrayList<>();

        slides.add(R.drawable.intro_slide1);
        slides.add(R.drawable.intro_slide2);
        slides.add(R.drawable.intro_slide3);
        slides.add(R.drawable.intro_slide4);

        adapter = new FullScreenImageAdapter(getSupportFragmentManager(), this, this, slides);
        pager.setAdapter(adapter);
        circlePageIndicator.setViewPager(pager);
        // setViewPager makes the indicator the pager's page-change listener, so this activity
        // registers with the indicator, which passes the pager's callbacks on.
        circlePageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {

    }

    @Override
    public void onError(String resultCode, Exception ex) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With four slides, lastIdx is 3.
        int lastIdx = adapter.getCount() - 1;
        int curItem = pager.getCurrentItem();

        // a drag on the last page that ends without changing the page means the user swiped past the end
        if(curItem == lastIdx && state == ViewPager.SCROLL_STATE_IDLE && previousState == ViewPager.SCROLL_STATE_DRAGGING && lastPosition == curItem){
            onLastPageScrolled();
        }

        // Saving these only after the check lets the next call compare against this one. Example
        // with four slides: on index 3 a drag sets previousState to DRAGGING; if the user lets go
        // without the page moving, the next call sees IDLE with curItem 3 equal to lastPosition 3,
        // and the slides close.
        lastPosition = curItem;
        previousState = state;
    }

    private void onLastPageScrolled() {
        // The slides close in every case; the login screen opens only when wasFirstInit was set.
        finish();
        if(wasFirstInit){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the slides through the default handling, then, as at the end of the slides,
        // starts LoginActivity when wasFirstInit is set.
        super.onBackPressed();
        if(wasFirstInit){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
