/*
 * UsageBar whose bar color comes from the colorPentGreen resource; the constructor passes context,
 * parent and height straight to the base class.
 */
package com.app.pentair.Pages.Histroy;

import android.content.Context;
import android.widget.LinearLayout;

import com.app.pentair.Controls.UsageBar;
import com.app.pentair.R;
import com.app.pentair.System.ColorLib;

public class UsageBarPool extends UsageBar {

    public UsageBarPool(Context context, LinearLayout parent, int height) {
        super(context, parent, height);
    }

    @Override
    protected int getBarColor() {
        return ColorLib.getColorFromResource(getContext(), R.color.colorPentGreen);
    }
}
