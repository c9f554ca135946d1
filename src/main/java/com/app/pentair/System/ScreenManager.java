package com.app.pentair.System;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for code that sizes its drawing in pixels. The values are read from the
 * application's display metrics on every call, so they follow rotation.
 */
public class ScreenManager
{
    private static ScreenManager instance;
    private final Context context;

    private ScreenManager(Context context)
    {
        this.context = context;
    }

    /**
     * Keeps the application context only, so no activity is held.
     */
    public static synchronized ScreenManager get(Context context)
    {
        if (instance == null)
        {
            instance = new ScreenManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Current screen width in pixels.
     */
    public int getScreenWidth()
    {
        return getMetrics().widthPixels;
    }

    /**
     * Pixels per scaled pixel (sp), so 12 * getTextScaler() is a 12 sp text size in pixels.
     */
    public float getTextScaler()
    {
        return getMetrics().scaledDensity;
    }

    private DisplayMetrics getMetrics()
    {
        return context.getResources().getDisplayMetrics();
    }
}
