/*
 * Drives an edit page for one scheduled pool event. It fills a circuit spinner, three heat
 * spinners, start and stop time pickers and a bar of seven day buttons. On save it copies their
 * state into the event and sends the event to the controller. The constructor finds the page
 * layout and runs initControls, which builds every list and control with defaults. getView then
 * calls updateControls, which either selects the values of the cell's current event or rebuilds
 * the defaults. Spinner positions and the numeric fields of ScheduledEvent are tied by fixed
 * mappings in the paired get...FromMSG and getCurrent...AsInt methods.
 */
package com.app.pentair.Pages.Schedule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.ButtonBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.app.pentair.Controls.PentMaterialButton;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETSCHEDEVENTBYID;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PageScheduleEdit implements IPentSurface
{

    /**
     * Both listeners are public fields called without a null check, so they must be assigned
     * before the save or cancel button is pressed. onSaveListener runs only after the event has
     * been written back and the message sent.
     */
    public OnSaveListener onSaveListener;
    public OnCancelListener onCancelListener;
    private Context context;
    private ViewGroup parent;
    private LinearLayout pageLayout;

    /**
     * Read from the activity's configuration in the constructor and handed back unchanged by
     * getOrientation.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private Spinner spinnerCircuit;
    /**
     * Circuits in spinner order, so a spinner position is always an index into this list.
     */
    private ArrayList<PoolCircuit> circuitArrayList = new ArrayList<PoolCircuit>();
    private Spinner spinnerHeatCommand;
    /**
     * Heat command labels in spinner order: three fixed entries, plus two more when a heat pump or
     * solar is present.
     */
    private List<String> spinnerArrayHeatCommand = new ArrayList<String>();
    private Spinner spinnerChangeHeatPoint;
    private List<String> spinnerArrayChangeHeatPoint = new ArrayList<String>();
    private Spinner spinnerHeatSetPoint;
    /**
     * Set point labels from MIN_TEMP up to MAX_TEMP minus one; position p stands for MIN_TEMP + p
     * degrees.
     */
    private List<String> spinnerArrayHeatSetPoint = new ArrayList<String>();

    private ButtonBarLayout dayBarView;
    /**
     * Starts with every entry true; day button clicks toggle entries and
     * getDefaultDaysToRunAsString reads them.
     */
    private boolean[] daysToRunArray = new boolean[7];
    private TimePicker startTimePicker;
    private TimePicker stopTimePicker;

    /**
     * Fahrenheit bounds by default, with MAX_TEMP exclusive. initControls switches them to 5 and
     * 40 with scale C when the config reports degrees C.
     */
    private int MIN_TEMP = 40;
    private int MAX_TEMP = 105;
    private String scaleName = "F";

    /**
     * Lets the anonymous click listeners pass this page to the save and cancel listeners.
     */
    private PageScheduleEdit instance = this;
    private CellEvent cellEvent;

    public PageScheduleEdit(Context context, ViewGroup parent, CellEvent cellEvent)
    {
        this.context = context;
        this.cellEvent = cellEvent;
        this.parent = parent;
        // The cast requires the context to be an Activity.
        originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;

        pageLayout = (LinearLayout) parent.findViewById(R.id.eventEditPage);
        // Needs pageLayout already found, since every control is looked up inside it.
        initControls();
    }

    @Override
    public void onActivate()
    {

    }

    @Override
    public void onLeave()
    {

    }

    @Override
    public int getClassID()
    {
        return 0;
    }

    @Override
    public void notifyUpdate(Message msg)
    {

    }

    @Override
    public void cleanUp()
    {

    }

    @Override
    public View getView()
    {
        // Each request for the view refreshes the controls from the cell's event, or rebuilds them
        // to defaults when the cell has none.
        updateControls(cellEvent.getEvent());
        return pageLayout;
    }

    @Override
    public int getOrientation()
    {
        return originalOrientation;
    }

    public interface OnSaveListener
    {
        void buttonClicked(PageScheduleEdit page);
    }

    public interface OnCancelListener
    {
        void buttonClicked(PageScheduleEdit page);
    }

    public void updateControls(ScheduledEvent event)
    {
        if (event != null)
        {
            // Each spinner gets a position mapped from the event's fields. The mapping helpers
            // fall back to a default index when nothing matches, so a selection is always made.
            spinnerCircuit.setSelection(getCircuitIndexFromEvent(event));
            spinnerHeatCommand.setSelection(getHeatCmdIndexFromMSG(event));
            spinnerChangeHeatPoint.setSelection(getHeatChangeSPIndexFromMSG(event));
            spinnerHeatSetPoint.setSelection(getHeatSetPointIndexFromMSG(event));

            setStartTimeFromMSG(event);
            setStopTimeFromMSG(event);
            setDaysButtonsFromMSG(event);
        }
        else
        {
            // A null event resets every control to its defaults by running the whole build again.
            initControls();
        }
    }

    private void initControls()
    {
        spinnerCircuit = (Spinner)pageLayout.findViewById(R.id.spinnerCircuit);
        // A later call, for a cell without an event, builds the lists anew.
        circuitArrayList.clear();
        spinnerArrayHeatCommand.clear();
        spinnerArrayChangeHeatPoint.clear();
        spinnerArrayHeatSetPoint.clear();

        List<String> spinnerArray =  new ArrayList<String>();
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
        // Circuits of every interface ID from POOLINT_POOL to POOLINT_LIGHT inclusive are appended
        // in that order.
        for (int i = DefinitionsHelper.POOLINT_POOL; i <=  DefinitionsHelper.POOLINT_LIGHT; i++)
        {
            poolConfig.loadCircuitsByInterfaceID(circuitArrayList, i);
        }

        for (PoolCircuit circuit : circuitArrayList)
        {
            spinnerArray.add(circuit.getM_Name());
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCircuit.setAdapter(adapter);
        // Pre-selects the circuit whose ID equals POOL_INTERFACE_ID, or position 0 when there is
        // none.
        spinnerCircuit.setSelection(getDefaultCircuitIndex());

        spinnerCircuit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The size check keeps get(position) from running on an empty list. Only the two
                // heat circuits show the three heat rows; every other circuit hides them with GONE
                // so they take no space.
                if (circuitArrayList != null && circuitArrayList.size() > 0)
                {
                    int circuitID = circuitArrayList.get(position).getM_CircuitID();
                    if (isHeatCommandCircuit(circuitID))
                    {
                        pageLayout.findViewById(R.id.viewHeatCommand).setVisibility(View.VISIBLE);
                        pageLayout.findViewById(R.id.viewHeatChangePoint).setVisibility(View.VISIBLE);
                        pageLayout.findViewById(R.id.viewHeatSetPoint).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        pageLayout.findViewById(R.id.viewHeatCommand).setVisibility(View.GONE);
                        pageLayout.findViewById(R.id.viewHeatChangePoint).setVisibility(View.GONE);
                        pageLayout.findViewById(R.id.viewHeatSetPoint).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // When both a heat pump and solar are present, only the heat pump pair is added, so the
        // list always ends with 3 or 5 entries.
        boolean isHPumpPresent = (poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_SOLARHEATPUMP) > 0);
        boolean isSolarPresent = (poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_SOLARPRESENT) > 0);
        spinnerHeatCommand = (Spinner)pageLayout.findViewById(R.id.spinnerHeatCommand);

        // The order of these labels fixes the positions that getCurrentHeatCmdAsInt and
        // getHeatCmdIndexFromMSG translate: 0 Off, 1 Heater, 2 don't change, 3 preferred, 4 only.
        spinnerArrayHeatCommand.add(context.getString(R.string.Off));
        spinnerArrayHeatCommand.add(context.getString(R.string.Heater));
        spinnerArrayHeatCommand.add(context.getString(R.string.DontChange));
        if (isHPumpPresent)
        {
            // heat pump
            spinnerArrayHeatCommand.add(context.getString(R.string.H_Pump_Pref));
            spinnerArrayHeatCommand.add(context.getString(R.string.H_Pump_Only));
        }
        else if (isSolarPresent)
        {
            // solar
            spinnerArrayHeatCommand.add(context.getString(R.string.SolarPref));
            spinnerArrayHeatCommand.add(context.getString(R.string.Solar_Only));
        }

        ArrayAdapter<String> adapterHeatCommand =
                new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item,
                        spinnerArrayHeatCommand);

        adapterHeatCommand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHeatCommand.setAdapter(adapterHeatCommand);
        // Position 2 is the don't-change entry, which getCurrentHeatCmdAsInt saves as code 4.
        spinnerHeatCommand.setSelection(2);

        spinnerChangeHeatPoint = (Spinner)pageLayout.findViewById(R.id.spinnerChangeHeatPoint);

        // Position 0 is saved as flags 2 by getCurrentFlagsAsInt, and position 1 as flags 0.
        spinnerArrayChangeHeatPoint.add(context.getString(R.string.Yes));
        spinnerArrayChangeHeatPoint.add(context.getString(R.string.Manual));

        ArrayAdapter<String> adapterChangeHeatPoint =
                new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item,
                        spinnerArrayChangeHeatPoint);

        adapterChangeHeatPoint.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerChangeHeatPoint.setAdapter(adapterChangeHeatPoint);
        spinnerChangeHeatPoint.setSelection(1);

        spinnerHeatSetPoint = (Spinner)pageLayout.findViewById(R.id.spinnerHeatSetPoint);

        byte scale = poolConfig.getM_DegC();
        // A value of 1 selects Celsius bounds and label; any other value keeps Fahrenheit.
        if (scale == 1)
        {
            MIN_TEMP = 5;
            MAX_TEMP = 40;
            scaleName = "C";
        }

        // For example, Fahrenheit gives 65 labels for 40 to 104, and Celsius gives 35 labels for 5
        // to 39.
        for (int i = MIN_TEMP; i < MAX_TEMP; i++)
        {
            String temp = String.format(Locale.US, "%d%c %S", i, (char) 0x00B0, scaleName);
            spinnerArrayHeatSetPoint.add(temp);
        }

        ArrayAdapter<String> adapterHeatSetPoint =
                new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item,
                        spinnerArrayHeatSetPoint);

        adapterHeatSetPoint.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHeatSetPoint.setAdapter(adapterHeatSetPoint);
        // Position 30 stands for 70 degrees in Fahrenheit or 35 in Celsius.
        spinnerHeatSetPoint.setSelection(30);

        startTimePicker = (TimePicker) pageLayout.findViewById(R.id.pickerStart);

        // Only the hour and minute of the default time are copied into the picker.
        Time start = getDefaultStartTime();
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(start.getTime());

        // The picker API differs by SDK level; both branches set the same 24-hour values.
        if (Build.VERSION.SDK_INT >= 23)
        {
            startTimePicker.setHour(calStart.get(Calendar.HOUR_OF_DAY));
            startTimePicker.setMinute(calStart.get(Calendar.MINUTE));
        }
        else
        {
            startTimePicker.setCurrentHour(calStart.get(Calendar.HOUR_OF_DAY));
            startTimePicker.setCurrentMinute(calStart.get(Calendar.MINUTE));
        }

        stopTimePicker = (TimePicker) pageLayout.findViewById(R.id.pickerStop);
        Time stop = getDefaultStopTime();
        Calendar calStop = Calendar.getInstance();
        calStop.setTimeInMillis(stop.getTime());

        if (Build.VERSION.SDK_INT >= 23)
        {
            stopTimePicker.setHour(calStop.get(Calendar.HOUR_OF_DAY));
            stopTimePicker.setMinute(calStop.get(Calendar.MINUTE));
        }
        else
        {
            stopTimePicker.setCurrentHour(calStop.get(Calendar.HOUR_OF_DAY));
            stopTimePicker.setCurrentMinute(calStop.get(Calendar.MINUTE));
        }

        dayBarView = (ButtonBarLayout) pageLayout.findViewById(R.id.dayBar);

        int marginDp = 4;
        // Each button gets one eighth of the bar's measured width.
        int width = dayBarView.getMeasuredWidth() / 8;
        dayBarView.setPadding(0, 0, 0, 0);

        for (int i = 0; i < 7; i++)
        {
            final PentMaterialButton dayButton = new PentMaterialButton(context);
            dayButton.setText(SystemHelper.get().getShortDayByIndex(context, i));
            dayButton.setTag(i);
            dayButton.setPadding(4, 4, 4, 4);
            dayButton.setDeselected();

            // Buttons are added only while the bar holds fewer than seven children, so repeated
            // builds do not grow the bar past seven.
            if (dayBarView.getChildCount() < 7)
            {
                LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                btParams.setMargins(marginDp, 4, 4, 4);

                dayBarView.addView(dayButton);
                dayButton.setLayoutParams(btParams);
            }

            dayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // The tag is the day index 0 to 6, the same bit position that
                    // getCurrentDayMaskAsInt uses.
                    if (dayButton.isSelected())
                    {
                        dayButton.setSelected(false);
                        dayButton.setDeselected();
                        daysToRunArray[(Integer) dayButton.getTag()] = false;
                    }
                    else
                    {
                        dayButton.setSelected(true);
                        dayButton.setSelected1();
                        daysToRunArray[(Integer) dayButton.getTag()] = true;
                    }
                }
            });

            // Every day starts selected, matching the true entry stored in daysToRunArray.
            dayButton.setSelected1();
            dayButton.setSelected(true);
            daysToRunArray[i] = true;
        }

        ImageButton buttonCancel = (ImageButton) pageLayout.findViewById(R.id.buttonCancelEdit);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cancel changes nothing on the event and only reports back.
                onCancelListener.buttonClicked(instance);
            }
        });

        ImageButton buttonSave = (ImageButton) pageLayout.findViewById(R.id.buttonSaveEdit);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ScheduledEvent event = cellEvent.getEvent();
                // With no event or no circuits loaded, nothing is written, nothing is sent and the
                // save listener is not called.
                if (event != null && getCurrentCircuit() != null)
                {
                    event.circuitID = getCurrentCircuit().getM_CircuitID();
                    event.dayMask = getCurrentDayMaskAsInt();
                    event.flags = getCurrentFlagsAsInt();
                    event.heatCmd = getCurrentHeatCmdAsInt();
                    event.heatSP = getCurrentHeatSPAsInt();
                    event.startTime = getCurrentStartTimeAsInt();
                    event.stopTime = getCurrentStopTimeAsInt();

                    cellEvent.setEvent(event);
                    // The event goes out as a set-schedule-event query with a first argument of 0.
                    // The save listener runs after the send call returns.
                    CommServer.get().sendMessage(MSG_POOL_SETSCHEDEVENTBYID.QUERY((short)0, event));

                    onSaveListener.buttonClicked(instance);
                }
            }
        });
    }

    /**
     * Returns the circuit whose ID equals POOL_INTERFACE_ID, otherwise the first circuit, so the
     * list must not be empty.
     */
    public PoolCircuit getDefaultCircuit()
    {
        for(PoolCircuit circuit : circuitArrayList)
        {
            if (circuit.getM_CircuitID() == DefinitionsHelper.POOL_INTERFACE_ID)
                return circuit;
        }
        return circuitArrayList.get(0);
    }

    public boolean isHeatCommandCircuit(int circuitID)
    {
        return (circuitID == DefinitionsHelper.SPA_INTERFACE_ID || circuitID == DefinitionsHelper.POOL_INTERFACE_ID);
    }
    private int getDefaultCircuitIndex()
    {
        for(int i = 0; i < circuitArrayList.size(); i++)
        {
            if (circuitArrayList.get(i).getM_CircuitID() == DefinitionsHelper.POOL_INTERFACE_ID)
                return i;
        }
        return 0;
    }

    public PoolCircuit getCurrentCircuit()
    {

        if (( circuitArrayList == null ||
            circuitArrayList.size() == 0))
        {
            return null;
        }

        return circuitArrayList.get(getCurrentCircuitIndex());
    }

    /**
     * A position below 0 means nothing is selected. The spinner is then set to 0, so the returned
     * index is never negative.
     */
    private int getCurrentCircuitIndex()
    {
        int circuitIndex = spinnerCircuit.getSelectedItemPosition();
        if (circuitIndex < 0)
        {
            spinnerCircuit.setSelection(0);
            circuitIndex = 0;
        }
        return circuitIndex;
    }

    public String getDefaultHeatCommand()
    {
        // Index 2 is the don't-change label that initControls always adds.
        return spinnerArrayHeatCommand.get(2);
    }

    public String getDefaultStartTimeAsString()
    {
        SimpleDateFormat fmtOut = new SimpleDateFormat("h:mm a");

        return fmtOut.format(getDefaultStartTime());
    }

    /**
     * Callers use only hour 8 and minute 0. Calendar.set leaves seconds and milliseconds at their
     * current values.
     */
    public Time getDefaultStartTime()
    {
        Calendar date = Calendar.getInstance();
        date.set(2016,10,1, 8, 0);

        return new Time(date.getTimeInMillis());
    }

    public String getDefaultStopTimeAsString()
    {
        SimpleDateFormat fmtOut = new SimpleDateFormat("h:mm a");

        return fmtOut.format(getDefaultStopTime());
    }

    public Time getDefaultStopTime()
    {
        Calendar date = Calendar.getInstance();
        date.set(2016,10,1, 17, 0);

        return new Time(date.getTimeInMillis());
    }

    public String getCurrentStartTimeAsString()
    {
        SimpleDateFormat fmtOut = new SimpleDateFormat("h:mm a");

        return fmtOut.format(getCurrentStartTime());
}

    public Time getCurrentStartTime()
    {
        // Combines today's date with the picker's hour and minute; the other fields keep the
        // current time.
        TimePicker startTimePicker = (TimePicker) pageLayout.findViewById(R.id.pickerStart);
        Calendar date = Calendar.getInstance();

        if (Build.VERSION.SDK_INT >= 23)
        {
            int hours = startTimePicker.getHour();
            int minutes = startTimePicker.getMinute();
            date.set(Calendar.HOUR_OF_DAY, hours);
            date.set(Calendar.MINUTE, minutes);
        }
        else
        {
            int hours = startTimePicker.getCurrentHour();
            int minutes = startTimePicker.getCurrentMinute();
            date.set(Calendar.HOUR_OF_DAY, hours);
            date.set(Calendar.MINUTE, minutes);
        }
        return new Time(date.getTimeInMillis());
    }
    public String getCurrentStopTimeAsString()
    {
        SimpleDateFormat fmtOut = new SimpleDateFormat("h:mm a");

        return fmtOut.format(getCurrentStopTime());

    }

    public Time getCurrentStopTime()
    {
        TimePicker stopTimePicker = (TimePicker) pageLayout.findViewById(R.id.pickerStop);
        Calendar date = Calendar.getInstance();

        if (Build.VERSION.SDK_INT >= 23)
        {
            int hours = stopTimePicker.getHour();
            int minutes = stopTimePicker.getMinute();
            date.set(Calendar.HOUR_OF_DAY, hours);
            date.set(Calendar.MINUTE, minutes);
        }
        else
        {
            int hours = stopTimePicker.getCurrentHour();
            int minutes = stopTimePicker.getCurrentMinute();
            date.set(Calendar.HOUR_OF_DAY, hours);
            date.set(Calendar.MINUTE, minutes);
        }
        return new Time(date.getTimeInMillis());
    }
    public String getCurrentDaysToRunAsString()
    {
        // Shares the text built from daysToRunArray by getDefaultDaysToRunAsString.
        return getDefaultDaysToRunAsString();
    }

    public String getDefaultDaysToRunAsString()
    {
        String dayListAsString = "";
        int daysSelected = 0;
        for (int i = 0; i < 7; i++)
        {
            if (daysToRunArray[i]) {
                dayListAsString += SystemHelper.get().getShortDayByIndex(context, i) + " ";
                daysSelected++;
            }
        }

        // Example: seven true entries give the EveryDay string, none give None, and days 0 and 2
        // give two short names, each followed by a space.
        if (daysSelected == 7)
            dayListAsString = context.getString(R.string.EveryDay);
        else if (daysSelected == 0)
            dayListAsString = context.getString(R.string.None);


        return dayListAsString;
    }

    public boolean[] getDaysToRun()
    {
        // Returns the page's own array, so writes by the caller change the state that day clicks
        // also change.
        return daysToRunArray;
    }


    public String getHeatCommandSummary()
    {
        String heatCommand = "";
        // Position 0 shows the Off label, 1 the heater text with an optional set point, 2 (don't
        // change) an empty string, and 3 or 4 their own labels.
        switch(getCurrentHeatCommandIndex())
        {
            case 0:
                heatCommand = getCurrentHeatCommandAsString();
                break;
            case 1:
                heatCommand = getCombinedHeatString();
                break;
            case 2:
                break;
            default:
                heatCommand = getCurrentHeatCommandAsString();
                break;
        }
        return heatCommand;
    }
    private String getCombinedHeatString()
    {
        String combinedString = getCurrentHeatCommandAsString();
        switch(getCurrentHeatChangeIndex())
        {
            // The set point is appended only when the change position is 0: the heater label, a
            // colon, then the set point label.
            case 0:
                combinedString += ":" + getCurrentHeatSPAsString();
                break;
            case 1:
            default:
                break;
        }

        return combinedString;
    }

    public String getCurrentHeatCommandAsString()
    {
        return spinnerArrayHeatCommand.get(getCurrentHeatCommandIndex());
    }

    private int getCurrentHeatCommandIndex()
    {
        return spinnerHeatCommand.getSelectedItemPosition();
    }

    public String getCurrentHeatChangeAsString()
    {
        return spinnerArrayChangeHeatPoint.get(getCurrentHeatChangeIndex());
    }

    private int getCurrentHeatChangeIndex()
    {
        return spinnerChangeHeatPoint.getSelectedItemPosition();
    }

    public String getCurrentHeatSPAsString()
    {
        return spinnerArrayHeatSetPoint.get(getCurrentHeatSPIndex());
    }
    private int getCurrentHeatSPIndex()
    {
        return spinnerHeatSetPoint.getSelectedItemPosition();
    }

    /**
     * Returns an empty string when no loaded circuit has the event's ID.
     */
    public String getCircuitNameFromMSG(ScheduledEvent event)
    {
        String result = "";
        for(PoolCircuit circuit : circuitArrayList)
        {
            if (circuit.getM_CircuitID() == event.circuitID)
            {
                result = circuit.getM_Name();
                break;
            }
        }
        return result;
    }

    /**
     * Falls back to position 0 when the event's circuit is not in the list.
     */
    private int getCircuitIndexFromEvent(ScheduledEvent event)
    {
       for(int i = 0; i < circuitArrayList.size(); i++)
       {
            if (circuitArrayList.get(i).getM_CircuitID() == event.circuitID)
                return i;
       }
        return 0;
    }

    public String getHeatCommandFromMSGAsString(ScheduledEvent event)
    {
        String heatCmd = "";
        boolean isHPumpPresent = (PentSystem.get().getPoolConfig().getM_EquipPresent(DefinitionsHelper.POOL_SOLARHEATPUMP) == 0)? false : true;

        // Circuits other than pool and spa show the On string, with no heat command or set point.
        if (event.circuitID != DefinitionsHelper.SPA_INTERFACE_ID && event.circuitID != DefinitionsHelper.POOL_INTERFACE_ID)
        {
            heatCmd = context.getString(R.string.On);
        }
        else
        {
            // Codes 1 and 2 pick heat pump or solar wording from the equipment flag; any other
            // code, such as 4, leaves the text empty.
            switch (event.heatCmd)
            {
                case 0:
                    heatCmd = spinnerArrayHeatCommand.get(0);
                    break;
                case 1:
                    if (isHPumpPresent)
                        heatCmd = context.getString(R.string.H_Pump_Only);
                    else
                        heatCmd = context.getString(R.string.Solar_Only);
                    break;
                case 2:
                    if (isHPumpPresent)
                        heatCmd = context.getString(R.string.H_Pump_Pref);
                    else
                        heatCmd = context.getString(R.string.SolarPref);
                    break;
                case 3:
                    heatCmd = spinnerArrayHeatCommand.get(1);
                    break;
            }
            // A non-zero flags value adds the set point, with a colon only when a command label
            // precedes it.
            if (event.flags != 0)
            {
                if (heatCmd.length() > 0)
                    heatCmd += ":" + String.format(Locale.US, "%d%c %s", event.heatSP, (char)0x00B0, scaleName);
                else
                    heatCmd += String.format(Locale.US, "%d%c %s", event.heatSP, (char)0x00B0, scaleName);
            }
        }
        return heatCmd;
    }

    private int getHeatCmdIndexFromMSG(ScheduledEvent event)
    {
        // Defaults to position 2 (don't change) for non-heat circuits and for codes without a
        // case, such as 4.
        int result = 2;
        if (event.circuitID == DefinitionsHelper.SPA_INTERFACE_ID || event.circuitID == DefinitionsHelper.POOL_INTERFACE_ID)
        {
            switch (event.heatCmd)
            {
                case 0:
                    result = 0;
                    break;
                case 1:
                    // Codes 1 and 2 need the two extra entries; with only three entries the result
                    // stays at 2.
                    if (spinnerArrayHeatCommand.size() >= 5) // solar or heatpump present
                        result = 4;
                    break;
                case 2:
                    if (spinnerArrayHeatCommand.size() >= 5) // solar or heatpump present
                        result = 3;
                    break;
                case 3:
                    result = 1;
                    break;
            }
        }
        return result;
    }
    public int getHeatChangeSPIndexFromMSG(ScheduledEvent event)
    {
        int result = 0;

        // The inverse of getCurrentFlagsAsInt: 0 selects position 1, and any other value selects
        // position 0.
        if (event.flags == 0)
            result = 1;
        return result;
    }

    public int getHeatSetPointIndexFromMSG(ScheduledEvent event)
    {
        int result = 30;

        if (event.flags != 0)
        {
            // Example: a heatSP of 84 in Fahrenheit gives position 84 - 40 = 44.
            result = event.heatSP - MIN_TEMP;
        }

        return result;
    }

    public String getStartTimeFromMSGAsString(ScheduledEvent event)
    {
        // startTime counts minutes after midnight, so 510 gives hour 8 and minute 30.
        int hour = event.startTime/60;
        int minutes = event.startTime%60;

        return convertTime(hour, minutes);
    }

    public void setStartTimeFromMSG(ScheduledEvent event)
    {
        // Same minutes-after-midnight split as the string version, applied to the start picker.
        int hour = event.startTime/60;
        int minutes = event.startTime%60;

        if (Build.VERSION.SDK_INT >= 23)
        {
            startTimePicker.setHour(hour);
            startTimePicker.setMinute(minutes);
        }
        else
        {
            startTimePicker.setCurrentHour(hour);
            startTimePicker.setCurrentMinute(minutes);
        }
    }
    public void setStopTimeFromMSG(ScheduledEvent event)
    {
        // stopTime uses the same encoding, for example 1050 gives hour 17 and minute 30.
        int hour = event.stopTime/60;
        int minutes = event.stopTime%60;

        if (Build.VERSION.SDK_INT >= 23)
        {
            stopTimePicker.setHour(hour);
            stopTimePicker.setMinute(minutes);
        }
        else
        {
            stopTimePicker.setCurrentHour(hour);
            stopTimePicker.setCurrentMinute(minutes);
        }
    }
    public String getStopTimeFromMSGAsString(ScheduledEvent event)
    {
        int hour = event.stopTime/60;
        int minutes = event.stopTime%60;

        return convertTime(hour, minutes);
    }

    /**
     * Converts 24-hour values to 12-hour text: 0:05 gives 12:05 AM, 12:00 gives 12:00 PM and 13:05
     * gives 1:05 PM.
     */
    private String convertTime(int hour, int minutes)
    {
        String time = "";

        if (hour == 12)
        {
            time = String.format("%d:%02d PM", hour, minutes);
        }
        else if (hour == 0)
        {
            time = String.format("%d:%02d AM", 12, minutes);
        }
        else if (hour < 12)
        {
            time = String.format("%d:%02d AM", hour, minutes);
        }
        else
        {
            time = String.format("%d:%02d PM", hour - 12, minutes);
        }

        return time;
    }
    public String getDaysFromMSGAsString(ScheduledEvent event)
    {
        String days = "";

        // 127 sets bits 0 to 6, and 255 also sets bit 7; both are shown as every day.
        if (event.dayMask == 127 || event.dayMask == 255)
        {
            days = context.getString(R.string.EveryDay);
        }
        else if (event.dayMask == 0)
        {
            days = context.getString(R.string.None);
        }
        else
        {
            // Bit 0 adds the Mo string, and bits 1 to 6 add Tu through Su, separated by single
            // spaces. Example: mask 5 gives the Mo and We strings.
            if ((event.dayMask & 1) == 1)
            {
                days = context.getString(R.string.Mo);
            }

            for (int i = 1; i < 8; i++)
            {
                switch (i)
                {
                    case 1:
                        if (((event.dayMask >> i) & 1) == 1)
                        {
                            if (days.length() > 0)
                                days += " " + context.getString(R.string.Tu);
                            else
                                days = context.getString(R.string.Tu);
                        }
                        break;

                    case 2:
                        if (((event.dayMask >> i) & 1) == 1)
                        {
                            if (days.length() > 0)
                                days += " " + context.getString(R.string.We);
                            else
                                days = context.getString(R.string.We);
                        }
                        break;

                    case 3:
                        if (((event.dayMask >> i) & 1) == 1)
                        {
                            if (days.length() > 0)
                                days += " " + context.getString(R.string.Th);
                            else
                                days = context.getString(R.string.Th);
                        }
                        break;

                    case 4:
                        if (((event.dayMask >> i) & 1) == 1)
                        {
                            if (days.length() > 0)
                                days += " " + context.getString(R.string.Fr);
                            else
                                days = context.getString(R.string.Fr);
                        }
                        break;

                    case 5:
                        if (((event.dayMask >> i) & 1) == 1)
                        {
                            if (days.length() > 0)
                                days += " " + context.getString(R.string.Sa);
                            else
                                days = context.getString(R.string.Sa);
                        }
                        break;

                    case 6:
                        if (((event.dayMask >> i) & 1) == 1)
                        {
                            if (days.length() > 0)
                                days += " " + context.getString(R.string.Su);
                            else
                                days = context.getString(R.string.Su);
                        }
                        break;
                }
            }
        }

        return days;
    }
    public void setDaysButtonsFromMSG(ScheduledEvent event)
    {
        // turn all buttons off
        for (int i = 0; i < dayBarView.getChildCount(); i++)
        {
            ((PentMaterialButton)dayBarView.getChildAt(i)).setDeselected();
        }

        // isSelected() follows the colour set here, so a save keeps these days. daysToRunArray
        // is left as it was.
        if (event.dayMask == 127 || event.dayMask == 255)
        {
            // Both full-week masks select every child in the bar.
            for (int i = 0; i < dayBarView.getChildCount(); i++)
            {
                ((PentMaterialButton)dayBarView.getChildAt(i)).setSelected1();
            }
        }
        else
        {
            // Otherwise child i is selected when bit i is set, so mask 96 selects children 5 and
            // 6.
            for (int i = 0; i < 7; i++)
            {
                if (((event.dayMask >> i) & 1) == 1)
                {
                    ((PentMaterialButton)dayBarView.getChildAt(i)).setSelected1();
                }
            }
        }
    }
    /**
     * Bit i is set when child i is selected, so children 0, 2 and 4 give 1 + 4 + 16 = 21.
     */
    private int getCurrentDayMaskAsInt()
    {
        int dayMask = 0;

        for (int i = 0; i < 7; i++)
        {
            if (((PentMaterialButton)dayBarView.getChildAt(i)).isSelected())
            {
                dayMask = dayMask + (1 << i);
            }
        }

        return dayMask;
    }

    public CellEvent getCellEvent()
    {
        return cellEvent;
    }

    public void setCellEvent(CellEvent cellEvent)
    {
        this.cellEvent = cellEvent;
    }

    /**
     * Position 0 of the change spinner yields flags 2; any other position yields 0.
     */
    public int getCurrentFlagsAsInt()
    {
        int flags = 0;

        int heatChangeIndex = spinnerChangeHeatPoint.getSelectedItemPosition();
        if (heatChangeIndex == 0)
        {
            flags = 2;
        }
        return flags;
    }

    public int getCurrentHeatCmdAsInt()
    {
        int heatCmd;
        // The inverse of getHeatCmdIndexFromMSG: positions 0 to 4 become codes 0, 3, 4, 2 and 1,
        // and any other position becomes 4.
        switch(spinnerHeatCommand.getSelectedItemPosition())
        {
            case 0:
                heatCmd = 0;
                break;
            case 1:
                heatCmd = 3;
                break;
            case 2:
                heatCmd = 4;
                break;
            case 3:
                heatCmd = 2;
                break;
            case 4:
                heatCmd = 1;
                break;
            default:
                heatCmd = 4;
                break;
        }
        return heatCmd;
    }

    public int getCurrentHeatSPAsInt()
    {
        // The inverse of getHeatSetPointIndexFromMSG: position 44 in Fahrenheit saves 84.
        return spinnerHeatSetPoint.getSelectedItemPosition() + MIN_TEMP;
    }

    /**
     * Returns minutes after midnight, so a start of 17:30 gives 17 * 60 + 30 = 1050, the format
     * getStartTimeFromMSGAsString decodes.
     */
    public int getCurrentStartTimeAsInt()
    {
        int minutes = 0;
        if (Build.VERSION.SDK_INT >= 23)
        {
            int hours = startTimePicker.getHour();
            minutes = startTimePicker.getMinute();
            minutes = (hours * 60) + minutes;
        }
        else
        {
            int hours = startTimePicker.getCurrentHour();
            minutes = startTimePicker.getCurrentMinute();
            minutes = (hours * 60) + minutes;
        }
        return minutes;
    }

    /**
     * Uses the same encoding as the start time, so the two fields can be compared directly.
     */
    public int getCurrentStopTimeAsInt()
    {
        int minutes = 0;
        if (Build.VERSION.SDK_INT >= 23)
        {
            int hours = stopTimePicker.getHour();
            minutes = stopTimePicker.getMinute();
            minutes = (hours * 60) + minutes;
        }
        else
        {
            int hours = stopTimePicker.getCurrentHour();
            minutes = stopTimePicker.getCurrentMinute();
            minutes = (hours * 60) + minutes;
        }
        return minutes;
    }
}
