/*
 * Color-lights sub-page: a RelativeLayout that inflates its layout into itself and wires five
 * buttons, each sending a MSG_POOL_COLORLIGHTSCMD with a fixed command number to controller 0.
 * notifyUpdate shows the progress of a color operation, taken from the pool configuration's
 * ColorUpdateInfo. The lifecycle and size callbacks that PageLight invokes leave it unchanged.
 */
package com.app.pentair.Pages.Light;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.ColorUpdateInfo;
import com.app.pentair.System.PentSystem;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_COLORLIGHTSCMD;

/**
 * Extends RelativeLayout because PageLight's adapter casts each sub-page to View and adds it to
 * the pager.
 */
public class PageLightColors extends RelativeLayout implements IPentSurface, PageLight.IPageAdapterView {

    /**
     * Read from resources in the constructor and returned unchanged by getOrientation.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private Context context;
    private ViewGroup parent;
    /**
     * With attachToRoot true, inflate returns this view, so pageLayout is this object and getView
     * returns it.
     */
    private RelativeLayout pageLayout;
    private LinearLayout view;
    private ProgressBar progressBar;
    private boolean isAllowUpdate = true;
    private Handler toleranceHandler = new Handler();

    public PageLightColors(Context context, ViewGroup parent) {
        super(context);

        this.context = context;
        this.parent = parent;

        originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;

        // == Initial Layout configuration ==
        pageLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.page_work_lights_color, this, true);

        // buttonAllOff
        (pageLayout.findViewById(R.id.button_all_off)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five handlers differ only in this value: all off sends 0, all on 1, color
                // set 2, color sync 3 and color swim 4.
                int cmd = 0;
                Log.i("PENT", String.valueOf(cmd));

                // create message
                MSG_POOL_COLORLIGHTSCMD requestMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short) createID());
                requestMsg.setControllerIndex(0);
                requestMsg.setCommand(cmd);
                CommServer.get().sendMessage(requestMsg);
            }
        });
        // buttonAllOn
        (pageLayout.findViewById(R.id.button_all_on)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cmd = 1;
                Log.i("PENT", String.valueOf(cmd));

                // create message
                MSG_POOL_COLORLIGHTSCMD requestMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short) createID());
                requestMsg.setControllerIndex(0);
                requestMsg.setCommand(cmd);
                CommServer.get().sendMessage(requestMsg);
            }
        });
        // buttonColorSet
        (pageLayout.findViewById(R.id.button_color_set)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cmd = 2;
                Log.i("PENT", String.valueOf(cmd));

                // create message
                MSG_POOL_COLORLIGHTSCMD requestMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short) createID());
                requestMsg.setControllerIndex(0);
                requestMsg.setCommand(cmd);
                CommServer.get().sendMessage(requestMsg);
            }
        });
        // buttonColorSync
        (pageLayout.findViewById(R.id.button_color_sync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cmd = 3;
                Log.i("PENT", String.valueOf(cmd));

                // create message
                MSG_POOL_COLORLIGHTSCMD requestMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short) createID());
                requestMsg.setControllerIndex(0);
                requestMsg.setCommand(cmd);
                CommServer.get().sendMessage(requestMsg);
            }
        });
        // buttonColorSwim
        (pageLayout.findViewById(R.id.button_color_swim)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cmd = 4;
                Log.i("PENT", String.valueOf(cmd));

                // create message
                MSG_POOL_COLORLIGHTSCMD requestMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short) createID());
                requestMsg.setControllerIndex(0);
                requestMsg.setCommand(cmd);
                CommServer.get().sendMessage(requestMsg);
            }
        });


        progressBar = (ProgressBar) pageLayout.findViewById(R.id.progressBar);
        // The bar stays hidden until notifyUpdate sees a mode above 0 together with progress 0.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onActivate() {
    }

    @Override
    public void onLeave() {
    }

    @Override
    public int getClassID() {
        return 21;
    }

    @Override
    public void notifyUpdate(Message msg) {
        // The state comes from the shared pool configuration; msg itself is never read.
        ColorUpdateInfo cui = PentSystem.get().getPoolConfig().getColorUpdateInfo();

        Log.i("PPP", "progress = " + cui.getProgress() + " limit = " + cui.getLimit());

        // Start of an operation: a mode above 0 with progress 0 shows the bar and sets its max to
        // the limit, so limit 10 gives a 0..10 bar at 0.
        if (cui.getMode() > 0 && cui.getProgress() == 0) {
            if (progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
            if (progressBar.getMax() != cui.getLimit()) progressBar.setMax(cui.getLimit());
            progressBar.setProgress(cui.getProgress());
        } else if (cui.getProgress() > 0) {
            // Later updates shift progress up by one without touching max or visibility, so
            // progress 4 of limit 10 draws 5.
            progressBar.setProgress(cui.getProgress() + 1);
        } else {
            // Reached when the mode is 0 with progress 0, or when progress is negative.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public View getView() {
        return pageLayout;
    }

    @Override
    public int getOrientation() {
        return originalOrientation;
    }

    /**
     * Empty, so this page ignores the size and the handler PageLight may provide.
     */
    @Override
    public void setLParamsExternally(int width, int height) {
    }

    @Override
    public void setListener(Handler handler) {
    }

    /**
     * Math.random() lies in [0,1), so the result is 0 to 999, which fits in the short that the
     * handlers cast it to.
     */
    private int createID() {
        return (int) (Math.random() * 1000);
    }
}
