/*
 * A horizontally draggable, pinch-zoomable history chart draws a TimeLine onto its own canvas.
 * Series 4, 0 and 2 are drawn as lines scaled between the timeline's min and max. Series 5 to 9
 * are drawn as run bars in five rows. Time labels, grid lines and a separate axis view are drawn
 * too. For each run series, the share of a centred viewport it covers is pushed to externally
 * supplied usage bars and TextViews. Collaborators arrive through setters, and init must run
 * before the first draw. A drag moves the view and, on release, shifts currentDate and notifies a
 * Handler; onDraw snaps the view back to its initial offset.
 */
package com.app.pentair.Pages.Histroy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Chart view that owns both the drawing and the touch handling of the history graph.
 */
public class GraphView extends RelativeLayout {

    private TextView textUsagePool;
    private TextView textUsageSpa;
    private TextView textUsageHeater;
    private TextView textUsageSolar;
    private TextView textUsageLight;

    private Date startDate;

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Read by the drag-release handler, so it must be set before any drag of more than 20 pixels
     * ends.
     */
    private Date currentDate;

    /**
     * Receives a message with arg1 = 1 and arg2 = the drag distance in pixels when a drag of more
     * than 20 pixels is released.
     */
    private Handler userActionListener;
    private TempAxisView tempAxisView;
    private RelativeLayout tempAxisLayout;
    /**
     * Converts a drag distance into time. With 60000 ms per pixel, a 30 pixel drag to the right
     * moves currentDate 30 minutes earlier.
     */
    private long msPerPixel;

    public long getViewPortTimeSpan() {
        return viewPortTimeSpan;
    }

    public void setViewPortTimeSpan(long viewPortTimeSpan) {
        this.viewPortTimeSpan = viewPortTimeSpan;
    }

    private long viewPortTimeSpan;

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

    private UsageBarPool usageBarPool;
    private UsageBarSpa usageBarSpa;
    private UsageBarSolar usageBarSolar;
    private UsageBarHeater usageBarHeater;
    private UsageBarLight usageBarLight;

    public void setViewPortWidth(float viewPortWidth) {
        this.viewPortWidth = viewPortWidth;
    }

    /**
     * Width in pixels of the window, centred on xWidth, over which drawBar measures usage
     * percentages; it is also the divisor of those percentages.
     */
    private float viewPortWidth;
    int logicalHeight;
    int logicalTop;
    /**
     * Recomputed on every drawTimeLine: logicalTop and logicalZero bound the line area, and the
     * bar rows start at logicalZero.
     */
    int logicalZero;
    private int calendarUnit = Calendar.DAY_OF_MONTH;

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

