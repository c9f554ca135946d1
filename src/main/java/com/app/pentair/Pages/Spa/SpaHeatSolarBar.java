/*
 * Ties PentHeatSolarBar to the spa. Heat mode and status come fresh from PentSystem's pool config
 * on every call. The body type is fixed at 1, the spa value used by the spa page's sender, and
 * getView supplies no view.
 */
package com.app.pentair.Pages.Spa;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.app.pentair.Controls.PentHeatSolarBar;
import com.app.pentair.System.PentSystem;

public class SpaHeatSolarBar extends PentHeatSolarBar {
    public SpaHeatSolarBar(Context context, LinearLayout barLayout) {
        super(context, barLayout);
    }

    @Override
    public int getHeatMode() {
        return PentSystem.get().getPoolConfig().getM_SpaHeatMode();
    }

    @Override
    public int getHeatStatus() {
        return PentSystem.get().getPoolConfig().getM_SpaHeatStatus();
    }

    @Override
    protected int getBodyType() {
        return 1;
    }

    @Override
    public View getView() {
        return null;
    }
}
