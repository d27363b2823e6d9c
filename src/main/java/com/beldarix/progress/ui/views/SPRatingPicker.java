/*
 * Custom view that shows an integer rating inside a stroked frame with pointed left and right
 * ends. When voting is enabled it also shows a plus mark on the left and a minus mark on the
 * right. Taps on the left half report onRatingUp and taps on the right half report onRatingDown to
 * the listener; the view does not change the rating itself, which is set from outside through
 * setRating. setRating recolours the frame and text by the rating's sign. The frame path is built
 * in onLayout, so nothing is drawn before the first layout.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.beldarix.progress.R;
import com.beldarix.progress.utils.TypefaceUtils;

public class SPRatingPicker extends View implements View.OnTouchListener {

    /**
     * Receives taps; the owner decides whether to change the rating and call setRating.
     */
    public interface OnChangeRatingClickListener {

        void onRatingDown();

        void onRatingUp();
    }
    
    /**
     * These sizes are in dp and are converted to pixels once in init using the display density.
     */
    private static final int FRAME_WIDTH = 2;
    private static final int ANGLE_OFFSET = 6;
    private static final int BUTTON_OFFSET = 6;
    private static final int BUTTON_SIZE = 10;
    
    private Path mFrame = null;
    private Paint mFramePaint;
    private Paint mButtonPaint;
    private OnChangeRatingClickListener mOnChangeRatingClickListener;
    private int mRating;
    private Paint mTextPaint;

    private float mAngleOffset;
    private float mButtonOffset;
    private float mButtonSize;
    private boolean mVoteAvailable;
    

    /**
     * Only ACTION_DOWN fires a callback, so one tap reports once. The method returns false on
     * every path, so the touch is never consumed and other handlers still receive it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        
        if (!mVoteAvailable) return false;
        
        if (mOnChangeRatingClickListener != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Integer half of the width: with width 101 the split is at 50, so x 50.5 counts
                // as the right, minus side, while exactly 50 counts as the left, plus side.
                if (motionEvent.getX() > getWidth() / 2)
                    mOnChangeRatingClickListener.onRatingDown();
                else
                    mOnChangeRatingClickListener.onRatingUp();
            }
        }
        return false;
    }

    /**
     * Controls both touch handling and button drawing; invalidate makes the marks appear or
     * disappear.
     */
    public void setVoteAvailable(boolean enabled) {
        this.mVoteAvailable = enabled;
        invalidate();
    }
    
    public SPRatingPicker(Context context) {
        super(context);
       init();
    }

    public SPRatingPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPRatingPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Line width is computed first because both the frame and button paints need it. Registering
     * the view as its own touch listener routes taps to onTouch.
     */
    private void init() {
        float lineWidth = initLineWidth();
        initSizes();
        initFramePaint(lineWidth);
        initButtonPaint(lineWidth);
        initTextPaint();
        setOnTouchListener(this);
    }

    private void initSizes() {
        mAngleOffset = initSizeFromDP(ANGLE_OFFSET);
        mButtonOffset = initSizeFromDP(BUTTON_OFFSET);
        mButtonSize = initSizeFromDP(BUTTON_SIZE);
    }

    private void initFramePaint(float lineWidth) {
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStrokeWidth(lineWidth);
        mFramePaint.setColor(getResources().getColor(R.color.rating_neutral));
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    private void initButtonPaint(float lineWidth) {
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setStrokeWidth(lineWidth);
        mButtonPaint.setColor(getResources().getColor(R.color.rating_neutral));
        mButtonPaint.setStyle(Paint.Style.STROKE);
    }

    private void initTextPaint() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = initTextSize();
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(getResources().getColor(R.color.rating_neutral));
        mTextPaint.setStyle(Paint.Style.STROKE);
        // Loads the bold typeface from assets each time a picker is constructed.
        mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), TypefaceUtils.PT_SANS_BOLD));
    }

    private float initTextSize() {
        // 17 sp scales with the user's font-size setting as well as the screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
    }

    private float initLineWidth() {
        return initSizeFromDP(FRAME_WIDTH);
    }

    /**
     * Example: 6 dp at density 2.0 yields 12 px.
     */
    private float initSizeFromDP(int dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public void setOnChangeRatingClickListener(OnChangeRatingClickListener listener) {
        this.mOnChangeRatingClickListener = listener;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        this.mRating = rating;
        changeColors(rating);
        invalidate();   // Переотрисовывает по новой
    }

    /**
     * Zero is neutral, and positive and negative ratings get their own colours. Only the frame and
     * text change; the button paint keeps the neutral colour.
     */
    private void changeColors(int rating) {
        int colorID;
        if (rating == 0)
            colorID = R.color.rating_neutral;
        else if (rating > 0)
            colorID = R.color.rating_positive;
        else
            colorID = R.color.rating_negative;

        mFramePaint.setColor(getResources().getColor(colorID));
        mTextPaint.setColor(getResources().getColor(colorID));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        int height = getHeight();
        int width = getWidth();
        
        // Points are inset by 1 px so the stroke is not clipped at the edges. The left and right
        // tips sit at half height, mAngleOffset in from where the top and bottom edges start.
        mFrame = new Path();
        mFrame.moveTo(1, height / 2);
        mFrame.lineTo(mAngleOffset, 1);
        mFrame.lineTo(width - mAngleOffset, 1);
        mFrame.lineTo(width - 1, height / 2);
        mFrame.lineTo(width - mAngleOffset, height - 1);
        mFrame.lineTo(mAngleOffset, height - 1);
        mFrame.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFrame != null) {
            canvas.drawPath(mFrame, mFramePaint);
            drawText(canvas);
            
            if (mVoteAvailable)
                drawButtons(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        int xPos = (canvas.getWidth() / 2);
        // Centres the text vertically. Ascent is negative, so with ascent -16 and descent 4 the
        // baseline moves down by 6 from the middle.
        int yPos = (int) ((canvas.getHeight() / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));
        canvas.drawText(String.valueOf(mRating), xPos, yPos, mTextPaint);
    }

    private void drawButtons(Canvas canvas) {

        // Horizontal stroke of the plus, starting mButtonOffset plus mAngleOffset from the left
        // edge and mButtonSize long.
        canvas.drawLine(
        		(mButtonOffset + getButtonsInitialOffset()), canvas.getHeight() / 2,
        		(mButtonOffset + getButtonsInitialOffset() + mButtonSize), canvas.getHeight() / 2,
        		mButtonPaint);

        // Vertical stroke crossing the horizontal one at its midpoint, which completes the plus.
        canvas.drawLine(
        		(mButtonOffset + (mButtonSize / 2) + getButtonsInitialOffset()),
        		(canvas.getHeight() / 2  - (mButtonSize / 2)),
        		(mButtonOffset + (mButtonSize / 2)+ getButtonsInitialOffset()),
        		(canvas.getHeight() / 2 + (mButtonSize / 2)),
        		mButtonPaint);

        // Minus mark, placed from the right edge by the same offsets.
        canvas.drawLine(
        		(canvas.getWidth() - mButtonOffset - mButtonSize - getButtonsInitialOffset()), canvas.getHeight() / 2,
        		(canvas.getWidth() - mButtonOffset - getButtonsInitialOffset()), canvas.getHeight() / 2,
        		mButtonPaint);
    }

	/**
	 * Buttons start past the angled tip so they sit within the frame's flat section.
	 */
	private float getButtonsInitialOffset() {
		return mAngleOffset;
	}
}
