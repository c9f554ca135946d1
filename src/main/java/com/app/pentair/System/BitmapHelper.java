package com.app.pentair.System;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Builds the paints and bitmaps of the drawn controls.
 */
public class BitmapHelper
{
    // Base corner radius and border width in pixels, before the scaler is applied
    private static final float CORNER_RADIUS = 8.0f;
    private static final float BORDER_WIDTH = 1.0f;

    private static BitmapHelper instance;

    private BitmapHelper()
    {
    }

    public static synchronized BitmapHelper get()
    {
        if (instance == null)
        {
            instance = new BitmapHelper();
        }
        return instance;
    }

    /**
     * A new anti-aliased paint for text of the given pixel size and colour. hScale stretches the
     * glyphs horizontally (1.0 keeps them as they are).
     */
    public Paint getTextPaint(int size, int argb, float hScale)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(argb);
        paint.setTextScaleX(hScale);
        return paint;
    }

    public Drawable createDrawableFromBitmap(Bitmap bitmap)
    {
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public Bitmap createButtonBitmap(DefinitionsHelper.ButtonType buttonType, DefinitionsHelper.ButtonGroupType groupType,
                                     int width, int height, int backgroundColor)
    {
        return createButtonBitmap(buttonType, groupType, width, height, backgroundColor, 1.0f);
    }

    /**
     * A width x height button body filled for its type. A group's outer edge is rounded: LEFT
     * rounds the left corners, RIGHT the right ones. The area outside the body is backgroundColor.
     * scaler multiplies the corner radius and the border width.
     */
    public Bitmap createButtonBitmap(DefinitionsHelper.ButtonType buttonType, DefinitionsHelper.ButtonGroupType groupType,
                                     int width, int height, int backgroundColor, float scaler)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        float border = BORDER_WIDTH * scaler;
        float radius = Math.min(CORNER_RADIUS * scaler, Math.min(width, height) / 2.0f);
        float left = (groupType == DefinitionsHelper.ButtonGroupType.LEFT) ? radius : 0;
        float right = (groupType == DefinitionsHelper.ButtonGroupType.RIGHT) ? radius : 0;
        RectF rect = new RectF(border / 2, border / 2, width - border / 2, height - border / 2);
        Path path = new Path();
        path.addRoundRect(rect, new float[]{left, left, right, right, right, right, left, left}, Path.Direction.CW);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(getBodyColor(buttonType));
        canvas.drawPath(path, fill);

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(border);
        stroke.setColor(Color.GRAY);
        canvas.drawPath(path, stroke);
        return bitmap;
    }

    /**
     * A copy of base with over drawn on it, its top-left corner at (x, y).
     */
    public Bitmap drawOverlay(Bitmap base, Bitmap over, int x, int y)
    {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(over, x, y, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Scales to exactly width x height; the aspect ratio is not kept.
     */
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height)
    {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private int getBodyColor(DefinitionsHelper.ButtonType buttonType)
    {
        switch (buttonType)
        {
            case REGULAR_PUSHED:
                return Color.GRAY;
            case REGULAR_SELECTED:
                return Color.DKGRAY;
            case REGULAR_RELEASED:
            default:
                return Color.LTGRAY;
        }
    }
}
