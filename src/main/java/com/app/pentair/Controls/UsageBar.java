/*
 * Draws a horizontal fill whose length is a percentage of the parent's width, in the color
 * returned by getBarColor, which subclasses can override.
 */
package com.app.pentair.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.pentair.R;
import com.app.pentair.System.ColorLib;

public class UsageBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearLayout parent;
    private int fullWidth;
    private int barHeight;

    private int progress;

    public UsageBar(Context context) {
        super(context);
    }

    public UsageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UsageBar(Context context, LinearLayout parent, int height) {
        super(context);

        this.parent = parent;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.paint.setColor(getBarColor());
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);

        // The width is read once from the parent's last measurement, so later resizes do not
        // change it. The other constructors leave fullWidth and barHeight at 0.
        fullWidth = parent.getMeasuredWidth();
        barHeight = height;
    }

    public void update(int percentProgress) {
        // Multiplying before dividing keeps integer precision: with fullWidth 400, 3 percent gives
        // 1200 / 100 = 12 px.
        progress = fullWidth * percentProgress / 100;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar is inset 2 px from the top and bottom of barHeight.
        canvas.drawRect(0, 2, progress, barHeight - 2, paint);
    }

    protected int getBarColor() {
        return ColorLib.getColorFromResource(this.getContext(), R.color.colorTransparent);
    }
}
