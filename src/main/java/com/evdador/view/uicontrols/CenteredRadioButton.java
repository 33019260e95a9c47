/*
 * Radio button that can paint an extra drawable, named by the res-auto "buttonIcon" layout
 * attribute, centered over the normal radio button rendering. The constructors that take
 * attributes look up that drawable once; onDraw then sizes, positions and draws it after the
 * superclass has drawn, passing on the button's current drawable state each frame.
 */
package com.evdador.view.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CenteredRadioButton extends RadioButton {
    private final String RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private final String BUTTON_ICON = "buttonIcon";
    private final int DEFAULT_VALUE = -1;

    private Drawable buttonDrawable;
    protected int posY;
    protected int posX;
    protected int width;
    protected int height;

    /**
     * Without attributes no icon is loaded, so onDraw draws only the standard button.
     */
    public CenteredRadioButton(Context context) {
        super(context);
    }

    public CenteredRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawable(context, attrs);
    }

    public CenteredRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupDrawable(context, attrs);
    }

    protected void setupDrawable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The -1 default works as a sentinel for an absent attribute, leaving buttonDrawable
            // null.
            int resourceId = attrs.getAttributeResourceValue(RES_AUTO_NAMESPACE,
                                                             BUTTON_ICON,
                                                             DEFAULT_VALUE);
            if (resourceId != DEFAULT_VALUE) {
                buttonDrawable = getResources().getDrawable(resourceId);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable != null) {
            if (height != buttonDrawable.getIntrinsicHeight() ||
                width != buttonDrawable.getIntrinsicHeight()) {
                height = buttonDrawable.getIntrinsicHeight();
                width = buttonDrawable.getIntrinsicWidth();
                // Centering example: a 100x60 view with a 40x20 drawable gives posX 30 and posY
                // 20.
                posY = (getHeight() - height) / 2;
                posX = (getWidth() - width) / 2;
            }
            // Copying the button's state before drawing lets a state-list icon show its checked or
            // pressed variant.
            buttonDrawable.setState(getDrawableState());
            buttonDrawable.setBounds(posX, posY, posX + width, posY + height);
            buttonDrawable.draw(canvas);
        }
    }
}
