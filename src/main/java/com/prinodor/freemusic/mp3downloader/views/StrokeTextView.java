/*
 * Draws outlined text by stacking two text views. An inner TextView built from the same attributes
 * paints the text with a fill-and-stroke paint in the stroke colour, and this view then paints its
 * normal text on top, leaving only the outer edge of the stroke visible. Layout params, measure,
 * layout and text changes are copied to the inner view before the parent handles them, so both
 * copies share size, position and content.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.prinodor.freemusic.mp3downloader.R;

/*
    外描边text
 */
public class StrokeTextView extends AppCompatTextView {
    /**
     * Never added to the view hierarchy; it is measured, laid out and drawn only through the
     * overrides below.
     */
    private TextView mBackgroundText;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mBackgroundText.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        syncTextContent();
        mBackgroundText.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The super constructor can fire this while it sets the initial text, before init has
        // created the inner view, hence the null check.
        if (mBackgroundText != null)
            syncTextContent();
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private void syncTextContent() {
        CharSequence backgroundText = mBackgroundText.getText();
        // The text is copied only when it differs, so an unchanged text adds no redraw request.
        if (backgroundText == null || !backgroundText.equals(getText())) {
            mBackgroundText.setText(getText());
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mBackgroundText.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackgroundText.draw(canvas);
        super.onDraw(canvas);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        int strokeColor = a.getColor(R.styleable.StrokeTextView_strokeTextColor, 0);
        // If the attributes are absent, the colour defaults to 0 (fully transparent) and the width
        // to 1 pixel.
        int strokeWidth = a.getInteger(R.styleable.StrokeTextView_strokeTextWidth, 1);
        a.recycle();
        mBackgroundText = new TextView(context, attrs, defStyle);
        TextPaint tp1 = mBackgroundText.getPaint();
        tp1.setStrokeWidth(strokeWidth);
        tp1.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundText.setTextColor(strokeColor);
        // setGravity should be called or the text may not align with the outer text
        mBackgroundText.setGravity(getGravity());
    }
}
