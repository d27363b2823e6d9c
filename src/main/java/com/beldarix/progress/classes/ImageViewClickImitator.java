/*
 * Gives an ImageView a pressed look by tinting it while a finger is down. The tint is removed on
 * release, on cancel, or when the finger slides outside the view. Every event returns false, so
 * the view's own click handling still receives the touch.
 */
package com.beldarix.progress.classes;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageViewClickImitator implements View.OnTouchListener{

    /**
     * Set once a move leaves the view. It makes isInsideViewBounds report false for the rest of
     * the gesture, and only the next ACTION_DOWN resets it.
     */
    private boolean mLostFocus;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView iv = (ImageView) view;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLostFocus = false;
                iv.setColorFilter(0xccffffff, PorterDuff.Mode.MULTIPLY);
                iv.invalidate();
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released, or taken over by a scrolling parent: the tint goes either way.
                iv.clearColorFilter();
                iv.invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInsideViewBounds(iv, motionEvent)) {
                    mLostFocus = true;
                    iv.clearColorFilter();
                }
                break;
        }
        return false;
    }

    /**
     * Event coordinates are relative to the view, so inside means strictly between 0 and the width
     * and height; the edge pixels count as outside.
     */
    private boolean isInsideViewBounds(View v, MotionEvent event) {
        return event.getX() > 0 && event.getX() < v.getWidth() &&
                event.getY() > 0 && event.getY() < v.getHeight() && !mLostFocus;
    }
}
