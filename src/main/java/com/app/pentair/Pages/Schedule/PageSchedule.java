/*
 * Shows the pool's scheduled events as a list of tappable rows, and adds, edits and deletes them
 * through server messages. onActivate clears the list and asks the server for schedule data. The
 * reply comes in through notifyUpdate, is sorted by start time and turned into CellEvent rows. The
 * floating button asks the server for a new event, and that reply inserts a highlighted row at the
 * top. Tapping a row swaps the ViewSwitcher to the shared PageScheduleEdit, whose save and cancel
 * listeners swap back; a long press asks for confirmation and then sends a delete.
 */
package com.app.pentair.Pages.Schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.HLMessage;
import com.app.pentair.messages.MSG_POOL_ADDNEWSCHEDEVENT;
import com.app.pentair.messages.MSG_POOL_DELSCHEDEVENTBYID;
import com.app.pentair.messages.MSG_POOL_GETSCHEDULEDATA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageSchedule implements IPentSurface
{
    /**
     * Read from the activity configuration in the constructor and returned unchanged by
     * getOrientation.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private RelativeLayout pageLayout;

    private LinearLayout scheduleTableLayout;
    private Context context;
    private ViewGroup parent;
    /**
     * A single editor is shared by all rows; setCellClicks loads the tapped row into it before
     * showing it.
     */
    private PageScheduleEdit pageEditEvent;
    private PageScheduleEdit.OnCancelListener onCancelListener;
    private PageScheduleEdit.OnSaveListener onSaveListener;
    /**
     * Child 0 holds the event list and child 1 the editor; the floating button and the delete hint
     * are hidden while child 1 is shown.
     */
    private ViewSwitcher viewSwitcher;
    private FloatingActionButton floatingActionButton;
    private TextView textToDelete;
    /**
     * Only the most recently added row keeps the highlight; the next add resets this one to the
     * default background.
     */
    private CellEvent cellEventLastAdded = null;

    public PageSchedule(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        originalOrientation = ((Activity)context).getResources().getConfiguration().orientation;

        pageEditEvent = new PageScheduleEdit(context, parent, null);

        onCancelListener = new PageScheduleEdit.OnCancelListener()
        {
            @Override
            public void buttonClicked(PageScheduleEdit caller)
            {
                // Cancel only swaps back to the list and restores the hidden controls; nothing is
                // sent or reloaded.
                viewSwitcher.setDisplayedChild(0);
                floatingActionButton.setVisibility(View.VISIBLE);
                textToDelete.setVisibility(View.VISIBLE);
            }
        };

        onSaveListener = new PageScheduleEdit.OnSaveListener()
        {
            @Override
            public void buttonClicked(PageScheduleEdit caller)
            {
                // Save clears the rows and asks the server for the whole list again, so the rows
                // are rebuilt from the reply rather than from local cell state.
                onActivate();

                viewSwitcher.setDisplayedChild(0);
                floatingActionButton.setVisibility(View.VISIBLE);
                textToDelete.setVisibility(View.VISIBLE);
            }
        };

        pageEditEvent.onCancelListener = onCancelListener;
        pageEditEvent.onSaveListener = onSaveListener;

        LayoutInflater.from(context);
        pageLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.id_page_work_schedule);

        viewSwitcher = (ViewSwitcher) pageLayout.findViewById(R.id.editSwitcher);
        viewSwitcher.setDisplayedChild(0);

        floatingActionButton = (FloatingActionButton) pageLayout.findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // No row is added here; the row appears only when the server's reply reaches
                // notifyUpdate under case 12545.
                MSG_POOL_ADDNEWSCHEDEVENT msg = MSG_POOL_ADDNEWSCHEDEVENT.QUERY((short)0);
                CommServer.get().sendMessage(msg);
            }});

        textToDelete = (TextView) pageLayout.findViewById(R.id.textToDeleteSchedule);
    }

    @Override
    public void onActivate() {
        // The table is only looked up when a reply arrives, so on the first activation this is
        // still null and there is nothing to clear.
        if (scheduleTableLayout!=null)
            scheduleTableLayout.removeAllViews();

        MSG_POOL_GETSCHEDULEDATA msg = MSG_POOL_GETSCHEDULEDATA.QUERY((short)0);
        CommServer.get().sendMessage(msg);
    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID()
    {
        return 7;
    }

    @Override
    public void notifyUpdate(Message msg)
    {
        switch (msg.arg1)
        {
            // Rebuilds the rows from the event list carried in the message object.
            case 12543:
            {
                scheduleTableLayout = (LinearLayout) (pageLayout.findViewById(R.id.scheduleTable));

                MSG_POOL_GETSCHEDULEDATA schedMsg = new MSG_POOL_GETSCHEDULEDATA((HLMessage) msg.obj);
                ArrayList<ScheduledEvent> eventList = schedMsg.eventArrayList;

                // Sorts ascending by start time: for start times 600 and 480, compare returns 120,
                // so the 480 event is placed first.
                Collections.sort(eventList, new Comparator<ScheduledEvent>() {
                    @Override
                    public int compare(ScheduledEvent scheduledEvent, ScheduledEvent t1) {
                        return (scheduledEvent.startTime - t1.startTime);
                    }
                });

                for (ScheduledEvent event : eventList)
                {
                    CellEvent cellEvent = new CellEvent(context, parent, event, pageEditEvent);

                    // Events whose cell is not valid are skipped and get no row and no click
                    // handlers.
                    if (cellEvent.isValid() == true)
                    {
                        cellEvent.setDefaultBackGround();

                        scheduleTableLayout.addView(cellEvent.getView());   // place new event at bottom
                        setCellClicks(cellEvent);
                    }
                }
            }break;

            // Inserts a row for the schedule ID from the reply, filled with ScheduledEvent's
            // defaults.
            case 12545:
            {
                MSG_POOL_ADDNEWSCHEDEVENT schedMsg = new MSG_POOL_ADDNEWSCHEDEVENT((HLMessage) msg.obj);

                // Null before the first add, so there is no earlier highlight to clear.
                if (cellEventLastAdded != null)
                    cellEventLastAdded.setDefaultBackGround();

                scheduleTableLayout = (LinearLayout) (pageLayout.findViewById(R.id.scheduleTable));
                ScheduledEvent event = new ScheduledEvent(schedMsg.getScheduleID());
                CellEvent cellEvent = new CellEvent(context, parent, event, pageEditEvent);
                cellEvent.setScheduleID(schedMsg.getScheduleID());
                cellEvent.setHighlightBackground();
                cellEventLastAdded = cellEvent;
                // Index 0 puts the new row above the sorted rows, unlike the append to the bottom
                // used when loading.
                scheduleTableLayout.addView(cellEvent.getView(), 0);
                setCellClicks(cellEvent);
            }break;
        }
    }

    /**
     * Wires a row so that a tap opens the shared editor for that cell and a long press asks before
     * deleting it.
     */
    private void setCellClicks(CellEvent cellEvent)
    {
        cellEvent.getView().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The cell must be set and the controls filled before the switch, so the editor
                // opens showing this event's values.
                pageEditEvent.setCellEvent(cellEvent);
                pageEditEvent.updateControls(cellEvent.getEvent());
                viewSwitcher.setDisplayedChild(1);

                floatingActionButton.setVisibility(View.INVISIBLE);
                textToDelete.setVisibility(View.INVISIBLE);
            }
        });

        cellEvent.getView().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View v)
            {
                // Both dialog buttons share this listener; only BUTTON_POSITIVE acts, so Cancel
                // just closes the dialog.
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The row view's tag must hold an Integer schedule ID; the
                                // unboxing cast throws if it does not.
                                int schedID = (int) v.getTag();

                                MSG_POOL_DELSCHEDEVENTBYID msg =
                                        MSG_POOL_DELSCHEDEVENTBYID.QUERY((short)0, schedID);
                                CommServer.get().sendMessage(msg);

                                // The row is removed at once, without waiting for a reply from the
                                // server.
                                scheduleTableLayout.removeView(v);
                                break;
                        }}};

                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(context.getString(R.string.app_name));
                alertDialog.setMessage(context.getString(R.string.Do_you_want_to_delete_event));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), dialogListener);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Ok), dialogListener);
                alertDialog.show();

                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public void cleanUp()
    {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getOrientation()
    { return originalOrientation; }
}
