/*
 * ProgressBar that draws thin vertical marks at step boundaries over the normal bar. Each Step's
 * visual.withInOneLine is taken as a percentage of the view width, and a mark is drawn at the
 * running sum, so each mark shows where a step ends. setSteps stores the list and redraws.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.beldarix.progress.R;
import com.beldarix.progress.model.Step;

import java.util.List;

public class SPProgressBar extends ProgressBar {

    private Paint mPaint;
    private List<Step> mSteps;

    public SPProgressBar(Context context) {
        super(context);
        init();
    }

    public SPProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(1.0F);
        mPaint.setColor(getResources().getColor(R.color.progress_mark));
    }

    /**
     * The list is kept by reference and read again on every draw.
     */
    public void setSteps(List<Step> steps) {
        this.mSteps = steps;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Example: widths 25 and 40 on a 400 px bar put marks at x=100 and x=260. The last mark
        // falls on the right edge only if the widths add up to 100.
        if(mSteps != null) {
            float x = 0f;
            for (int i = 0; i < mSteps.size(); i++) {
                x += mSteps.get(i).visual.withInOneLine
                        *(1.0f*getWidth())/100;
                canvas.drawLine(x, 0f, x, getHeight(), mPaint);
            }
        }
    }
}
