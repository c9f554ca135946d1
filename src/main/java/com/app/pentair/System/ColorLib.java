package com.app.pentair.System;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Colour look-ups shared by the drawing code.
 */
public class ColorLib
{
    /**
     * The ARGB value of a colour resource, resolved against the context's theme.
     */
    public static int getColorFromResource(Context context, int colorResId)
    {
        return ContextCompat.getColor(context, colorResId);
    }
}
