/*
 * Draws a circular progress ring. A base arc of 340 degrees leaves a gap at the top, a fill arc
 * proportional to the progress is drawn over it, and a filled circle in the background colour,
 * inset by THICKNESS pixels, hollows both into a band. Colours come from the SPProgress styleable
 * attributes. The rectangles are rebuilt on each layout, and setProgress triggers a redraw.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beldarix.progress.R;

public class SPProgress extends View {
    
    /**
     * Ring width in raw pixels, not dp.
     */
    private static final int THICKNESS = 8;
    /**
     * Sweep of a full ring. Starting at -80 degrees it ends at 260, leaving the 20 degrees from
     * -100 to -80 at the top empty.
     */
    private static final int FULL_ARG_DEGREE = 340;
    private Paint mBasePaint;
    private Paint mProgressPaint;
    /**
     * Treated as a percent and mapped linearly onto FULL_ARG_DEGREE in onDraw.
     */
    private float mProgress;
    private RectF mOuterRect;
    private RectF mInnerRect;
    private Paint mTransPaint;

    public SPProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
        initFromAttrs(attrs);
    }

    public SPProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
        initFromAttrs(attrs);
    }
    
    private void init() {
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Falls back to a grey base, a yellow fill and a white centre when the attributes are absent.
     * The TypedArray is recycled in finally even if reading throws.
     */
    private void initFromAttrs(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SPProgress, 0, 0);

        try {
            mBasePaint.setColor(a.getColor(R.styleable.SPProgress_progressBaseColor, Color.GRAY));
            mProgressPaint.setColor(a.getColor(R.styleable.SPProgress_progressFillColor, Color.YELLOW));
            mTransPaint.setColor(a.getColor(R.styleable.SPProgress_backColor, Color.WHITE));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Uses the smaller side, so the ring is a circle anchored at the top-left. The size must
        // exceed 16, twice THICKNESS, for the inner rect to have positive size; otherwise the
        // rects stay unset and onDraw draws nothing.
        int size = Math.min(getWidth(), getHeight());
        if (size > 16) {
            mOuterRect = new RectF(0, 0, size, size);
            mInnerRect = new RectF(THICKNESS, THICKNESS, size-THICKNESS, size-THICKNESS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mOuterRect != null && mInnerRect != null) {
            canvas.drawArc(mOuterRect, -80, FULL_ARG_DEGREE, true, mBasePaint);
            // Example: progress 50 gives 50*340/100 = 170 degrees, half the ring.
            float progressDegrees = mProgress*FULL_ARG_DEGREE/100;
            canvas.drawArc(mOuterRect, -80, progressDegrees, true, mProgressPaint);
            // Drawn last so it covers the wedge centres of both arcs, leaving only the outer band
            // THICKNESS wide visible.
            canvas.drawArc(mInnerRect, 0, 360, true, mTransPaint);
        }
    }

    /**
     * No clamping is applied; the value is drawn as given.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        
        invalidate();
    }
}
