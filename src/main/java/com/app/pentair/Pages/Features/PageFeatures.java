/*
 * Shows one row, with a name and an on/off switch, for each circuit in the general group of the
 * current pool config, and sends a button-press message to the controller when the user flips a
 * switch. onActivate clears and rebuilds the rows, and notifyUpdate refreshes switch states from
 * the config. The isAllowUpdate flag is shared between the switch listener and a handler timer: a
 * user toggle clears it, and a task posted two seconds later sets it again. Each switch is tagged
 * with its circuit so that later refreshes can match rows to circuits by ID.
 */
package com.app.pentair.Pages.Features;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.pentair.Controls.PentSwitchControl;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.CircuitGroup;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_BUTTONPRESS;

public class PageFeatures implements IPentSurface {
    private Context context;
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private ViewGroup parent;
    private Handler toleranceHandler = new Handler();
    private boolean isAllowUpdate = true;
    private LinearLayout view;

    public View getView() {
        return this.view;
    }

    public PageFeatures(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        // The context must be an Activity, or these casts throw; the orientation read here is what
        // getOrientation returns.
        this.originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;
        LayoutInflater.from(context);
        // The row container is looked up in the activity's current layout, so that layout must
        // already contain table_features.
        this.view = (LinearLayout) ((Activity) context).findViewById(R.id.table_features);
    }

    public void onActivate() {
        if (this.view != null) {
            // Clearing first keeps repeated activations from stacking duplicate rows.
            this.view.removeAllViews();
        }
        populateTable();
    }

    public void onLeave() {
        this.view.removeAllViews();
    }

    public int getClassID() {
        return 3;
    }

    public void notifyUpdate(Message msg) {
        // Updates that arrive while the flag is false are dropped, not queued; the next update
        // after it is restored brings the switches back in sync.
        if (this.isAllowUpdate) {
            updateSwitches();
        }
    }

    public void cleanUp() {
    }

    public int getOrientation() {
        return this.originalOrientation;
    }

    private void populateTable() {
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
        CircuitGroup cg = poolConfig != null ? poolConfig.getGroup(DefinitionsHelper.POOLINT_GENERAL) : null;
        // With no config or no general group the loop never runs and the page stays empty.
        for (int i = 0; cg != null && i < cg.getCount(); i++) {
            PoolCircuit pc = cg.getAt(i);
            // Even inside the general group, only circuits whose interface is general get a row.
            if (pc.getM_Interface() == DefinitionsHelper.POOLINT_GENERAL) {
                TableRow tableRow = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.cell_feature, null);
                tableRow.setTag(Integer.valueOf(pc.getM_CircuitID()));
                ((TextView) tableRow.findViewById(R.id.textView)).setText(pc.getM_Name());
                final PentSwitchControl sw = (PentSwitchControl) tableRow.findViewById(R.id.switch1);
                // A state above zero shows as on.
                sw.setChecked(pc.getM_State() > 0);
                sw.setColors();
                // The switch carries the circuit object for updateSwitches, while the row carries
                // only the circuit ID.
                sw.setTag(pc);
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only toggles for which isSetByUser returns true send a message and pause
                        // updates.
                        if (sw.isSetByUser()) {
                            MSG_POOL_BUTTONPRESS onOffMsg;
                            // Each toggle drops the pending timer, so toggles at 0 s and 1.5 s
                            // re-enable updates at 3.5 s.
                            PageFeatures.this.isAllowUpdate = false;
                            onOffMsg = MSG_POOL_BUTTONPRESS.QUERY((short) 0);
                            onOffMsg.setControllerIndex(0);
                            onOffMsg.setCircuitID(pc.getM_CircuitID());
                            // The message carries 1 for on and 0 for off, addressed to controller
                            // index 0.
                            onOffMsg.setOnOff(isChecked ? 1 : 0);
                            CommServer.get().sendMessage(onOffMsg);
                            // Ignore incoming updates briefly so the user's toggle is not overwritten
                            PageFeatures.this.toleranceHandler.removeCallbacksAndMessages(null);
                            PageFeatures.this.toleranceHandler.postDelayed(new Runnable() {
                                public void run() {
                                    PageFeatures.this.isAllowUpdate = true;
                                }
                            }, 2000L);
                        }
                    }
                });
                this.view.addView(tableRow);
            }
        }
    }

    private void updateSwitches() {
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
        if (poolConfig != null) {
            final CircuitGroup cg = PentSystem.get().getPoolConfig().getGroup(DefinitionsHelper.POOLINT_GENERAL);
            if (cg != null) {
                // Each row's switch is matched against every circuit in the group by circuit ID,
                // stopping at the first match, so the cost is rows times circuits.
                for (int j = 0; j < this.view.getChildCount(); j++) {
                    final PentSwitchControl sw = (PentSwitchControl) this.view.getChildAt(j).findViewById(R.id.switch1);
                    for (int i = 0; i < cg.getCount(); i++) {
                        final PoolCircuit c = cg.getAt(i);
                        final PoolCircuit tag = sw.getTag() instanceof PoolCircuit ? (PoolCircuit) sw.getTag() : null;
                        if (tag != null && c.getM_CircuitID() == tag.getM_CircuitID()) {
                            // Posting defers the change to the switch's message queue rather than
                            // applying it on the calling thread.
                            sw.post(new Runnable() {
                                public void run() {
                                    sw.setCheckedSilently(c.getM_State() != 0);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }
}
