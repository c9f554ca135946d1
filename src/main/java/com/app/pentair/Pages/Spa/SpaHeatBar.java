/*
 * Ties the shared PentHeatBar behaviour to the spa. Heat mode and status are read live from
 * PentSystem's pool config on each call. The body type is fixed at 1, the value the spa page's
 * sender marks as spa.
 */
package com.app.pentair.Pages.Spa;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.app.pentair.Controls.PentHeatBar;
import com.app.pentair.System.PentSystem;

public class SpaHeatBar extends PentHeatBar {

    public SpaHeatBar(Context context, LinearLayout barLayout) {
        super(context, barLayout, 4);
    }

    @Override
    public int getHeatMode(){
        return PentSystem.get().getPoolConfig().getM_SpaHeatMode();
    }

    @Override
    public int getHeatStatus() {
        return PentSystem.get().getPoolConfig().getM_SpaHeatStatus();
    }

    @Override
    protected int getBodyType(){
        return 1;
    }

    @Override
    public View getView() {
        return null;
    }

}
