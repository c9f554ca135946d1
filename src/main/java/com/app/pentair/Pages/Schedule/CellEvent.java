/*
 * Builds one row of the schedule editor for a scheduled event. It inflates the event cell layout
 * and fills the circuit, command, start, stop and days fields with strings formatted by the owning
 * PageScheduleEdit. update(event) shows a stored event, update() shows the editor's current
 * choices, and initDefault shows the editor's defaults. The view's tag carries the schedule ID.
 * The IPentSurface lifecycle methods do nothing, so the owner must place and refresh the cell.
 */
package com.app.pentair.Pages.Schedule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.PoolCircuit;

public class CellEvent implements IPentSurface {

    private Context context;
    private ViewGroup parent;
    private View view;
    private ScheduledEvent event;
    /**
     * Captured once in the constructor; getOrientation reports this value, not the current one.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private PageScheduleEdit pageScheduleEdit;

    public CellEvent(Context context, ViewGroup parent, ScheduledEvent event, PageScheduleEdit pageScheduleEdit) {

        this.context = context;
        this.parent = parent;

        originalOrientation =((Activity)context).getResources().getConfiguration().orientation;

        this.event = event;

        // Inflated with no parent, so the row is not attached anywhere; the owner must add
        // getView() to a container.
        view = (((Activity) context).getLayoutInflater()).inflate(R.layout.cell_schedule_event, null);

        // Must be set before update(event) below, which calls into the editor for every field.
        this.pageScheduleEdit = pageScheduleEdit;

        update(event);

        setScheduleID(event.schedID);
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID() {
        return 0;
    }

    @Override
    public void notifyUpdate(Message msg) {

    }

    @Override
    public void cleanUp() {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getOrientation() {
        return originalOrientation;
    }

    public PageScheduleEdit getEditPage() {
        return pageScheduleEdit;
    }

    /**
     * Restores the unselected background; setHighlightBackground uses the light accent color
     * instead.
     */
    public void setDefaultBackGround() {
        this.view.setBackgroundColor(this.context.getResources().getColor(R.color.abc_background_cache_hint_selector_material_light));
    }

    public void setHighlightBackground() {
        this.view.setBackgroundColor(this.context.getResources().getColor(R.color.colorAccentLight));
    }

    /**
     * A row counts as valid only when the circuit text is non-empty; command, times and days are
     * not checked.
     */
    public boolean isValid() {

        TextView viewCircuit = (TextView) view.findViewById(R.id.buttonCircuit);

        return(viewCircuit.getText().toString().equals("") ? false : true);
    }

    /**
     * Dereferences the default circuit directly, so the editor must return one.
     */
    private void initDefault()
    {
        PoolCircuit circuit = pageScheduleEdit.getDefaultCircuit();
        TextView viewCircuit = (TextView) view.findViewById(R.id.buttonCircuit);
        viewCircuit.setText(circuit.getM_Name());

        TextView viewCmd = (TextView) view.findViewById(R.id.buttonCmd);
        viewCmd.setText(pageScheduleEdit.getDefaultHeatCommand());

        TextView viewStart = (TextView) view.findViewById(R.id.buttonStart);
        viewStart.setText(pageScheduleEdit.getDefaultStartTimeAsString());

        TextView viewStop = (TextView) view.findViewById(R.id.buttonStop);
        viewStop.setText(pageScheduleEdit.getDefaultStopTimeAsString());

        TextView viewDays = (TextView) view.findViewById(R.id.buttonDays);
        viewDays.setText(pageScheduleEdit.getDefaultDaysToRunAsString());
    }

    /**
     * Does nothing while the editor has no current circuit, which leaves the previous text in
     * place; otherwise each field shows the in-progress selection.
     */
    public void update()
    {
        if(pageScheduleEdit.getCurrentCircuit() != null)
        {
            TextView viewCircuit = (TextView) view.findViewById(R.id.buttonCircuit);
            viewCircuit.setText(pageScheduleEdit.getCurrentCircuit().getM_Name());

            TextView viewHeatCommand = (TextView) view.findViewById(R.id.buttonCmd);
            viewHeatCommand.setText(pageScheduleEdit.getHeatCommandSummary());

            TextView viewStart = (TextView) view.findViewById(R.id.buttonStart);
            viewStart.setText(pageScheduleEdit.getCurrentStartTimeAsString());

            TextView viewStop = (TextView) view.findViewById(R.id.buttonStop);
            viewStop.setText(pageScheduleEdit.getCurrentStopTimeAsString());

            TextView viewDays = (TextView) view.findViewById(R.id.buttonDays);
            viewDays.setText(pageScheduleEdit.getCurrentDaysToRunAsString());
        }
    }

    /**
     * The two branches differ only in the command title; the circuit and command text come from
     * the same editor calls either way.
     */
    public void update(ScheduledEvent event) {

        // Set from the event on each redraw, which overwrites any value from setScheduleID.
        view.setTag(event.schedID);

        Log.i("SCHED", "circ = " + event.circuitID);
        if (pageScheduleEdit.isHeatCommandCircuit(event.circuitID)) {
            TextView titleCommand = (TextView) view.findViewById(R.id.textHeatCommandTitle);
            titleCommand.setText(context.getString(R.string.HeatCommand));

            TextView viewCircuit = (TextView) view.findViewById(R.id.buttonCircuit);
            viewCircuit.setText(pageScheduleEdit.getCircuitNameFromMSG(event));

            TextView viewHeatCommand = (TextView) view.findViewById(R.id.buttonCmd);
            viewHeatCommand.setText(pageScheduleEdit.getHeatCommandFromMSGAsString(event));
        } else {
            TextView titleCommand = (TextView) view.findViewById(R.id.textHeatCommandTitle);
            titleCommand.setText(context.getString(R.string.Command));

            TextView viewCircuit = (TextView) view.findViewById(R.id.buttonCircuit);
            viewCircuit.setText(pageScheduleEdit.getCircuitNameFromMSG(event));

            TextView viewHeatCommand = (TextView) view.findViewById(R.id.buttonCmd);
            viewHeatCommand.setText(pageScheduleEdit.getHeatCommandFromMSGAsString(event));
        }

        TextView viewStart = (TextView) view.findViewById(R.id.buttonStart);
        viewStart.setText(pageScheduleEdit.getStartTimeFromMSGAsString(event));

        TextView viewStop = (TextView) view.findViewById(R.id.buttonStop);
        viewStop.setText(pageScheduleEdit.getStopTimeFromMSGAsString(event));

        TextView viewDays = (TextView) view.findViewById(R.id.buttonDays);
        viewDays.setText(pageScheduleEdit.getDaysFromMSGAsString(event));
    }

    /**
     * Changes only the tag, not the event.
     */
    public void setScheduleID(int id) {
        view.setTag(id);
    }

    /**
     * Reads the event, not the view tag, so it reflects setEvent but not setScheduleID.
     */
    public int getScheduleID()
    {
        return event.schedID;
    }

    public ScheduledEvent getEvent()
    {
        return event;
    }

    /**
     * Swaps the event without redrawing; call update(event) to refresh the fields.
     */
    public void setEvent(ScheduledEvent event)
    {
        this.event = event;
    }

}
