// Stand-in for DiscreteSeekBar (org.adw.library:discrete-seekbar), written for this project with only
// what its code and layouts use.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A slider over the whole numbers min..max (layout attributes dsb_min, dsb_max and dsb_value;
 * defaults 0, 100 and min). The thumb shows the value passed through the NumericTransformer.
 * Dragging or tapping the track sets the value; setProgress clamps to [min, max]. The listener hears
 * every change of value, with fromUser telling touches from setProgress.
 */
public class DiscreteSeekBar extends View {

    public abstract static class NumericTransformer {
        public abstract float transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int DISABLED_COLOR = 0xFF9E9E9E;
    private static final int TRACK_COLOR = 0x42000000;

    private int mMin = 0;
    private int mMax = 100;
    private int mValue;
    private NumericTransformer mTransformer = new NumericTransformer() {
        @Override
        public float transform(int value) {
            return value;
        }
    };
    private OnProgressChangeListener mListener;
    private boolean mTracking;

    private final float mDensity;
    private final int mAccentColor;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        TypedArray accent = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mAccentColor = accent.getColor(0, 0xFF009688);
        accent.recycle();
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));

        int min = mMin;
        int max = mMax;
        Integer value = null;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    min = intAttribute(attrs, i);
                } else if ("dsb_max".equals(name)) {
                    max = intAttribute(attrs, i);
                } else if ("dsb_value".equals(name)) {
                    value = intAttribute(attrs, i);
                }
            }
        }
        mMin = min;
        mMax = Math.max(min, max);
        mValue = clamp(value != null ? value : min);
        setFocusable(true);
        setClickable(true);
    }

    private int intAttribute(AttributeSet attrs, int index) {
        int resource = attrs.getAttributeResourceValue(index, 0);
        if (resource != 0) {
            return getResources().getInteger(resource);
        }
        return attrs.getAttributeIntValue(index, 0);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        mTransformer = transformer;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        setValue(progress, false);
    }

    private int clamp(int value) {
        return Math.max(mMin, Math.min(mMax, value));
    }

    private void setValue(int value, boolean fromUser) {
        int clamped = clamp(value);
        if (clamped != mValue) {
            mValue = clamped;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, clamped, fromUser);
            }
        }
    }

    private float thumbRadius() {
        return (mTracking ? 9 : 6) * mDensity;
    }

    private float trackLeft() {
        return getPaddingLeft() + 9 * mDensity;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 9 * mDensity;
    }

    private float trackY() {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // The lower part of the view, leaving room above for the value label.
        return top + (bottom - top) * 0.65f;
    }

    private float thumbX() {
        float fraction = mMax > mMin ? (mValue - mMin) / (float) (mMax - mMin) : 0f;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = Math.round(200 * mDensity) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = Math.round(48 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = isEnabled() ? mAccentColor : DISABLED_COLOR;
        float y = trackY();
        float thumbX = thumbX();

        mLinePaint.setStrokeWidth(2 * mDensity);
        mLinePaint.setColor(TRACK_COLOR);
        canvas.drawLine(trackLeft(), y, trackRight(), y, mLinePaint);
        mLinePaint.setColor(color);
        canvas.drawLine(trackLeft(), y, thumbX, y, mLinePaint);
        canvas.drawCircle(thumbX, y, thumbRadius(), mLinePaint);

        mTextPaint.setColor(isEnabled() ? Color.BLACK : DISABLED_COLOR);
        // This stub always draws the value as plain text above the thumb, while the library shows
        // it in a floating marker bubble only while the thumb is pressed.
        canvas.drawText(String.valueOf(mTransformer.transform(mValue)), thumbX,
                y - 9 * mDensity - 4 * mDensity, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mTracking = true;
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setValueFromX(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    setValueFromX(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        setValueFromX(event.getX());
                    }
                    mTracking = false;
                    setPressed(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    private void setValueFromX(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        setValue(mMin + Math.round(fraction * (mMax - mMin)), true);
        invalidate();
    }
}