    /**
     * Last raw screen X seen during a drag; each move is applied relative to it.
     */
    private float previousX;
    /**
     * View X at ACTION_DOWN, compared with the view X at ACTION_UP to get the total drag distance.
     */
    private float touchX;
    private ScaleGestureDetector mScaleDetector;
    /**
     * When false, touches are still consumed (onTouchEvent returns true) but nothing moves or
     * scales.
     */
    private boolean allowMotionEvents = true;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        Log.i("PADLA", "*width = " + getLayoutParams().width + " *height = " + getLayoutParams().height);
    }

    /**
     * Stores the drawing size and starts the view shifted left by a third of its width; for w =
     * 900, initialX is -300. onDraw restores this offset. The context must be an Activity
     * containing R.id.tempAxis, and this view's layout params must already be set, because their
     * height is read here.
     */
    public void init(int trendScale, int w, int h) {
        xWidth = w;
        yHeight = h;
        initialX = -(xWidth / 3);
        this.setX(initialX);
        setCalendarUnit(trendScale);
        tempAxisLayout = (RelativeLayout) ((Activity) this.getContext()).findViewById(R.id.tempAxis);
        tempAxisLayout.removeAllViews();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tempAxisLayout.getLayoutParams();
        lp.height = getLayoutParams().height;
        // The axis column is 12% of the graph width (900 gives 108 pixels) and as tall as this
        // view's layout height.
        lp.width = (int) (xWidth * 0.12f);
        // The cleared layout gets a fresh axis of the same size, which drawTempAxis updates.
        tempAxisView = new TempAxisView(getContext(), null);
        tempAxisLayout.addView(tempAxisView, new RelativeLayout.LayoutParams(lp.width, lp.height));
        tempAxisView.init();

        ((Activity) this.getContext()).findViewById(R.id.legendContainer);
    }

    /**
     * Cumulative pinch factor, clamped to the range 0.1 to 5.0 after every scale step.
     */
    private float mScaleFactor = 1.f;
    /**
     * Once true, every touch event goes to the scale detector. onScaleEnd does not reset it, so
     * panning resumes only after setIsScaling(false).
     */
    private boolean isScaling = false;

    public void setIsScaling(boolean state) {
        this.isScaling = state;
    }

    public OnScaleChangeListener getOnScaleChangeListener() {
        return onScaleChangeListener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangeListener) {
        this.onScaleChangeListener = onScaleChangeListener;
    }

    /**
     * Callbacks for pinch gestures. Progress values are the clamped cumulative factor, not
     * per-step factors.
     */
    public interface OnScaleChangeListener {
        void onScaleBegin();

        void onScaleEnd(float scaleFactor);

        void onScaleInProgress(float scaleFactor);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Last factor reported to the listener. It starts at 0, so the first step with a factor of
         * 0.05 or more is reported.
         */
        private float prevScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            if (onScaleChangeListener != null) {
                // The change is measured in hundredths and reported only above 4. From 1.00, a
                // factor of 1.03 is not reported, while 1.10 is reported and becomes the new
                // baseline.
                int delta = (int) ((mScaleFactor - prevScale) * 100);
                if (Math.abs(delta) > 4) {
                    onScaleChangeListener.onScaleInProgress(mScaleFactor);
                    prevScale = mScaleFactor;
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            isScaling = true;
            if (onScaleChangeListener != null) {
                Log.i("PPG", "onScaleBegin = ");
                onScaleChangeListener.onScaleBegin();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.i("PPG", "onScaleEnd  factor = " + mScaleFactor);
            if (onScaleChangeListener != null) {
                onScaleChangeListener.onScaleEnd(mScaleFactor);
            }
        }
    }

    private int backgroundColor = Color.argb(200, 208, 253, 253);

    /**
     * Builds the gesture detector and the per-series paints. Sizes and the axis view come later,
     * from init.
     */
    public GraphView(Context context) {
        super(context);
        this.setBackgroundColor(backgroundColor);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initPaintList();
    }

    public void setAllowMotionEvents(boolean allowMotionEvents) {
        this.allowMotionEvents = allowMotionEvents;
    }

    private boolean isClear = false;
    private int initialX;
    private Paint testPaint;
    private View view;
    private OnScaleChangeListener onScaleChangeListener;

    /**
     * Routes multi-touch or an ongoing scale to the ScaleGestureDetector; single-finger gestures
     * pan the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (allowMotionEvents) {
            final int action = event.getActionMasked();
            // A second finger or an active scale bypasses panning, so a pinch never also drags the
            // graph.
            if (isScaling || action == MotionEvent.ACTION_POINTER_DOWN) {
                result = mScaleDetector.onTouchEvent(event);
            } else {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        previousX = event.getRawX();
                        touchX = getX();
                        break;
                    case MotionEvent.ACTION_UP: {
                        // Total drag measured from view positions rather than finger positions.
                        // Movements under 21 pixels either way count as taps and change nothing.
                        int delta = (int) ((int) getX() - touchX);
                        if (userActionListener != null && (delta > 20 || delta < -20)) {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.arg2 = delta;
                            userActionListener.sendMessage(msg);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentDate);
                            long currentMs = calendar.getTimeInMillis();
                            // A positive delta (dragging right) moves the date earlier. For
                            // example, 50 pixels at 60000 ms per pixel subtracts 3,000,000 ms,
                            // which is 50 minutes.
                            currentMs -= (delta * msPerPixel);
                            calendar.setTimeInMillis(currentMs);
                            currentDate = calendar.getTime();
                        }
                    }
                    // the release position is applied like a final move
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because setX moves the view itself,
                        // which would shift any coordinate measured inside the view.
                        float currentX = event.getRawX();
                        if (previousX != currentX) {
                            int delta = (int) (currentX - previousX);
                            int newPosition = (int) (getX() + delta);
                            setX(newPosition);
                            previousX = currentX;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * The next onDraw wipes the canvas once instead of drawing, then clears the flag, so the
     * following draw renders normally again.
     */
    public void setClear() {
        isClear = true;
        invalidate();
    }

    int xWidth;
    int yHeight;

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (!isClear) {
            drawTimeLine(c);
            // Every redraw resets the horizontal position, discarding any drag offset left on the
            // view.
            this.setX(initialX);
        } else {
            isClear = false;
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public int getCalendarUnit() {
        return calendarUnit;
    }

    public void setCalendarUnit(int calendarUnit) {
        this.calendarUnit = calendarUnit;
    }

    public void setUserActionListener(Handler userActionListener) {
        this.userActionListener = userActionListener;
    }

    private TimeLine timeLine;

    /**
     * With a null timeline, drawTimeLine draws nothing.
     */
    public void setTimeLine(TimeLine tl) {
        this.timeLine = tl;
    }

    private int leftMargin = 0;
    private GraphView instance = this;


    /**
     * Lays out the chart vertically and draws it in this order: lines above logicalZero, five bar
     * rows below it, then the axis, the usage widgets and the time labels. For example, with
     * yHeight 1000 and logicalZero 600, the bar area is (1000 - 600) * 0.6 = 240 pixels, and each
     * row step is 48.
     */
    public void drawTimeLine(Canvas c) {
        if (timeLine != null) {
            int min = timeLine.getMinY();
            int max = timeLine.getMaxY();
            logicalTop = SystemHelper.get().getPercent(10, yHeight);
            logicalZero = SystemHelper.get().getPercent(60, yHeight);
            logicalHeight = logicalZero - logicalTop;
            float usageBarAreaPercent = 0.6f;
            int usageBarArea = (int) ((yHeight - logicalZero) * usageBarAreaPercent);
            int step = usageBarArea / 5;

            int delta = max - min;
            // An equal min and max would divide by zero, so nothing is drawn in that case.
            if (delta != 0) {
                // Integer pixels per value unit. A logicalHeight of 500 with min 70 and max 90
                // gives 25. If the range is wider than logicalHeight, scale is 0 and every line
                // lies flat on logicalZero.
                int scale = logicalHeight / (delta);
                int startPoint = 0;
                int startVal = 0;
                drawLine(c, startPoint, startVal, logicalZero, min, scale, 4);
                drawLine(c, startPoint, startVal, logicalZero, min, scale, 0);
                drawLine(c, startPoint, startVal, logicalZero, min, scale, 2);

                // Row order is pool, spa, solar, heater, light, which uses series 5, 6, 7, 9 and
                // 8. The last two rows do not follow the series numbering.
                int poolUsage = drawBar(c, startPoint, startVal, logicalZero, min, scale, 5, step, logicalZero + step * 0);
                int spaUsage = drawBar(c, startPoint, startVal, logicalZero, min, scale, 6, step, logicalZero + step * 1);
                int solarUsage = drawBar(c, startPoint, startVal, logicalZero, min, scale, 7, step, logicalZero + step * 2);
                int heaterUsage = drawBar(c, startPoint, startVal, logicalZero, min, scale, 9, step, logicalZero + step * 3);
                int lightUsage = drawBar(c, startPoint, startVal, logicalZero, min, scale, 8, step, logicalZero + step * 4);

                Log.i("PPG", "pool = " + poolUsage + " spa = " + spaUsage);
                drawTempAxis(c, logicalZero, logicalTop, min, max);
                drawUsage(c, logicalZero, step, poolUsage, spaUsage, heaterUsage, solarUsage, lightUsage);
                // Labels are given logicalZero + step, so their rows land at 6 and 7 steps below
                // logicalZero, just under the five bar rows.
                drawTimeSpan(c, logicalZero + step, step);
            }
        }
    }

    /**
     * Maps each value v to y = logicalZero - (v - min) * scale. With min 70 and scale 25, a value
     * of 80 is drawn 250 pixels above logicalZero. Callers pass startVal 0 so that the first
     * positive sample begins the line.
     */
    private void drawLine(Canvas c, int startPoint, int startVal, int logicalZero, int min, int scale, int colorParam) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(paintList.get(colorParam).getColor());
        p.setStrokeWidth(1);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        Paint testPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        testPaint.setColor(Color.RED);
        testPaint.setStrokeWidth(1);
        testPaint.setDither(true);
        testPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < timeLine.count(); ++i) {
            int currentVal = timeLine.getValueAt(i, colorParam);
            // Non-positive samples are gaps. Each positive sample is joined to the previous
            // positive one, so a line bridges any gap, and x is the sample index, one pixel per
            // sample. A startVal of 0 means no start yet.
            if ((startVal == 0) && (currentVal > 0)) {
                startPoint = i;
                startVal = currentVal;
            } else if ((startVal > 0) && (currentVal > 0)) {
                int startOffset = logicalZero - ((startVal - min) * scale);
                int currentOffset = logicalZero - ((currentVal - min) * scale);
                c.drawLine(leftMargin + startPoint, startOffset, leftMargin + i, currentOffset, paintList.get(colorParam));
                startPoint = i;
                startVal = currentVal;
            }
        }
    }

    /**
     * Collects runs as (start, end) sample indices, draws each run as a thick horizontal stroke,
     * and returns the percentage of the centred viewport covered by runs.
     */
    private int drawBar(Canvas c, int startPoint, int startVal, int logicalZero, int min, int scale, int colorParam, int step, int y) {

        ArrayList<PentPair<Integer, Integer>> list = new ArrayList<>();
        for (int i = 0; i < timeLine.count(); ++i) {
            int currentVal = timeLine.getValueAt(i, colorParam);
            if (currentVal != TimeLine.RUN_NONE) {
                // A RUN_START run extends to the first RUN_END found after it. If none exists, the
                // run covers a single sample.
                if (currentVal == TimeLine.RUN_START) {
                    PentPair<Integer, Integer> obj = new PentPair<>(i, i);
                    for (int j = i; j < timeLine.count(); ++j) {
                        if (timeLine.getValueAt(j, colorParam) == TimeLine.RUN_END) {
                            obj.setValue(j);
                            break;
                        }
                    }
                    list.add(obj);
                }
                // A RUN_SINGLE run extends to the next RUN_END, unless another RUN_SINGLE or
                // RUN_START comes first; in that case it stays one sample wide.
                if (currentVal == TimeLine.RUN_SINGLE) {
                    PentPair<Integer, Integer> obj = new PentPair<>(i, i);
                    for (int j = i + 1; j < timeLine.count(); ++j) {
                        if (timeLine.getValueAt(j, colorParam) == TimeLine.RUN_SINGLE || timeLine.getValueAt(j, colorParam) == TimeLine.RUN_START)
                            break;
                        if (timeLine.getValueAt(j, colorParam) == TimeLine.RUN_END) {
                            obj.setValue(j);
                            break;
                        }
                    }
                    list.add(obj);
                }
            }
        }

        float totalWidth = 0;
        Paint p = paintList.get(colorParam);
        // This changes the shared paint for the series. That is harmless because bars use keys 5
        // to 9 and lines use keys 4, 0 and 2.
        p.setStrokeWidth(step);
        // Strokes are centred on their y, so moving to half a step down fills the row from its top
        // edge.
        y = y + (step / 2);
        int viewportTime = 0;
        // The viewport is centred on the drawing width. An xWidth of 900 with a viewPortWidth of
        // 300 gives a window from 300 to 600.
        int viewPortStart = (int) ((xWidth / 2) - (viewPortWidth / 2));
        int viewPortEnd = (int) ((xWidth / 2) + (viewPortWidth / 2));
        for (PentPair<Integer, Integer> obj : list) {
            int realStart = obj.getKey() + leftMargin;
            // End is exclusive after adding 1, so a one-sample run is 1 pixel wide.
            int realEnd = obj.getValue() + 1 + leftMargin;

            // Adds each run's overlap with the window. A run from 250 to 350 against a window from
            // 300 to 600 adds 50. The comparisons are strict, so an edge that lands exactly on a
            // window boundary matches none of the cases and adds nothing.
            if ((realStart < viewPortStart) && (realEnd > viewPortStart) && (realEnd < viewPortEnd)) {
                viewportTime += (realEnd - viewPortStart);
            } else if ((realStart > viewPortStart) && (realStart < viewPortEnd) && (realEnd > viewPortEnd)) {
                viewportTime += (viewPortEnd - realStart);
            } else if ((realStart < viewPortStart) && (realEnd > viewPortEnd)) {
                viewportTime += (viewPortEnd - viewPortStart);
            } else if ((realStart > viewPortStart) && (realStart < viewPortEnd) && (realEnd < viewPortEnd) && (realEnd > viewPortStart)) {
                viewportTime += realEnd - realStart;
            }

            totalWidth += (obj.getValue() + 1 - obj.getKey());
            c.drawLine(realStart, y, realEnd, y, p);
        }
        // Overlap pixels divided by one percent of the window, truncated. 50 of 300 pixels gives
        // 16.
        return (int) (viewportTime / (viewPortWidth / 100.0f));
    }

    /**
     * Draws about twelve columns. Each has a fine vertical grid line from the bottom of the bar
     * rows up to logicalTop, plus two label rows, with x equal to the sample index as in drawLine.
     */
    private void drawTimeSpan(Canvas c, int logicalZero, int step) {
        int hShift = 2;
        int defaultTextSize = 12;
        float textScaler = ScreenManager.get(getContext()).getTextScaler();
        // The compound assignment truncates to int, so a scaler of 1.3 turns 12 into 15.
        defaultTextSize *= textScaler;
        Paint p = BitmapHelper.get().getTextPaint(defaultTextSize, ColorLib.getColorFromResource(getContext(), R.color.colorPrimaryDark), 0.7f);
        Paint p1 = BitmapHelper.get().getTextPaint(defaultTextSize, ColorLib.getColorFromResource(getContext(), R.color.colorPrimaryDark), 0.7f);

        // With 600 samples, a label appears every 50 samples. Below 24 samples every sample is
        // labelled, since the step never drops below 1.
        int increment = Math.max(1, timeLine.count() / 12);
        for (int i = 0; i < timeLine.count(); i += increment) {
            String newString = "*";

            // Timeline scales 2 to 9 choose the label format. Any other scale leaves the
            // placeholder "*".
            switch (timeLine.getScale()) {
                case 2:
                case 3:
                case 4:
                    newString = timeLine.getAt(i).toMinuteWithinHourNumberAsString();
                    break;
                case 5:
                case 6:
                    newString = timeLine.getAt(i).toHourAndMinuteAsString();
                    break;
                case 7:
                    newString = timeLine.getAt(i).toWeekDayName() + "/" +
                            timeLine.getAt(i).toDayOfMonthNumberAsString();
                    break;
                case 8:
                    newString = timeLine.getAt(i).toDayOfMonthNumberAsString();
                    break;
                case 9:
                    newString = timeLine.getAt(i).toFullMonthName();
                    break;
                default:
                    break;
            }
            c.drawText(newString, leftMargin + i + hShift, logicalZero + (step * 5) - (step / 8), p);
            c.drawLine(leftMargin + i, logicalZero + (step * 5), leftMargin + i, logicalTop, p1);

            newString = "*";
            switch (timeLine.getScale()) {
                case 2:
                case 3:
                case 4:
                    newString = timeLine.getAt(i).toHourOfTheDayNumberAsString();
                    break;
                case 5:
                case 6:
                    newString = timeLine.getAt(i).toFullMonthName() + "/" +
                            timeLine.getAt(i).toDayOfMonthNumberAsString();
                    break;
                case 7:
                    newString = timeLine.getAt(i).toFullMonthName() + "/" +
                            timeLine.getAt(i).toYearNumberAsString();
                    break;
                case 8:
                case 9:
                    newString = timeLine.getAt(i).toFullMonthName() + "/" +
                            timeLine.getAt(i).toYearNumberAsString();
                    break;
                default:
                    break;
            }
            c.drawText(newString, leftMargin + i + hShift, logicalZero + (step * 6) - (step / 8), p);

        }
    }

    /**
     * Holds one paint for each series index from 0 to 9, looked up with the same index that is
     * passed to getValueAt.
     */
    private Map<Integer, Paint> paintList = new HashMap<>();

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
     * A stroke width of 3 is used for lines. drawBar overrides the width for bar series.
     */
    private Paint createPaint(int color) {
        Paint item = new Paint(Paint.ANTI_ALIAS_FLAG);
        item.setColor(color);
        item.setStrokeWidth(3);
        item.setStyle(Paint.Style.STROKE);
        item.setDither(true);
        return item;
    }

    /**
     * Line and bar series share colours in pairs: 0 and 5 are green, 2 and 6 are blue, and 1 and 7
     * are magenta. An unlisted group gets 0, which is fully transparent.
     */
    private int getColorByGroup(int group) {
        int result = 0;
        switch (group) {
            case 0:
            case 5:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentGreen);
                break;
            case 1:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentMagenta);
                break;
            case 2:
            case 6:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentBlue);
                break;
            case 3:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentCyan);
                break;
            case 4:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentBlack);
                break;
            case 7:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentMagenta);
                break;
            case 8:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentYellow);
                break;
            case 9:
                result = ColorLib.getColorFromResource(getContext(), R.color.colorPentRed);
                break;
        }
        return result;
    }

    /**
     * Passes the range to the axis view and draws horizontal grid lines across the chart. The
     * caller has already ensured that tempMax is not equal to tempMin.
     */
    private void drawTempAxis(Canvas c, int logicalZero, int logicalTop, int tempMin, int tempMax) {

        tempAxisView.setParams(logicalZero, logicalTop, tempMin, tempMax);
        tempAxisView.invalidate();

        int defaultTextSize = 20;
        // For example, a height of 500 over a range of 20 gives 25 pixels per unit. The grid lines
        // then sit at logicalTop + 6, + 106 and so on, because the quarter-unit offset truncates
        // to 6.
        int pixelsperDegree = (logicalZero - logicalTop) / (tempMax - tempMin);

        int displacement = (logicalZero - logicalTop);
        int tempDelta = tempMax - tempMin;
        int increment;
        // The step grows with the range so the grid keeps to about six lines or fewer up to a
        // range of 42. A range of 20 uses a step of 4, giving lines at max, max - 4, and so on
        // down to min.
        if (tempDelta < 6) { //0-5
            increment = 1;
        } else if (tempDelta < 13) {//6-12
            increment = 2;
        } else if (tempDelta < 19) {//13-18
            increment = 3;
        } else if (tempDelta < 25) {//19-24
            increment = 4;
        } else if (tempDelta < 31) {//25-30
            increment = 5;
        } else if (tempDelta < 37) {//31-36
            increment = 6;
        } else {//37 and more
            increment = 7;
        }

        Paint textPaint = BitmapHelper.get().getTextPaint(defaultTextSize, Color.WHITE, 1.0f);
        Rect bounds = new Rect();
        textPaint.getTextBounds("###", 0, 2, bounds);

        Paint p1 = BitmapHelper.get().getTextPaint(defaultTextSize, Color.LTGRAY, 0.7f);

        int count = 0;
        for (int i = tempMax; i >= tempMin; i -= increment) {

            int y = (pixelsperDegree * (count)) + logicalTop + (int) (pixelsperDegree / 4.0f);
            // With leftMargin at 0, each line spans the full drawing width.
            c.drawLine(leftMargin / 2, y, xWidth - (leftMargin / 2), y, p1);
            count += increment;
        }
    }


    /**
     * All five usage bars and text views must have been set through their setters before the first
     * draw. Values are shown as whole percentages.
     */
    private void drawUsage(Canvas c, int logicalZero, int step, int poolUsage, int spaUsage, int heaterUsage, int solarUsage, int lightUsage) {

        usageBarPool.update(poolUsage);
        usageBarSpa.update(spaUsage);
        usageBarSolar.update(solarUsage);
        usageBarHeater.update(heaterUsage);
        usageBarLight.update(lightUsage);
        // Locale.US keeps the digits and the percent sign independent of the device locale.
        textUsagePool.setText(String.format(Locale.US, "%d%%", poolUsage));
        textUsageSpa.setText(String.format(Locale.US, "%d%%", spaUsage));
        textUsageSolar.setText(String.format(Locale.US, "%d%%", solarUsage));
        textUsageHeater.setText(String.format(Locale.US, "%d%%", heaterUsage));
        textUsageLight.setText(String.format(Locale.US, "%d%%", lightUsage));
    }

    public void setMsPerPixel(long msPerPixel) {
        this.msPerPixel = msPerPixel;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
