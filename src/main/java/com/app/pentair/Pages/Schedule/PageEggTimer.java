/*
 * Declares a schedule page that is itself a RelativeLayout. The constructor inflates the circuit
 * summary layout into this view and keeps a reference to its circuit table. Every IPentSurface and
 * page adapter method is empty or returns null or 0.
 */
package com.app.pentair.Pages.Schedule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;

public class PageEggTimer extends RelativeLayout implements IPentSurface, PageScheduleMain.IPageAdapterView {

    private Context context;
    private ViewGroup parent;
    private RelativeLayout pageLayout;
    private LinearLayout tableLayout;
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;

    public  PageEggTimer(Context context, ViewGroup parent)
    {
        super(context);
        this.context = context;
        this.parent = parent;
        originalOrientation =((Activity)context).getResources().getConfiguration().orientation;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes a child of this view and the
        // returned root is this object, cast to RelativeLayout.
        pageLayout = (RelativeLayout)inflater.inflate(R.layout.page_work_summary_circuits , this, true);

        tableLayout = (LinearLayout)pageLayout.findViewById(R.id.circuitTable);
    }

    /**
     * Returns null; the page content lives inside this RelativeLayout rather than in a separate
     * view.
     */
    @Override
    public View getView()
    {
        return null;
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public int getClassID() {
        return 0;
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onLeave() {

    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void notifyUpdate(Message msg) {

    }

    @Override
    public void setLParamsExternally(int width, int height) {

    }

    @Override
    public void setListener(Handler listener) {

    }
}
