package com.fortysevendeg.swipelistview;

/**
 * Stand-in for the SwipeListView library's listener base (the library is not served). Every call
 * does nothing until overridden.
 */
public class BaseSwipeListViewListener {

    /**
     * The closed row at position was tapped.
     */
    public void onClickFrontView(int position) {
    }

    /**
     * swapChoiceState flipped the chosen state of the row at position.
     */
    public void onChoiceChanged(int position, boolean selected) {
    }

    /**
     * The row at position is about to open; action is the swipe action set for that side.
     */
    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }
}
