/*
 * Layout that clips its children's drawing to a rounded rectangle covering the whole view, with a
 * corner radius of 5 pixels. The clip is applied in dispatchDraw, so it affects the children; the
 * layout's own background is drawn earlier and is not clipped.
 */
package com.evdador.view.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CroppedLinearLayout extends LinearLayout {
    private static final int CORNER_RADIUS = 5;
    private static final int CROP_BOTTOM = 0;
    private static final int CROP_TOP = 0;

    public CroppedLinearLayout(Context context) {
        super(context);
    }

    public CroppedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CroppedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path clipPath = new Path();
        // Because CROP_BOTTOM is 0, the rectangle matches the view's bounds exactly.
        RectF rect = new RectF(0, 0, this.getWidth(),
                               this.getHeight() + CROP_BOTTOM);
        clipPath.addRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        // The clip has to be set before super.dispatchDraw so that the children are drawn inside
        // it.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }
}
