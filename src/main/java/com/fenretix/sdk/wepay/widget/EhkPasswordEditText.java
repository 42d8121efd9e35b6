/*
 * Draws a fixed-length PIN box by hand instead of the normal EditText text rendering: a rounded
 * border, a white inset background, vertical split lines that divide the width into
 * mPasswordLength cells, and one glyph or filled dot per character of the editable text. The
 * constructor reads colours, sizes, cell count and display mode from styled attributes, and each
 * setter stores its value and calls invalidate(). onDraw never calls super, so the inherited text
 * drawing is replaced entirely. The draw steps share mBoxDecorationPaint and each resets its
 * colour, so they rely on running in onDraw's fixed order.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.AndroidX;

public class EhkPasswordEditText extends AppCompatEditText {

    private static final int DEFAULT_CONT_MARGIN = 2;
    private static final int DEFAULT_SPLIT_LINE_WIDTH = 2;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBoxDecorationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both rects are built lazily on the first draw from the measured size at that moment, then
     * reused on every later draw.
     */
    private RectF mBackgroundRect;
    private RectF mBorderRect;
    private int mBorderColor;
    private final int mBorderSplitColor;
    private float mBorderWidth;
    private float mBorderRadius;
    private int mPasswordLength;
    private int mPasswordColor;
    private float mPasswordWidth;
    private float mPasswordRadius;
    private InputType mInputType;

    public EhkPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With focus turned off, touches and key navigation do not give this field focus; text
        // reaches it through its Editable.
        setFocusable(false);
        Resources resources = getResources();
        int defaultBorderColor = resources.getColor(R.color.wbx_sdk_passwordInputBorderColor);
        int defalutSplitColor = resources.getColor(R.color.wbx_sdk_passwordInputSplitColor);
        int defaultPasswordColor = resources.getColor(R.color.wbx_sdk_colorBlack);

        // The attributes are read against the theme, and the finally block recycles the TypedArray
        // even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EhkPasswordEditText, 0, 0);

        try {
            mBorderColor = typedArray.getColor(R.styleable.EhkPasswordEditText_borderColor, defaultBorderColor);
            mBorderSplitColor = typedArray.getColor(R.styleable.EhkPasswordEditText_borderSplitColor, defalutSplitColor);
            mBorderWidth = typedArray.getDimension(R.styleable.EhkPasswordEditText_borderWidth, AndroidX.dp2px(context, 1));
            mBorderRadius = typedArray.getDimension(R.styleable.EhkPasswordEditText_borderRadius, 0);
            // The default is six cells; the split lines and cell centres are derived from this
            // count.
            mPasswordLength = typedArray.getInt(R.styleable.EhkPasswordEditText_passwordLength, 6);
            mPasswordColor = typedArray.getColor(R.styleable.EhkPasswordEditText_passwordColor, defaultPasswordColor);
            mPasswordWidth = typedArray.getDimension(R.styleable.EhkPasswordEditText_passwordWidth, AndroidX.dp2px(context, 10));
            mPasswordRadius = typedArray.getDimension(R.styleable.EhkPasswordEditText_passwordRadius, AndroidX.dp2px(context, 3));
            // The integer attribute is used directly as an ordinal index: 0 (the default) gives
            // PASSWORD and 1 gives TEXT, while any other value throws
            // ArrayIndexOutOfBoundsException.
            mInputType = InputType.class.getEnumConstants()[typedArray.getInt(R.styleable.EhkPasswordEditText_ehkInputType, 0)];
        } finally {
            typedArray.recycle();
        }
        mBoxDecorationPaint.setStrokeWidth(mBorderWidth);
        mBoxDecorationPaint.setColor(mBorderColor);
        mTextPaint.setStrokeWidth(mPasswordWidth);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mPasswordColor);
    }

    /**
     * The order is significant: the border is filled at full size, then the white background two
     * pixels smaller covers its interior, which leaves a two-pixel ring of border colour visible
     * before the lines and characters go on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawBoxBorder(canvas);
        drawBoxBackground(canvas);
        drawBoxSplitLine(canvas);
        drawText(canvas);
    }

    private void drawBoxBackground(Canvas canvas) {
        if (mBackgroundRect == null) {
            // For a 300×50 view the background is (2, 2, 298, 48), inset by DEFAULT_CONT_MARGIN on
            // every side.
            mBackgroundRect = new RectF(DEFAULT_CONT_MARGIN, DEFAULT_CONT_MARGIN, getMeasuredWidth() - DEFAULT_CONT_MARGIN, getMeasuredHeight() - DEFAULT_CONT_MARGIN);
        }
        mBoxDecorationPaint.setColor(Color.WHITE);
        canvas.save();
        canvas.drawRoundRect(mBackgroundRect, mBorderRadius, mBorderRadius, mBoxDecorationPaint);
        canvas.restore();
    }

    private void drawBoxBorder(Canvas canvas) {
        if (mBorderRect == null) {
            mBorderRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        mBoxDecorationPaint.setColor(mBorderColor);
        canvas.save();
        canvas.drawRoundRect(mBorderRect, mBorderRadius, mBorderRadius, mBoxDecorationPaint);
        canvas.restore();
    }

    private void drawBoxSplitLine(Canvas canvas) {
        mBoxDecorationPaint.setColor(mBorderSplitColor);
        // This overwrites the shared paint's stroke width, which then stays at 2 until
        // setBorderWidth sets it again.
        mBoxDecorationPaint.setStrokeWidth(DEFAULT_SPLIT_LINE_WIDTH);

        // Integer division places the lines: width 300 with 6 cells gives x = 50, 100, 150, 200,
        // 250, each running from y = 2 to height − 4.
        for (int i = 1; i < mPasswordLength; i++) {
            int x = this.getMeasuredWidth() * i / mPasswordLength;
            canvas.save();
            canvas.drawLine(x, DEFAULT_CONT_MARGIN, x, this.getMeasuredHeight() - DEFAULT_CONT_MARGIN * 2, mBoxDecorationPaint);
            canvas.restore();
        }
    }

    private void drawText(final Canvas canvas) {
        // For width 300 and 6 cells, cell = 50, boxCenterX = 25 and the text size is 30; the
        // centres fall at 25, 75, 125 and so on.
        final int cell = this.getMeasuredWidth() / mPasswordLength;
        final int boxCenterX = cell / 2;
        final int boxCenterY = this.getMeasuredHeight() / 2;
        mTextPaint.setTextSize(boxCenterX * 1.2f);

        // One glyph or dot is drawn for each character currently in the Editable, in cell i from
        // the left.
        for (int i = 0; i < this.getEditableText().length(); i++) {
            int cx = i * this.getMeasuredWidth() / mPasswordLength + boxCenterX;
            canvas.save();
            if (mInputType == InputType.TEXT) {
                String text = this.getEditableText().charAt(i) + "";
                Rect bounds = new Rect();
                mTextPaint.getTextBounds(text, 0, 1, bounds);
                // The glyph is shifted left by half its measured width plus four extra pixels, and
                // the baseline is set half its height below the centre so it sits vertically
                // centred.
                canvas.drawText(text, cx - bounds.width() / 2f - DEFAULT_CONT_MARGIN - DEFAULT_CONT_MARGIN, boxCenterY + bounds.height() / 2f, mTextPaint);
            } else {
                // mPasswordRadius is the dot radius here. The fill style makes the stroke width set
                // on this paint irrelevant to the dot.
                canvas.drawCircle(cx, boxCenterY, mPasswordRadius, mTextPaint);
            }
            canvas.restore();
        }
    }

    /**
     * When the new text is longer than the cell count, both super's handling and the redraw are
     * skipped; the text itself is not trimmed here.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (text.length() <= mPasswordLength) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            invalidate();
        }
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * The paint colour set here is replaced by each draw step, so the stored field is what
     * drawBoxBorder actually uses.
     */
    public void setBorderColor(int color) {
        this.mBorderColor = color;
        mBoxDecorationPaint.setColor(mBorderColor);
        invalidate();
    }

    public float getBorderRadius() {
        return mBorderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.mBorderRadius = borderRadius;
        invalidate();
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.mBorderWidth = borderWidth;
        mBoxDecorationPaint.setStrokeWidth(mBorderWidth);
        invalidate();
    }

    public int getPasswordLength() {
        return mPasswordLength;
    }

    /**
     * Zero would make drawText and drawBoxSplitLine divide by zero on the next draw.
     */
    public void setPasswordLength(int passwordLength) {
        this.mPasswordLength = passwordLength;
        invalidate();
    }

    public int getPasswordColor() {
        return mPasswordColor;
    }

    public void setPasswordColor(int passwordColor) {
        this.mPasswordColor = passwordColor;
        mTextPaint.setColor(mPasswordColor);
        invalidate();
    }

    public float getPasswordWidth() {
        return mPasswordWidth;
    }

    /**
     * This width is only applied to the text paint's stroke, which the filled dots do not use.
     */
    public void setPasswordWidth(float passwordWidth) {
        this.mPasswordWidth = passwordWidth;
        mTextPaint.setStrokeWidth(mPasswordWidth);
        invalidate();
    }

    public float getPasswordRadius() {
        return mPasswordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.mPasswordRadius = passwordRadius;
        invalidate();
    }

    public InputType getPasswordInputType() {
        return mInputType;
    }

    public void setPasswordInputType(InputType inputType) {
        this.mInputType = inputType;
        invalidate();
    }

    /**
     * The declaration order must match the ehkInputType attribute's integer values, because the
     * constructor indexes these constants by that value.
     */
    public enum InputType {
        PASSWORD, TEXT;
    }
}
