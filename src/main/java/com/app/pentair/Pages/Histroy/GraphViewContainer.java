/*
 * Draws a scrollable history chart three screens wide from a TimeLine set from outside:
 * temperature lines, five usage bars with the share of the visible screen each covers, temperature
 * gridlines and two rows of time labels. Each onDraw first sizes the separate TempAxisView through
 * init, then drawTimeLine paints everything, and the view is shifted so its middle third fills the
 * screen, which is the same span drawBar counts as the viewport. One-finger drags move the view
 * sideways; past 20 pixels they report the shift to a Handler and move currentDate back or
 * forward. Two-finger input goes to a ScaleGestureDetector, whose factor reaches an outside
 * listener.
 */
package com.app.pentair.Pages.Histroy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pentair.R;
import com.app.pentair.System.BitmapHelper;
import com.app.pentair.System.ColorLib;
import com.app.pentair.System.PentPair;
import com.app.pentair.System.ScreenManager;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.System.TimeLine;
import com.app.pentair.System.WorkPageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GraphViewContainer extends RelativeLayout {
    /**
     * Pixel rows that drawTimeLine recomputes on each draw: logicalTop is the top of the
     * temperature area, logicalZero is the y that tempMin maps to, and logicalHeight is the
     * distance between them.
     */
    int logicalTop;
    int logicalZero;
    int logicalHeight;
    private boolean allowMotionEvents = true;
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1f;
    private boolean isScaling = false;
    private TempAxisView tempAxisView;
    /**
     * The view's X at touch down; on release, the drag distance is measured against it.
     */
    private float touchX;
    /**
     * Measured size, refreshed by init on every draw; xWidth normally equals the three screen
     * widths that setLayoutParams asks for.
     */
    int xWidth;
    int yHeight;
    /**
     * Raw screen X of the last applied move, so the finger is tracked in screen space, which does
     * not change as the view itself shifts.
     */
    private float previousX;
    private int calendarUnit = Calendar.DAY_OF_MONTH;
    private Date currentDate;
    private Date startDate;
    /**
     * Number of screen widths the view spans. onDraw shifts the view left by one of these widths,
     * which puts the middle width on screen only while this is 3, and drawBar counts that middle
     * width as the viewport.
     */
    private int distributionCoefficient = 3;
    private Handler userActionListener;
    /**
     * Time per horizontal pixel, used on release to turn the drag distance into a shift of
     * currentDate.
     */
    private long msPerPixel;
    private int initialX;
    private GraphViewContainer instance;
    private int backgroundColor = Color.argb(10, 208, 253, 253);
    boolean isDarkTheme = false;
    /**
     * Stroke paints keyed by series id: 0, 2 and 4 draw temperature lines and 5 to 9 the usage
     * bars. All are built once, with the theme read in the constructor.
     */
    private Map<Integer, Paint> paintList = new HashMap<Integer, Paint>();
    private TimeLine timeLine;
    /**
     * Added to each sample index to get its x; with its initial 0, sample i lands at x = i.
     */
    private int leftMargin = 0;
    private long viewPortTimeSpan;
    /**
     * One screen width, set in setLayoutParams; drawBar divides by it to turn covered pixels into
     * a percentage.
     */
    private float viewPortWidth; // in pixels
    private UsageBarPool usageBarPool;
    private UsageBarSpa usageBarSpa;
    private UsageBarSolar usageBarSolar;
    private UsageBarHeater usageBarHeater;
    private UsageBarLight usageBarLight;
    private TextView textUsagePool;
    private TextView textUsageSpa;
    private TextView textUsageSolar;
    private TextView textUsageHeater;
    private TextView textUsageLight;
    private RelativeLayout tempAxisLayout;
    private GraphView.OnScaleChangeListener onScaleChangeListener;

    /**
     * Three-step pinch callback: a begin, zero or more progress reports carrying a scale factor,
     * and an end with the final factor.
     */
    public interface OnScaleChangeListener {
        public void onScaleBegin();
        public void onScaleInProgress(float scaleFactor);
        public void onScaleEnd(float scaleFactor);
    }

    /**
     * Reads the theme once from the slconnect_settings preferences, light unless is_dark_theme is
     * true. The background and every paint in paintList keep that choice for the life of the view,
     * while drawTimeSpan and drawUsage read isDarkTheme again on each draw.
     */
    public GraphViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        WorkPageManager.get().setGraphViewContainer(this);
        instance = this;
        isDarkTheme = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE).getBoolean("is_dark_theme", false);

        // getColor with a Theme argument exists from API 23, and older releases use the
        // one-argument form; both branches replace the default backgroundColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isDarkTheme) {
                backgroundColor = context.getResources().getColor(R.color.colorWhite, null);
            } else {
                backgroundColor = context.getResources().getColor(R.color.colorPentBlueDark, null);
            }
        } else {
            if (!isDarkTheme) {
                backgroundColor = context.getResources().getColor(R.color.colorWhite);
            } else {
                backgroundColor = context.getResources().getColor(R.color.colorPentBlueDark);
            }
        }
        setBackgroundColor(backgroundColor);

        // onTouchEvent feeds pinches to this detector; ScaleListener keeps mScaleFactor and
        // isScaling.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // initPaintList reads isDarkTheme, so it has to run after the preference is loaded above.
        initPaintList();
    }

    /**
     * Whatever width the caller asks for is replaced by distributionCoefficient screen widths,
     * e.g. 3 x 1080 = 3240 pixels, and one screen width becomes the viewport that drawBar measures
     * usage against.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.width = ScreenManager.get(getContext()).getScreenWidth() * distributionCoefficient;
        viewPortWidth = ScreenManager.get(getContext()).getScreenWidth();
        super.setLayoutParams(params);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // Runs on every frame, so the axis view follows the current measured size.
        init();
        drawTimeLine(c);
        // After drawing, the view moves left by a third of its width, e.g. -1080 for 3240 pixels,
        // so its middle third is on screen. Because this runs on every draw, any offset a drag
        // left is undone at the next redraw.
        initialX = - xWidth / distributionCoefficient;
        setX(initialX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When motion events are off, the touch is still reported as handled.
        boolean res = true;
        if (allowMotionEvents) {
            final int action = event.getActionMasked();
            int delta = 0;
            // While a pinch is active, or while two or more fingers are down, every event goes to
            // the scale detector instead of the drag code; the detector only starts a pinch on the
            // moves after the second finger is down. isScaling is only cleared in onScaleEnd, or
            // through setIsScaling.
            if (isScaling || event.getPointerCount() > 1) {
                res = mScaleDetector.onTouchEvent(event);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Both the finger's screen X and the view's X are recorded at touch down;
                        // the first drives the moves and the second the release distance.
                        previousX = event.getRawX();
                        touchX = getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // How far the view has moved since touch down, taken before the release
                        // position is applied below; a drag to the right gives a positive value.
                        delta = (int) ((int) getX() - touchX);
                        if (userActionListener != null) {
                            // Only drags longer than 20 pixels either way count, and only with a
                            // Handler set; shorter drags still move the view but neither notify
                            // nor change currentDate.
                            if (delta > 20 || delta < -20) {
                                // The Handler receives arg1 = 1 and the pixel distance in arg2.
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.arg2 = delta;
                                userActionListener.sendMessage(msg);

                                // The date moves opposite to the drag: with msPerPixel 60000 and
                                // delta 100, currentDate goes back 6,000,000 ms, which is 100
                                // minutes. currentDate must be set first, because Calendar.setTime
                                // does not accept null.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(currentDate);
                                long currentMs = calendar.getTimeInMillis();
                                currentMs -= msPerPixel * delta;
                                calendar.setTimeInMillis(currentMs);
                                currentDate = calendar.getTime();
                            }
                        }
                        // the release position is applied as a last move
                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getRawX();
                        if (previousX != currentX) {
                            // The finger's movement since the last applied move; the view follows
                            // it pixel for pixel.
                            delta = (int) (currentX - previousX);
                            int newPosition = (int) (getX() + delta);

                            setX(newPosition);
                            // keeps the fraction of a pixel that the move left for the next one
                            previousX += delta;
                        }
                        break;
                    default:
                        res = true;
                }
            }
        }

        return res;
    }

    /**
     * Receives the drag messages; without a Handler, drags still move the view but currentDate
     * stays put.
     */
    public void setUserActionListener(Handler userActionListener) {
        this.userActionListener = userActionListener;
    }

    public int getDistributionCoefficient() {
        return distributionCoefficient;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setMsPerPixel(long msPerPixel) {
        this.msPerPixel = msPerPixel;
    }

    public void setViewPortTimeSpan(long viewPortTimeSpan) {
        this.viewPortTimeSpan = viewPortTimeSpan;
    }

    public void setTimeLine(TimeLine tl) {
        timeLine = tl;
    }

    public void setAllowMotionEvents(boolean allowMotionEvents) {
        this.allowMotionEvents = allowMotionEvents;
    }

    public long getViewPortTimeSpan() {
        return viewPortTimeSpan;
    }

    public void setCalendarUnit(int calendarUnit) {
        this.calendarUnit = calendarUnit;
    }

    /**
     * Builds up the pinch factor for one gesture and passes it on through onScaleChangeListener.
     * The isScaling flag set here keeps onTouchEvent sending events to the detector until the
     * pinch ends.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Factor at the last progress report. It starts at 0 and is not reset for each pinch, so
         * the first onScale with a listener set always reports, and so does the first onScale of a
         * later pinch that starts far from the last reported value.
         */
        private float prevScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Clamps the running factor to 0.1..5, so one pinch can shrink to a tenth or grow at
            // most fivefold.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            if (onScaleChangeListener != null) {
                // Change since the last report in whole percent, truncated: starting from 1.0, a
                // factor of 1.049 gives 4 and is held back, while 1.07 gives 7 and is reported.
                int delta = (int)((mScaleFactor - prevScale) * 100.0f); // percent
                if (Math.abs(delta) > 4) {
                    onScaleChangeListener.onScaleInProgress(mScaleFactor);
                    prevScale = mScaleFactor;
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Keeps onTouchEvent on the detector path even if one finger lifts during the pinch.
            isScaling = true;
            // each pinch scales the span shown when it begins
            mScaleFactor = 1f;
            if (onScaleChangeListener != null) {
                Log.i("PPG", "onScaleBegin = ");
                onScaleChangeListener.onScaleBegin();
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.i("PPG", "onScaleEnd  factor = " + mScaleFactor);
            isScaling = false;
            // The final factor, between 0.1 and 5, is sent even when no progress report was made.
            if (onScaleChangeListener != null)
                onScaleChangeListener.onScaleEnd(mScaleFactor);
        }
    }

    /**
     * Sizes the TempAxisView to 12% of one screen width, e.g. 1080 x 0.12 = 129 pixels for a
     * 3240-pixel view, as tall as this view and placed below the history header. This needs an
     * Activity context holding tempLayout and textHistoryHeader; tempAxisView is assigned only
     * here, and drawTempAxis uses it.
     */
    public void init() {
        xWidth = getMeasuredWidth();
        yHeight = getMeasuredHeight();
        // Before the first measure pass the width is 0, and the axis view is left untouched.
        if (xWidth > 0) {
            tempAxisView = (TempAxisView)((Activity)getContext()).findViewById(R.id.tempLayout);
            int tempTop = ((Activity)getContext()).findViewById(R.id.textHistoryHeader).getMeasuredHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int)((xWidth / 3) * 0.12f), yHeight);
            layoutParams.topMargin = tempTop;
            tempAxisView.setLayoutParams(layoutParams);
            tempAxisView.init();
        }
    }

    /**
     * Does nothing until a TimeLine is set. It splits the height into a temperature area above
     * logicalZero and five usage rows below it, then draws lines, bars, gridlines, percentages and
     * time labels in that order.
     */
    public void drawTimeLine(Canvas c) {
        if (timeLine != null) {
            int step;
            int tempMin = timeLine.getMinY();
            int tempMax = timeLine.getMaxY();

            logicalTop = SystemHelper.get().getPercent(10, yHeight);
            logicalZero = SystemHelper.get().getPercent(60, yHeight);
            logicalHeight = logicalZero - logicalTop;
            // The rows take 60% of the space below logicalZero, one fifth each: with yHeight 1000
            // and logicalZero 600, the area is 240 and step is 48.
            int usageBarArea = (int)((yHeight - logicalZero) * 0.6f);
            step = usageBarArea / 5;

            int tempDelta = tempMax - tempMin;
            // Equal min and max would divide by zero here and in drawTempAxis, so in that case
            // nothing is drawn at all, bars and labels included.
            if (tempDelta == 0) {
                return;
            }
            // Integer division: 500 pixels over 15 degrees gives 33, so the range fills 495
            // pixels. With more degrees than pixels it becomes 0, and every line lies flat on
            // logicalZero.
            int pixelsPerDegree = logicalHeight / tempDelta;

            // Series 4, 0 and 2 are drawn in that order, so series 2 ends up on top where lines
            // cross.
            drawLine(c, 0, 0,
                    logicalZero, tempMin,
                    pixelsPerDegree, 4);
            drawLine(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 0);
            drawLine(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 2);

            // Bar rows are stacked under logicalZero, one step each: series 5, 6, 7, 9 and 8 take
            // rows 0 to 4. Each call returns the percentage of the viewport its runs cover.
            int poolUsage = drawBar(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 5, step, logicalZero + step * 0);
            int spaUsage = drawBar(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 6, step, logicalZero + step * 1);
            int solarUsage = drawBar(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 7, step, logicalZero + step * 2);
            int heaterUsage = drawBar(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 9, step, logicalZero + step * 3);
            int lightUsage = drawBar(c, 0, 0, logicalZero, tempMin, pixelsPerDegree, 8, step, logicalZero + step * 4);
            Log.i("PPG", "pool = " + poolUsage + " spa = " + spaUsage);

            drawTempAxis(c, logicalZero, logicalTop, tempMin, tempMax);

            drawUsage(c, logicalZero, step, poolUsage, spaUsage, heaterUsage, solarUsage, lightUsage);

            // drawTimeSpan gets logicalZero moved down one row, so its two label lines land just
            // under the five bar rows: with logicalZero 600 and step 48, the baselines are at 882
            // and 930.
            drawTimeSpan(c, logicalZero + step, step);
        }
    }

    /**
     * Maps a value v to y = logicalZero - (v - tempMin) * pixelPerDegree; e.g. logicalZero 600,
     * tempMin 70, 33 pixels per degree and v 80 give y 270. Callers pass 0 for both startPoint and
     * startVal.
     */
    private void drawLine(Canvas c, int startPoint, int startVal, int logicalZero, int tempMin, int pixelPerDegree, int colorParam) {
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p1.setColor(paintList.get(colorParam).getColor());
        p1.setStrokeWidth(1);
        p1.setDither(true);
        p1.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setColor(Color.RED);
        p2.setStrokeWidth(1);
        p2.setDither(true);
        p2.setStyle(Paint.Style.STROKE);

        // X is the sample index plus leftMargin, so each sample is one pixel. Values of 0 or below
        // are skipped, and the line bridges from the last positive sample to the next one. A
        // startVal of 0 means no start yet.
        for (int i = 0; i < timeLine.count(); ++i) {
            int val = timeLine.getValueAt(i, colorParam);
            if (startVal == 0 && val > 0) {
                startPoint = i;
                startVal = val;
            } else if (startVal > 0 && val > 0) {
                int y1 = (logicalZero - (startVal - tempMin) * pixelPerDegree);
                int y2 = (logicalZero - (val - tempMin) * pixelPerDegree);
                c.drawLine(leftMargin + startPoint, y1, leftMargin + i, y2, paintList.get(colorParam));
                startPoint = i;
                startVal = val;
            }
        }
    }

    /**
     * Turns the run markers of one series into horizontal bars in one usage row and returns the
     * share of the viewport they cover as a whole percentage. The first pass collects (start, end)
     * index pairs; the second draws each pair and clips a copy of it to the viewport for the
     * count.
     */
    private int drawBar(Canvas c, int startPoint, int startVal, int logicalZero, int tempMin, int pixelPerDegree, int colorParam, int step, int top) {
        ArrayList<PentPair<Integer, Integer>> lineList = new ArrayList<>();
        for (int i = 0; i < timeLine.count(); ++i) {
            int val = timeLine.getValueAt(i, colorParam);
            if (val != TimeLine.RUN_NONE) {
                // A start marker pairs with the first end marker found from the same index on; if
                // there is none, the run is just that one sample.
                if (val == TimeLine.RUN_START) {
                    PentPair<Integer, Integer> startStop = new PentPair<>(i, i);
                    for (int j = i; j < timeLine.count(); ++ j) {
                        if (timeLine.getValueAt(j, colorParam) == TimeLine.RUN_END) {
                            startStop.setValue(j);
                            break;
                        }
                    }
                    lineList.add(startStop);
                }
                // A single marker looks ahead only until the next single or start marker, so it
                // can claim an end marker only within its own stretch.
                if (val == TimeLine.RUN_SINGLE) {
                    PentPair<Integer, Integer> startStop = new PentPair<>(i, i);
                    for (int j = i + 1; j < timeLine.count() && timeLine.getValueAt(j, colorParam) != TimeLine.RUN_SINGLE && timeLine.getValueAt(j, colorParam) != TimeLine.RUN_START; ++ j) {
                        if (timeLine.getValueAt(j, colorParam) == TimeLine.RUN_END) {
                            startStop.setValue(j);
                            break;
                        }
                    }
                    lineList.add(startStop);
                }
            }
        }
        float result = 0;
        Paint paint = paintList.get(colorParam);
        // Sets the stroke width to the row height on this series' shared paint; keys 5 to 9 are
        // drawn only here, so the line paints are not affected.
        paint.setStrokeWidth(step);
        // A stroke is centred on its line, so moving down half a row makes the bar fill its row
        // exactly.
        top = top + step / 2;

        int drawingResult = 0;
        // The viewport is the middle screen width, the part onDraw leaves on screen: 1080 to 2160
        // for a 3240-pixel view on a 1080-pixel screen.
        int viewPortStart = (int)((xWidth / 2) - viewPortWidth / 2.0f);
        int viewPortEnd = (int)((xWidth / 2) + viewPortWidth / 2.0f);
        for (PentPair<Integer, Integer> point : lineList) {
            int start = point.getKey() + leftMargin;
            // The end index is inclusive, so one is added; a single-sample run is one pixel wide.
            int stop = point.getValue() + 1 + leftMargin;

            int beg = start;
            int end = stop;
            // Only the visible part of a run counts: a run hanging off the left edge is cut at
            // viewPortStart, one off the right at viewPortEnd, one spanning both at both, and one
            // wholly outside adds nothing. With the viewport above, a run from 1000 to 1200 adds
            // 120.
            if (beg < viewPortStart && end > viewPortStart && end < viewPortEnd) {
                beg = viewPortStart;
                drawingResult += (end - beg);
            } else if (beg > viewPortStart && beg < viewPortEnd && end > viewPortEnd) {
                end = viewPortEnd;
                drawingResult += (end - beg);
            } else if (beg < viewPortStart && end > viewPortEnd) {
                beg = viewPortStart;
                end = viewPortEnd;
                drawingResult += (end - beg);
            } else if (beg > viewPortStart && beg < viewPortEnd && end < viewPortEnd && end > viewPortStart) {
                drawingResult += (end - beg);
            }

            result += (stop - start);
            // The bar is drawn at full length, because parts outside the viewport come on screen
            // after a drag.
            c.drawLine(start, top, stop, top, paint);
        }
        // Covered pixels divided by one percent of the viewport, truncated: 270 of 1080 pixels
        // gives 25.
        return (int)(drawingResult / (viewPortWidth / 100)) ;
    }

    /**
     * Draws vertical gridlines, each with two lines of text under the usage rows; the logicalZero
     * it receives is already one row below the chart's.
     */
    private void drawTimeSpan(Canvas c, int logicalZero, int step) {
        int hShift = 2;
        Paint p1, p2;
        int defaultTextSize = 12;
        float textScaler = ScreenManager.get(getContext()).getTextScaler();
        // The base size of 12 follows ScreenManager's text scaler.
        defaultTextSize = (int)(defaultTextSize * textScaler);

        if (isDarkTheme) {
            p1 = BitmapHelper.get().getTextPaint(defaultTextSize, ColorLib.getColorFromResource(getContext(), R.color.colorWhite), 0.7f);
            p2 = BitmapHelper.get().getTextPaint(defaultTextSize, ColorLib.getColorFromResource(getContext(), R.color.colorWhite), 0.7f);
        } else {
            p1 = BitmapHelper.get().getTextPaint(defaultTextSize, ColorLib.getColorFromResource(getContext(), R.color.colorPrimaryDark), 0.7f);
            p2 = BitmapHelper.get().getTextPaint(defaultTextSize, ColorLib.getColorFromResource(getContext(), R.color.colorPrimaryDark), 0.7f);
        }

        // Places a label every count/12 samples, and at least every sample: 3240 samples give one
        // every 270, twelve in all, while 100 samples give one every 8, thirteen in all.
        int inc = Math.max(1, timeLine.count() / 12);
        for (int i = 0; i < timeLine.count(); i += inc) {
            String info = "*";
            // The first line depends on the timeline's scale: minute within the hour for 2 to 4,
            // hour and minute for 5 and 6, weekday and day of month for 7 to 9; any other scale
            // prints *.
            switch (timeLine.getScale()) {
                case 2:
                case 3:
                case 4:
                    info = timeLine.getAt(i).toMinuteWithinHourNumberAsString();
                    break;
                case 5:
                case 6:
                    info = timeLine.getAt(i).toHourAndMinuteAsString();
                    break;
                case 7:
                case 8:
                case 9:
                    info = timeLine.getAt(i).toWeekDayName() + " " + timeLine.getAt(i).toDayOfMonthNumberAsString();
                    break;
                default:
                    break;
            }

            c.drawText(info, (leftMargin + i + hShift), logicalZero + step * 5 - step / 8, p1);
            // The gridline runs from just below the first label line up to logicalTop, crossing
            // the bars and the temperature area.
            c.drawLine(leftMargin + i, logicalZero + step * 5, leftMargin + i, logicalTop, p2);
            // next line
            info = "*";
            // Second line: hour of the day for 2 to 4, month name and day for 5 and 6, month name
            // and year for 7 to 9.
            switch (timeLine.getScale()) {
                case 2:
                case 3:
                case 4:
                    info = timeLine.getAt(i).toHourOfTheDayNumberAsString();
                    break;
                case 5:
                case 6:
                    info = timeLine.getAt(i).toFullMonthName() + " " + timeLine.getAt(i).toDayOfMonthNumberAsString();
                    break;
                case 7:
                    info = timeLine.getAt(i).toFullMonthName() + " " + timeLine.getAt(i).toYearNumberAsString();
                    break;
                case 8:
                case 9:
                    info = timeLine.getAt(i).toFullMonthName() + " " + timeLine.getAt(i).toYearNumberAsString();
                    break;
                default:
                    break;
            }

            c.drawText(info, (leftMargin + i + hShift), logicalZero + step * 6 - step / 8, p1);
        }
    }

    /**
     * One stroke paint for each key from 0 to 9; drawBar later changes the stroke width of keys 5
     * to 9.
     */
    private void initPaintList() {
        paintList.put(4, createPaint(getColorByGroup(4)));
        paintList.put(0, createPaint(getColorByGroup(0)));
        paintList.put(2, createPaint(getColorByGroup(2)));
        paintList.put(1, createPaint(getColorByGroup(1)));
        paintList.put(3, createPaint(getColorByGroup(3)));
        paintList.put(5, createPaint(getColorByGroup(5)));
        paintList.put(6, createPaint(getColorByGroup(6)));
        paintList.put(9, createPaint(getColorByGroup(9)));
        paintList.put(7, createPaint(getColorByGroup(7)));
        paintList.put(8, createPaint(getColorByGroup(8)));
    }

    /**
     * A 3-pixel stroke; drawLine keeps this width and drawBar widens it to the row height.
     */
    private Paint createPaint(int color) {
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p1.setColor(color);
        p1.setStrokeWidth(3);
        p1.setStyle(Paint.Style.STROKE);
        p1.setDither(true);
        return p1;
    }

    /**
     * The dark and light themes give the same colour except for keys 2 and 6 (colorAccentLight
     * against colorPentBlue) and key 4 (white against black). Keys outside 0 to 9 give 0, which is
     * fully transparent.
     */
    private int getColorByGroup(int groupID) {
        if (isDarkTheme) {
            switch (groupID) {
                case 0:
                case 5:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentGreen);
                case 1:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentMagenta);
                case 2:
                case 6:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorAccentLight);
                case 3:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentCyan);
                case 4:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorWhite);
                case 7:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentMagenta);
                case 8:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentYellow);
                case 9:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentRed);
                default:
                    break;
            }
        } else {
            switch (groupID) {
                case 0:
                case 5:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentGreen);
                case 1:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentMagenta);
                case 2:
                case 6:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentBlue);
                case 3:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentCyan);
                case 4:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentBlack);
                case 7:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentMagenta);
                case 8:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentYellow);
                case 9:
                    return ColorLib.getColorFromResource(getContext(), R.color.colorPentRed);
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Hands the range to the TempAxisView and has it redrawn, since that view is separate from
     * this moving one, then draws horizontal gridlines across the full width. drawTimeLine returns
     * before this when tempMax equals tempMin, so the division here never sees zero.
     */
    private void drawTempAxis(Canvas c, int logicalZero, int logicalTop, int tempMin, int tempMax) {
        tempAxisView.setParams(logicalZero, logicalTop, tempMin, tempMax);
        tempAxisView.invalidate();
        int increment;
        int textSize = 20;

        int pixelsperDegree = (logicalZero - logicalTop) / (tempMax - tempMin);
        int totalGraphDiff = (logicalZero - logicalTop);
        int diff = tempMax - tempMin;
        // The step between gridlines grows with the range: a range of 15 uses 3, giving lines at
        // max, max-3 and so on down to min, six in all.
        if (diff < 6) {
            increment = 1;
        } else if (diff < 13) {
            increment = 2;
        } else if (diff < 19) {
            increment = 3;
        } else if (diff < 25) {
            increment = 4;
        } else if (diff < 31) {
            increment = 5;
        } else if (diff < 37) {
            increment = 6;
        } else {
            increment = 7;
        }

        Paint textPaint = BitmapHelper.get().getTextPaint(textSize, Color.WHITE, 1.0f);
        Rect rect = new Rect();
        textPaint.getTextBounds("###", 0, 2, rect);

        Paint p1 = BitmapHelper.get().getTextPaint(textSize, Color.LTGRAY, 0.7f);
        int step = 0;
        for (int i = tempMax; i >= tempMin; i -= increment) {
            // step counts degrees below tempMax, so each line sits at its offset from logicalTop
            // plus a quarter degree; with 33 pixels per degree, the tempMax line is at logicalTop
            // + 8.
            int top = (pixelsperDegree * step) + logicalTop + pixelsperDegree / 4;
            c.drawLine(leftMargin / 2, top, xWidth - leftMargin / 2, top, p1);
            step += increment;
        }
    }

    /**
     * Writes each percentage, e.g. 25%, into the TextViews set through the setTextUsage methods,
     * so those setters must run before the first draw with a timeline. In the light theme the text
     * colour is left as the layout set it.
     */
    private void drawUsage(Canvas c, int logicalZero, int step, int poolUsage, int spaUsage, int heaterUsage, int solarUsage, int lightUsage) {

        textUsagePool.setText(String.format("%d%%", poolUsage));
        textUsageSpa.setText(String.format("%d%%", spaUsage));
        textUsageSolar.setText(String.format("%d%%", solarUsage));
        textUsageHeater.setText(String.format("%d%%", heaterUsage));
        textUsageLight.setText(String.format("%d%%", lightUsage));

        if (isDarkTheme) {
            textUsagePool.setTextColor(ColorLib.getColorFromResource(getContext(), R.color.colorWhite));
            textUsageSpa.setTextColor(ColorLib.getColorFromResource(getContext(), R.color.colorWhite));
            textUsageSolar.setTextColor(ColorLib.getColorFromResource(getContext(), R.color.colorWhite));
            textUsageHeater.setTextColor(ColorLib.getColorFromResource(getContext(), R.color.colorWhite));
            textUsageLight.setTextColor(ColorLib.getColorFromResource(getContext(), R.color.colorWhite));
        }
    }

    public void setTextUsagePool(TextView textUsagePool) {
        this.textUsagePool = textUsagePool;
    }

    public void setTextUsageSpa(TextView textUsageSpa) {
        this.textUsageSpa = textUsageSpa;
    }

    public void setTextUsageSolar(TextView textUsageSolar) {
        this.textUsageSolar = textUsageSolar;
    }

    public void setTextUsageHeater(TextView textUsageHeater) {
        this.textUsageHeater = textUsageHeater;
    }

    public void setTextUsageLight(TextView textUsageLight) {
        this.textUsageLight = textUsageLight;
    }

    public void setUsageBarPool(UsageBarPool usageBarPool) {
        this.usageBarPool = usageBarPool;
    }

    public void setUsageBarSpa(UsageBarSpa usageBarSpa) {
        this.usageBarSpa = usageBarSpa;
    }

    public void setUsageBarSolar(UsageBarSolar usageBarSolar) {
        this.usageBarSolar = usageBarSolar;
    }

    public void setUsageBarHeater(UsageBarHeater usageBarHeater) {
        this.usageBarHeater = usageBarHeater;
    }

    public void setUsageBarLight(UsageBarLight usageBarLight) {
        this.usageBarLight = usageBarLight;
    }

    public GraphView.OnScaleChangeListener getOnScaleChangeListener() {
        return onScaleChangeListener;
    }

    /**
     * Without a listener, pinches still change mScaleFactor but nothing is reported.
     */
    public void setOnScaleChangeListener(GraphView.OnScaleChangeListener onScaleChangeListener) {
        this.onScaleChangeListener = onScaleChangeListener;
    }

    /**
     * Lets outside code force or clear the pinch state that onTouchEvent uses to route events to
     * the scale detector.
     */
    public void setIsScaling(boolean state) {
        this.isScaling = state;
    }
}
