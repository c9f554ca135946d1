package com.app.pentair.System;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.app.pentair.R;

import java.util.Date;

/**
 * Process-wide helper for small settings and shared calculations. Settings live in the same
 * "slconnect_settings" preferences as the rest of the app.
 */
public class SystemHelper
{
    private static final String SETTINGS_NAME = "slconnect_settings";
    // Shared with CommServer, which writes it on every connect
    private static final String KEY_CONNECTION_TYPE = "connection_type";
    private static final String KEY_LAST_REMOTE_CONNECTION = "last_remote_connection";
    private static final String KEY_LOGIN_MODE = "login_mode";

    /**
     * Returned while no connection type is stored. It is neither 5 (local) nor 6 (remote).
     */
    private static final int NO_CONNECTION_TYPE = -1;

    /**
     * Prefix of every controller system name. The string resource Pentair_semicolon holds the
     * same text.
     */
    private static final String SYSTEM_PREFIX = "Pentair:";

    private static SystemHelper instance;

    private SystemHelper()
    {
    }

    public static synchronized SystemHelper get()
    {
        if (instance == null)
        {
            instance = new SystemHelper();
        }
        return instance;
    }

    /**
     * pct percent of the given value, rounded toward zero. getPercent(10, 1000) is 100.
     */
    public int getPercent(int pct, int of)
    {
        return of * pct / 100;
    }

    /**
     * Tint of a selected (on) button.
     */
    public ColorStateList getColorListSelected1(Context context)
    {
        return ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Tint of a selected heat-mode button.
     */
    public ColorStateList getColorListSelected2(Context context)
    {
        return ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccentSecondary));
    }

    /**
     * Tint of a deselected button. Every state, the enabled one included, is LTGRAY, which
     * PentMaterialButton.isSelected compares against.
     */
    public ColorStateList getColorListDefault()
    {
        return ColorStateList.valueOf(Color.LTGRAY);
    }

    /**
     * Message id from 0 to 999, so it fits a short. Ids can repeat.
     */
    public int createID()
    {
        return (int) (Math.random() * 1000);
    }

    /**
     * Short day name in the day-mask bit order: 0 is Monday and 6 is Sunday.
     */
    public String getShortDayByIndex(Context context, int index)
    {
        int resId;
        switch (index)
        {
            case 0: resId = R.string.Mo; break;
            case 1: resId = R.string.Tu; break;
            case 2: resId = R.string.We; break;
            case 3: resId = R.string.Th; break;
            case 4: resId = R.string.Fr; break;
            case 5: resId = R.string.Sa; break;
            case 6: resId = R.string.Su; break;
            default: return "";
        }
        return context.getString(resId);
    }

    public void setLastConnectionType(Context context, int connectionType)
    {
        getSettings(context).edit().putInt(KEY_CONNECTION_TYPE, connectionType).commit();
    }

    /**
     * The stored connection type (5 local, 6 remote), or -1 if none is stored.
     */
    public int getLastConnectionType(Context context)
    {
        return getSettings(context).getInt(KEY_CONNECTION_TYPE, NO_CONNECTION_TYPE);
    }

    /**
     * Stores the system name of the last remote connection.
     */
    public void setLastRemoteConnection(Context context, String systemName)
    {
        getSettings(context).edit().putString(KEY_LAST_REMOTE_CONNECTION, systemName).commit();
    }

    /**
     * The system name of the last remote connection, or "" if none is stored.
     */
    public String getLastRemoteConnection(Context context)
    {
        return getSettings(context).getString(KEY_LAST_REMOTE_CONNECTION, "");
    }

    /**
     * PentSystem.LOGIN_MODE_AUTO or LOGIN_MODE_MANUAL.
     */
    public void setLoginMode(Context context, int loginMode)
    {
        getSettings(context).edit().putInt(KEY_LOGIN_MODE, loginMode).commit();
    }

    /**
     * True for names such as "Pentair: AB-CD-EF". The test is case-sensitive.
     */
    public boolean hasSystemPrefix(String name)
    {
        return name != null && name.startsWith(SYSTEM_PREFIX);
    }

    /**
     * A window of span * scale milliseconds centred on center: [start, end]. With scale 1.0,
     * end - start is exactly span; an odd span puts the extra millisecond after center.
     */
    public static Date[] getStartAndEndDate(Date center, long span, float scale)
    {
        long length = Math.round(span * (double) scale);
        long start = center.getTime() - length / 2;
        return new Date[]{new Date(start), new Date(start + length)};
    }

    /**
     * to minus from, in milliseconds.
     */
    public static long getDateDifferenceMilliseconds(Date from, Date to)
    {
        return to.getTime() - from.getTime();
    }

    private SharedPreferences getSettings(Context context)
    {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }
}
