package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the SwipeListView library (not served): a ListView whose rows open on a horizontal
 * swipe and close on the next one. A row's front is its view with the id "workout_front" (the app's
 * row layout); opening slides the front aside by its width, showing what lies behind it.
 */
public class SwipeListView extends ListView {

    private static final String FRONT_ID_NAME = "workout_front";

    private final int frontId;
    private final int touchSlop;
    private final SparseBooleanArray choices = new SparseBooleanArray();
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private int swipeActionLeft;
    private int swipeActionRight;
    private float downX;
    private float downY;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The front id comes from this fixed name; the attrs are not read for it, unlike the
        // library, which takes the front view from the swipeFrontView layout attribute.
        frontId = getResources().getIdentifier(FRONT_ID_NAME, "id", context.getPackageName());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A row scrolled out of sight comes back closed.
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                View front = view.findViewById(frontId);
                if (front != null) {
                    front.setTranslationX(0);
                }
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * The action handed to onStartOpen when a row opens to the left; any action reveals the back.
     */
    public void setSwipeActionLeft(int action) {
        swipeActionLeft = action;
    }

    /**
     * As setSwipeActionLeft, for rows opening to the right.
     */
    public void setSwipeActionRight(int action) {
        swipeActionRight = action;
    }

    /**
     * Closes every open row in sight.
     */
    public void closeOpenedItems() {
        closeOpenedItems(INVALID_POSITION);
    }

    /**
     * Closes every open row in sight but the one at position.
     */
    public void closeOpenedItems(int position) {
        for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
            if (i != position && isOpen(i)) {
                close(i);
            }
        }
    }

    /**
     * Flips the chosen state of the row at position and reports it through onChoiceChanged.
     */
    public void swapChoiceState(int position) {
        boolean chosen = !choices.get(position);
        choices.put(position, chosen);
        listener.onChoiceChanged(position, chosen);
    }

    /**
     * A tap on a closed row is a tap on its front view.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (!isOpen(position)) {
            listener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    /**
     * A horizontal swipe over a row opens it towards the swipe, or closes it when it is open. The
     * swipe's lift reaches the rows as a cancel, so it clicks nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The row moves only when the finger lifts, whereas the library drags the front along
            // with the finger.
            float dx = event.getX() - downX;
            int position = pointToPosition((int) downX, (int) downY);
            if (position != INVALID_POSITION && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (isOpen(position)) {
                    close(position);
                } else {
                    open(position, dx > 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private View front(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(frontId);
    }

    private boolean isOpen(int position) {
        View front = front(position);
        return front != null && front.getTranslationX() != 0;
    }

    private void open(int position, boolean right) {
        View front = front(position);
        if (front != null) {
            listener.onStartOpen(position, right ? swipeActionRight : swipeActionLeft, right);
            // The front jumps at once by its full width, with no animation and no swipe offset as
            // in the library.
            front.setTranslationX(right ? front.getWidth() : -front.getWidth());
            listener.onOpened(position, right);
        }
    }

    private void close(int position) {
        View front = front(position);
        boolean fromRight = front.getTranslationX() > 0;
        front.setTranslationX(0);
        listener.onClosed(position, fromRight);
    }
}
