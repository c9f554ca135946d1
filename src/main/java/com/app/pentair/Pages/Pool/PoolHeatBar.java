/*
 * Adapts the PentHeatBar base to the pool body: heat mode and heat status are read from the shared
 * pool config on each call, and no view of its own is returned.
 */
package com.app.pentair.Pages.Pool;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.app.pentair.Controls.PentHeatBar;
import com.app.pentair.System.PentSystem;

public class PoolHeatBar extends PentHeatBar {

    public PoolHeatBar(Context context, LinearLayout barLayout) {
        super(context, barLayout, 4);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getHeatMode() {
        return PentSystem.get().getPoolConfig().getM_PoolHeatMode();

    }

    @Override
    public int getHeatStatus() {
        return PentSystem.get().getPoolConfig().getM_PoolHeatStatus();
    }

    /**
     * Body type 0 matches the body type in the cool set point message.
     */
    @Override
    protected int getBodyType() {
        return 0;
    }
}
