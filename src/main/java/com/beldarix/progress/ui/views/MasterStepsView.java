/*
 * Switches which of several step views inside a RelativeLayout is highlighted by cross-fading
 * between each child's selected and unselected subviews. setStep maps a step number to a child id
 * and finds the currently highlighted child from the visibility of its selected subview. It then
 * fades the new child in and the old one out. Both fade animations are loaded once in init and
 * shared by every swap, and each direct child is expected to contain views with the ids selected
 * and unselected.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.beldarix.progress.R;

public class MasterStepsView extends RelativeLayout {

    /**
     * Reused for every child. The fade-out's duration also sets the delay before visibility is
     * switched in swapWithAnimation.
     */
    private Animation mFadeIn;
    private Animation mFadeOut;

    public MasterStepsView(Context context) {
        super(context);

        init();
    }

    public MasterStepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MasterStepsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        mFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * Precondition: some child already shows its selected view. Otherwise findSelected returns
     * null and unselect fails. A step that is already current stays as it is.
     */
    public void setStep(int step) {
        int newSelectedId = findIdForStep(step);
        View newSelectedView = this.findViewById(newSelectedId);
        View nowSelectedView = findSelected();
        if (newSelectedView == nowSelectedView) {
            return;
        }
        
        // Both swaps start together, so the two children cross-fade at the same time using the
        // same shared animations.
        select(newSelectedView);
        unselect(nowSelectedView);
    }
    
    /**
     * Maps step 1, 2 or 3 to its child id. Any other value, such as 0 or 4, falls back to the
     * first step.
     */
    private int findIdForStep(int step) {

        int newSelectedId;
        
        switch (step) {
            case 1:
                newSelectedId = R.id.step_one;
                break;
            case 2:
                newSelectedId = R.id.step_two;
                break;
            case 3:
                newSelectedId = R.id.step_three;
                break;
            default:
                newSelectedId = R.id.step_one;
                break;
        }
        return newSelectedId;
    }
    
    /**
     * Returns the first direct child whose selected subview is VISIBLE. Visibility changes only
     * after the fade-out delay, so a step being unselected still counts as selected until then.
     */
    private View findSelected() {

        View nowSelected = null;
        for (int i = 0; i < getChildCount(); i++) {
            View step = getChildAt(i);
            View selected = step.findViewById(R.id.selected);
            if (selected.getVisibility() == View.VISIBLE) {
                nowSelected = step;
                break;
            }
        }
        return nowSelected;
    }

    /**
     * Fades out this child's unselected subview, then shows its selected one and fades it in.
     */
    private void select(View newSelectedView) {
        View unselected = newSelectedView.findViewById(R.id.unselected);
        View selected = newSelectedView.findViewById(R.id.selected);
        
        swapWithAnimation(selected, unselected);
        
    }
    
    /**
     * Mirror of select: fades out the selected subview, then shows the unselected one and fades it
     * in.
     */
    private void unselect(View selectedStep) {
        View unselected = selectedStep.findViewById(R.id.unselected);
        View selected = selectedStep.findViewById(R.id.selected);
        
        swapWithAnimation(unselected, selected);
    }

    /**
     * Fades out to at once. After exactly the fade-out duration it hides to and shows from with a
     * fade-in, so the view does not vanish before its fade-out ends. The view that ends up visible
     * is from, the first argument.
     */
    private void swapWithAnimation(final View from, final View to) {
        to.startAnimation(mFadeOut);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                to.setVisibility(GONE);
                from.setVisibility(VISIBLE);
                from.startAnimation(mFadeIn);
            }
        }, mFadeOut.getDuration());
    }
}
