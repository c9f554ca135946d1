/*
 * Switch that records whether its latest check change came from setChecked or from
 * setCheckedSilently. Listeners fired during the change can read isSetByUser to skip code-driven
 * updates. It can also tint its thumb and track for the dark theme stored in shared preferences.
 */
package com.app.pentair.Controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.Switch;

import com.app.pentair.R;

/**
 * Custom Switch control with boolean to track if it was changed by user or code.
 */
public class PentSwitchControl extends Switch {

    protected boolean isByUser = true;  // by default we assume that user switched this manually.

    public PentSwitchControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean state) {
        // A tap also lands here, because CompoundButton toggles through setChecked. The flag is
        // set before super so that listeners fired inside the change see it.
        isByUser = true;
        super.setChecked(state);
    }

    public void setCheckedSilently(boolean state) {
        // The flag stays false after this returns, until the next setChecked call.
        isByUser = false;
        super.setChecked(state);
    }

    public boolean isSetByUser() {
        return isByUser;
    }

    public void setColors() {
        // The theme choice comes from the is_dark_theme flag in the slconnect_settings
        // preferences, which is false when absent. In any other case the default colors are left
        // untouched.
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        boolean isDarkMode = sharedPreferences.getBoolean("is_dark_theme", false);

        // only for Lollipop and above
        if (isDarkMode && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int thumbOff = ContextCompat.getColor(this.getContext(), R.color.colorVeryLightBlue);
            int thumbOn = ContextCompat.getColor(this.getContext(), R.color.colorAccent);

            // Order matters: a ColorStateList uses the first state set that matches, here
            // unchecked and then checked.
            int[][] states = new int[][] {
                    new int[] {-android.R.attr.state_checked}, // unchecked
                    new int[] {android.R.attr.state_checked}  // checked
            };

            // switch thumb
            int [] thumbColors = new int[] {
                    thumbOff,
                    thumbOn
            };
            DrawableCompat.setTintList(DrawableCompat.wrap(getThumbDrawable()), new ColorStateList(states, thumbColors));

            // switch track
            int [] trackColors = new int[] {
                    Color.WHITE,
                    Color.WHITE
            };
            // The track is white in both states, so only the thumb shows the checked state.
            DrawableCompat.setTintList(DrawableCompat.wrap(getTrackDrawable()), new ColorStateList(states, trackColors));
        }
    }
}
