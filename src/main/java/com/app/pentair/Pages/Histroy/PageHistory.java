/*
 * Drives the history graph page by keeping a time window (startDate, endDate) and a
 * milliseconds-per-pixel scale, and pushing both into the shared graph container taken from
 * WorkPageManager. The constructor sets the first one-day window and wires a pinch listener, a pan
 * Handler and the usage percent text views into that container. onActivate copies the window into
 * the TimeIntervalManager, builds the span spinner and sends a history query. Pinching, panning
 * and picking a span each replace the window, update the manager's span and query again. A
 * notification with arg1 12502 turns the pool config's history data into a TimeLine for the
 * container.
 */
package com.app.pentair.Pages.Histroy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.ColorLib;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.ScreenManager;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.System.TimeIntervalManager;
import com.app.pentair.System.TimeLine;
import com.app.pentair.System.WorkPageManager;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_GETHISTORYDATA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PageHistory implements IPentSurface {

    /**
     * Read once from the "slconnect_settings" preferences when the page is built; a later theme
     * change is not picked up by this instance.
     */
    boolean isDarkTheme = false;

    /**
     * Time covered by one container pixel; recomputed on every zoom or span change and used by the
     * pan handler to turn a drag distance into a time shift.
     */
    private long msPerPixel;
    /**
     * Bounds of the visible window; each change assigns new Date objects rather than altering the
     * old ones.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Its time span is what requestHistoryData sends as the query dates and what getTimeLine reads
     * for start and length, so it must be set before either runs.
     */
    private TimeIntervalManager tim;
    private GraphViewContainer graphViewContainer;

    private Spinner spinnerSpanSelector;

    private UsageBarPool usageBarPool;
    private UsageBarSpa usageBarSpa;
    private UsageBarSolar usageBarSolar;
    private UsageBarHeater usageBarHeater;
    private UsageBarLight usageBarLight;

    private ProgressBar progressBar;

    /**
     * Last timeline built from a 12502 update; stays null until the first one succeeds.
     */
    private TimeLine timeLine;

    private View baseView;
    private Context context;
    private ViewGroup parent;
    private UserActionListener userActionListener;

    public PageHistory(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        //get the dark theme state
        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        isDarkTheme = settings.getBoolean("is_dark_theme", false);

        graphViewContainer = WorkPageManager.get().getGraphViewContainer();

        // The first window is built around the moment 24 hours before now.
        long currentMs = Calendar.getInstance().getTimeInMillis() - (24 * 60 * 60 * 1000);
        Calendar c = Calendar.getInstance();
        //Initial start date and end date
        c.setTimeInMillis(currentMs);
        Date currentDate = c.getTime();
        // Asks for a one-day span (86,400,000 ms) around that moment, with factor 1.0.
        Date[] dates = SystemHelper.getStartAndEndDate(currentDate, 1 * 24 * 60 * 60 * 1000, 1.0F);
        startDate = dates[0];
        endDate = dates[1];
        // The drawable width is the screen width times the container's distribution coefficient;
        // it must be positive, since a zero width would make the long division below throw
        // ArithmeticException.
        int containerWidth = ScreenManager.get(context).getScreenWidth() * graphViewContainer.getDistributionCoefficient();
        // Example: a one-day window over 1080 × 3 = 3240 pixels gives 86,400,000 / 3240 = 26,666
        // ms per pixel after integer truncation.
        msPerPixel = SystemHelper.getDateDifferenceMilliseconds(startDate, endDate) / containerWidth;
        graphViewContainer.setMsPerPixel(msPerPixel);
        graphViewContainer.setStartDate(startDate);
        graphViewContainer.setViewPortTimeSpan(1 * 24 * 60 * 60 * 1000);
        graphViewContainer.setCurrentDate(currentDate);
        Log.i("PPG", "s = " + startDate + " e = " + endDate);

        userActionListener = new UserActionListener();
        graphViewContainer.setUserActionListener(userActionListener);

        tim = new TimeIntervalManager();
        graphViewContainer.setCalendarUnit(Calendar.DATE);

        // This and the later findViewById calls cast the context, so the page must be built with
        // an Activity context.
        progressBar = (ProgressBar)((Activity)context).findViewById(R.id.progressBarHistory);

        //hide it , wait for the system
        progressBar.setVisibility(View.GONE);

        graphViewContainer.setOnScaleChangeListener(new GraphView.OnScaleChangeListener() {
            @Override
            public void onScaleBegin() {
            }

            @Override
            public void onScaleInProgress(float scaleFactor) {
                // During the gesture only the drawing is stretched; dates are not touched and no
                // data is fetched.
                graphViewContainer.setScaleX(scaleFactor);
            }

            @Override
            public void onScaleEnd(float scaleFactor) {
                // The scaling flag is cleared one second after the gesture ends, so the container
                // keeps treating itself as scaling for that time.
                Handler scaleEndHandler = new Handler();
                scaleEndHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Actions to do after 1 seconds
                        graphViewContainer.setIsScaling(false);
                    }
                }, 1000);

                // modify the start date and end date and view port
                Date currentDate = graphViewContainer.getCurrentDate();
                // A larger scale factor narrows the span: factor 2 on a one-day span gives
                // 43,200,000 ms, a 12-hour window around the container's current date.
                long newTimeSpan  = (long)(graphViewContainer.getViewPortTimeSpan() / scaleFactor);
                Date[] dates = SystemHelper.getStartAndEndDate(currentDate,
                                                            newTimeSpan, 1.0F);
                Date oldStart = startDate;
                Date oldEnd = endDate;

                startDate = dates[0];
                endDate = dates[1];
                int containerWidth = ScreenManager.get(context).getScreenWidth() * graphViewContainer.getDistributionCoefficient();
                msPerPixel = SystemHelper.getDateDifferenceMilliseconds(startDate, endDate) / containerWidth;

                graphViewContainer.setMsPerPixel(msPerPixel);
                graphViewContainer.setStartDate(startDate);
                graphViewContainer.setViewPortTimeSpan(newTimeSpan);
                // The manager's span is updated before the request, because requestHistoryData
                // reads its dates from there.
                tim.getTimeSpan().set(startDate, endDate);

                //getting new data
                requestHistoryData();
            }
        });

        if(isDarkTheme) {
            // In the dark theme the air temperature label is drawn in white.
            TextView textAirTemp = (TextView) ((Activity) context).findViewById(R.id.textAirtemp);
            textAirTemp.setTextColor(ColorLib.getColorFromResource(context, R.color.colorWhite));
        }

        //get percent TextViews
        graphViewContainer.setTextUsagePool((TextView) ((Activity) context).findViewById(R.id.textUsagePoolPercent));
        graphViewContainer.setTextUsageSpa((TextView) ((Activity) context).findViewById(R.id.textUsageSpaPercent));
        graphViewContainer.setTextUsageSolar((TextView) ((Activity) context).findViewById(R.id.textUsageSolarPercent));
        graphViewContainer.setTextUsageHeater((TextView) ((Activity) context).findViewById(R.id.textUsageHeaterPercent));
        graphViewContainer.setTextUsageLight((TextView) ((Activity) context).findViewById(R.id.textUsageLightPercent));
    }

    @Override
    public void onActivate() {
        // Order matters: the span must hold the current window before requestHistoryData reads it.
        tim.getTimeSpan().set(startDate, endDate);
        initSpanSelector();
        requestHistoryData();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public int getClassID() {
        return 8;
    }

    @Override
    public void notifyUpdate(Message msg) {
        // Only update 12502 is handled; every other arg1 is ignored.
        switch (msg.arg1) {
            case 12502:
                if (graphViewContainer != null) {
                    // getTimeLine returns null while the container has no width yet; the progress
                    // bar then stays visible until a later 12502 arrives.
                    timeLine = getTimeLine();
                    if (timeLine != null ) {
                        graphViewContainer.setTimeLine(timeLine);
                        // Resets the horizontal stretch from a pinch, since the new timeline is
                        // already built for the new window.
                        graphViewContainer.setScaleX(1);
                        graphViewContainer.invalidate();
                        // Touch handling on the container is enabled here, once data is shown.
                        graphViewContainer.setAllowMotionEvents(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    public TimeLine getCurrentTimeLine() {
        return timeLine;
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public View getView() {
        return baseView;
    }

    @Override
    public int getOrientation() {
        return Configuration.ORIENTATION_UNDEFINED;
    }

    private void requestHistoryData(){
        // The spinner stays visible until a 12502 update yields a timeline.
        progressBar.setVisibility(View.VISIBLE);
        // Queries controller index 0 for the range held by the TimeIntervalManager, converted to
        // the controller's time format.
        MSG_POOL_GETHISTORYDATA msg = MSG_POOL_GETHISTORYDATA.QUERY((short)0);
        msg.setControllerIndex(0);
        msg.setDate1(tim.getTimeSpan().getStartAsHLTime());
        msg.setDate2(tim.getTimeSpan().getEndAsHLTime());
        CommServer.get().sendMessage(msg);
    }

    /**
     * Builds a timeline over the manager's start and span, scaled to the container's current pixel
     * width, from the history data stored in the pool config.
     */
    private TimeLine getTimeLine(){
        Date d = new Date(tim.getStartMS());
        long start = tim.getStartMS();
        long span  = tim.getSpanMS();
        int leftMarginTemperature = 0;
        int timeLogicalWidth = graphViewContainer.getWidth();

        TimeLine timeLine = null;
        if( timeLogicalWidth > 0 ) {
            timeLine = new TimeLine(context, start, span, timeLogicalWidth);

            timeLine.setLeftMarginTemperature(leftMarginTemperature);

            // Air, pool and spa temperatures are set as analog series, each with its own index
            // argument.
            timeLine.setAnalog(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getAirPoints(),
                    4);

            timeLine.setAnalog(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getPoolPoints(),
                    0);

            timeLine.setAnalog(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getSpaPoints(),
                    2);

            // Pool, light, spa, heater and solar on-periods are set as binary series, each with
            // its own index argument.
            timeLine.setBinary(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getPoolRuns(),
                    5);

            timeLine.setBinary(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getLightRuns(),
                    8 );

            timeLine.setBinary(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getSpaRuns(),
                    6 );

            timeLine.setBinary(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getHeaterRuns(),
                    9 );

            timeLine.setBinary(
                    PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getSolarRuns(),
                    7 );

            // The vertical range follows the minimum and maximum temperatures reported with the
            // history data.
            int min = PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getTempMin();
            int max = PentSystem.get().getPoolConfig().getHistoryUpdateInfo().getTempMax();
            timeLine.setMinY(min);
            timeLine.setMaxY(max);
        }

        return timeLine;
    }

    /**
     * Rebuilt on every activation: a new adapter with Day, Week and Month, reset to Day, and a new
     * listener.
     */
    private void initSpanSelector() {
        final List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(context.getString(R.string.Day));
        spinnerArray.add(context.getString(R.string.Week));
        spinnerArray.add(context.getString(R.string.Month));

        spinnerSpanSelector = (Spinner)((Activity)context).findViewById(R.id.spinnerSpanSelector);

        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,spinnerArray);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSpanSelector.setAdapter(spinnerArrayAdapter);

        spinnerSpanSelector.setSelection(0);
        spinnerSpanSelector.bringToFront();

        // Set event listener
        spinnerSpanSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(graphViewContainer != null) {
                    // Unknown positions keep the container's current span.
                    long newTimeSpan = graphViewContainer.getViewPortTimeSpan();
                    //set the new time span
                    switch (position) {
                        case 0:
                            // 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int.
                            newTimeSpan = 1 * 24 * 60 * 60 * 1000;
                            break;
                        case 1:
                            // 7 days is 604,800,000 ms, still below the int limit of
                            // 2,147,483,647.
                            newTimeSpan = 7 * 24 * 60 * 60 * 1000;
                            break;
                        case 2:
                            // 30 days is 2,592,000,000 ms, above the int limit, so the long
                            // literal keeps the product from overflowing.
                            newTimeSpan = 30L * 24 * 60 * 60 * 1000;
                            break;
                    }

                    Date currentDate = graphViewContainer.getCurrentDate();
                    // The new window keeps the container's current date in it and only changes its
                    // length.
                    Date[] dates = SystemHelper.getStartAndEndDate(currentDate, newTimeSpan, 1.0F);

                    Date oldStart = startDate;
                    Date oldEnd = endDate;

                    startDate = dates[0];
                    endDate = dates[1];

                    int containerWidth = ScreenManager.get(context).getScreenWidth() * graphViewContainer.getDistributionCoefficient();
                    // The same width formula as the constructor, so a Week span gives seven times
                    // the milliseconds per pixel of a Day span.
                    msPerPixel = SystemHelper.getDateDifferenceMilliseconds(startDate, endDate) / containerWidth;
                    //set the next start date and end date
                    graphViewContainer.setMsPerPixel(msPerPixel);
                    graphViewContainer.setStartDate(startDate);
                    graphViewContainer.setViewPortTimeSpan(newTimeSpan);
                    // Set the time span of timeIntervalManager
                    tim.getTimeSpan().set(startDate, endDate);
                    requestHistoryData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Receives pan messages from the graph container; arg1 1 carries the drag distance in pixels
     * in arg2.
     */
    private class UserActionListener extends Handler {
        @Override
        public void handleMessage(Message msg){
            switch ( msg.arg1 ){
                case 1:
                    //modify the time span
                    Log.i("PPG", "1 old start = " + startDate.toString() + " old end = " + endDate.toString());
                    Date oldStartDate = startDate;
                    Date oldEndDate = endDate;
                    // int times long gives a long, so large drags cannot overflow. Example: 100 px
                    // at 26,666 ms per pixel is 2,666,600 ms, about 44 minutes.
                    long deltaTime = msg.arg2 * msPerPixel;
                    Calendar c = Calendar.getInstance();
                    c.setTime(startDate);
                    // Both ends move by the same amount, so the window length and msPerPixel stay
                    // the same; a positive arg2 moves the window earlier.
                    c.setTimeInMillis(c.getTimeInMillis()-deltaTime);
                    startDate = c.getTime();
                    c.setTime(endDate);
                    c.setTimeInMillis(c.getTimeInMillis() - deltaTime);
                    endDate = c.getTime();
                    Log.i("PPG", "3 new start = " + startDate.toString() + " new end = " + endDate.toString());
                    //reset the timeline of graph view
                    tim.getTimeSpan().set(startDate, endDate);
                    //gat the new data
                    requestHistoryData();
            }
        }
    }

}
