package com.app.pentair.baseclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.pentair.System.PentSystem;

/**
 * A single line of text drawn with its own paint. Sizes are in pixels. The view always measures
 * to its text, whatever size its layout params ask for, so a parent only places it through the
 * margins.
 */
public class PentTextView2 extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public PentTextView2(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation)
    {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public void setText(String text, float size)
    {
        this.text = text;
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /**
     * Null until setText is called.
     */
    public String getText()
    {
        return text;
    }

    public void setTextSize(int size)
    {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /**
     * hScale stretches the glyphs horizontally (1.0 keeps them as they are).
     */
    public void setTextSize(int size, float hScale)
    {
        paint.setTextScaleX(hScale);
        setTextSize(size);
    }

    /**
     * Width of the text in pixels.
     */
    public float textWidth()
    {
        return text == null ? 0 : paint.measureText(text);
    }

    /**
     * Height of one text line in pixels.
     */
    public int height()
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * The view is always added to a PentSurface, which is a RelativeLayout.
     */
    @Override
    public RelativeLayout.LayoutParams getLayoutParams()
    {
        return (RelativeLayout.LayoutParams) super.getLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension((int) Math.ceil(textWidth()), height());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (text != null)
            canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
