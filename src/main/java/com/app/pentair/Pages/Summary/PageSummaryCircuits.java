/*
 * Builds a table of circuit rows from the pool configuration held by PentSystem and lets the user
 * switch a circuit by tapping its row. The constructor inflates the layout and then calls
 * createTable once, which creates one CellCircuitStatus for each displayable circuit and keeps it
 * in a list. onActivate, and notifyUpdate for messages whose arg1 is 12500, walk that list and
 * call enforceUpdate on each cell. A tap sends a button-press message through CommServer that asks
 * for the opposite of the circuit's current state, and marks the cell selected when switching on.
 */
package com.app.pentair.Pages.Summary;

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
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.Pages.Light.PageLight;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_BUTTONPRESS;

import java.util.ArrayList;

public class PageSummaryCircuits extends RelativeLayout implements IPentSurface, PageLight.IPageAdapterView {
    private Context context;

    /**
     * Orientation of the activity at construction time; getOrientation reports this value, not the
     * current one.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;

    private ArrayList<CellCircuitStatus> cellCircuitStatusArrayList;
    private ViewGroup parent;

    private RelativeLayout pageLayout;
    private LinearLayout tableLayout;

    public PageSummaryCircuits(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        this.parent = parent;
        // The context must be an Activity, or this cast throws ClassCastException.
        originalOrientation = ((Activity)context).getResources().getConfiguration().orientation;
        cellCircuitStatusArrayList = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate adds the layout's children to this view and returns this
        // view itself, so pageLayout is the page and the cast holds.
        pageLayout = (RelativeLayout) layoutInflater.inflate(R.layout.page_work_summary_circuits,this,true);
        tableLayout = pageLayout.findViewById(R.id.circuitTable);
        // Must run after tableLayout is found, because createTable adds each new row to it.
        createTable();

    }

    @Override
    public void onActivate() {
        updateTable();
    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID() {
        return 25;
    }

    @Override
    public void notifyUpdate(Message m) {
        // Messages with any other arg1 are ignored, so rows refresh only on that code or on
        // activation.
        if (m.arg1 == 12500) {
           updateTable();
        }
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getOrientation() {
        return originalOrientation;
    }

    @Override
    public void setLParamsExternally(int width, int height) { }

    @Override
    public void setListener(Handler hnd) { }

    private void updateTable() {
        // Cells are added only by createTable; with no displayable circuits the list stays empty
        // and this does nothing.
        if (cellCircuitStatusArrayList!=null && cellCircuitStatusArrayList.size()>0) {
            for (CellCircuitStatus cellCircuitStatus : cellCircuitStatusArrayList){
                cellCircuitStatus.enforceUpdate();
            }
        }
    }

    private void createTable() {
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
        if (poolConfig!=null) {
            CellCircuitStatus cellCircuitStatus;
            int circuitCount = poolConfig.getM_CircuitCount();
            for(int i=0; i<circuitCount;i++) {
                PentSystem.get().getPoolConfig().getPoolCircuitAt(i).getM_Name();
                final PoolCircuit pc = PentSystem.get().getPoolConfig().getPoolCircuitAt(i);

                // Circuits whose interface is DONTSHOW or INVALID get no row, so row positions
                // need not match circuit indices: with circuits 0 to 3 and index 1 hidden, the
                // table has three rows.
                if (pc.getM_Interface()!= DefinitionsHelper.POOLINT_DONTSHOW && pc.getM_Interface()!=DefinitionsHelper.POOLINT_INVALID) {
                     cellCircuitStatus = null;
                    // Lookup is by circuit ID: if two configured circuits share an ID, the later
                    // one reuses the first row, refreshes it with notifyUpdate(null) and adds no
                    // second row.
                    for (CellCircuitStatus curCell : cellCircuitStatusArrayList) {
                        int circID = curCell.getCircuit().getM_CircuitID();
                        if (circID == pc.getM_CircuitID()) {
                            //if circuit already exists update the status
                            cellCircuitStatus = curCell;
                            cellCircuitStatus.notifyUpdate(null);
                            break;
                        }
                    }
                    final CellCircuitStatus finalCellCircuitStatus;
                    if (cellCircuitStatus == null) {
                        cellCircuitStatus = new CellCircuitStatus(context, pageLayout, pc);
                        cellCircuitStatusArrayList.add(cellCircuitStatus);
                        tableLayout.addView(cellCircuitStatus.getView());
                        finalCellCircuitStatus = cellCircuitStatus;
                        // The listener is attached only to newly created cells, so it always
                        // captures the pc of the circuit that created the row.
                        cellCircuitStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // toggle the circuit: off -> on, anything else -> off
                                int onoff = 0;
                                MSG_POOL_BUTTONPRESS onOffMsg = MSG_POOL_BUTTONPRESS.QUERY((short)0);

                                // A circuit reporting state 0 is sent 1; a state of 1 or any other
                                // non-zero value is sent 0.
                                if (pc.getM_State() == 0) {
                                    onoff = 1;
                                }
                                onOffMsg.setControllerIndex(0);
                                onOffMsg.setCircuitID(pc.getM_CircuitID());
                                onOffMsg.setOnOff(onoff);
                                Log.i("PPP", "sending = " + onoff + " to " + pc.getM_Name());
                                CommServer.get().sendMessage(onOffMsg);
                                boolean isSelected = false;
                                if (onoff>0)
                                    isSelected = true;
                                // The selection follows the requested state at once, without
                                // waiting for a reply; pc's own state is not changed here.
                                finalCellCircuitStatus.setSelectedByUser(isSelected);
                            }
                        });
                    }
                }
            }
        }
    }

}
