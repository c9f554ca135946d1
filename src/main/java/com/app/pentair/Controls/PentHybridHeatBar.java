/*
 * Extends the basic heat bar with three heat-mode buttons: heat pump preferred (mode 3), hybrid
 * and dual. A tap sends MSG_POOL_SETHEATMODE through CommServer, repaints at once through
 * setButtons and notifies toggleListener. updateButtons repaints from the reported mode and
 * status. Selecting any of these three modes also clears the base bar's two buttons, reached
 * through getButton1 and getButton2, so only one of the five shows as selected. The per-button
 * 2000 ms lock applies: set* calls start it and update* calls respect it.
 */
package com.app.pentair.Controls;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.pentair.R;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETHEATMODE;

public class PentHybridHeatBar extends PentHeatBarBasic {
    private PentMaterialButton button1;
    private PentMaterialButton button2;
    private PentMaterialButton button3;

    /*****************************************************
     ****************** INITIALIZATION *******************
     *****************************************************/

    public PentHybridHeatBar(Context context, LinearLayout parent) {
        // The constructor does not paint the current mode. The buttons stay deselected until
        // setButtons or updateButtons runs.
        super(context, parent, 5);
    }

    /**
     * Builds three buttons and appends them to barLayout after the base controls, in the order
     * heat pump preferred, hybrid, dual. In portrait each gets buttonWidth, full height and an
     * hGap left margin; otherwise addView uses the layout's defaults.
     */
    protected void initExtra() {
        super.initExtra();

        // first button
        button1 = new PentMaterialButton(context);
        button1.setText(context.getString(R.string.hpump_pref_two_lines));
        button1.setTag(Integer.valueOf(3005));
        button1.setPadding(8, 0, 8, 0);
        button1.setDeselected();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(hGap, 0, 0, 0);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 is written as a literal here and in both switches below, so all three
                // places must change together.
                int mode = 3;
                // Controller index 0 and the bar's body type address the request. The buttons are
                // repainted right after sending, without waiting on any reply.
                MSG_POOL_SETHEATMODE message = MSG_POOL_SETHEATMODE.QUERY((short)0);
                message.setControllerIndex(0);
                message.setBodyType(getBodyType());
                message.setMode(mode);

                CommServer.get().sendMessage(message);
                // setButtons repaints through set* calls that restart each button's 2000 ms lock.
                // A status report still carrying the previous mode within that window cannot
                // repaint these buttons.
                setButtons(mode);

                if (toggleListener != null){
                    // reset delay
                    resetAllowChange();
                    toggleListener.onOffToggle(instance, mode);
                }
            }
        });

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.barLayout.addView(button1, layoutParams);
        } else {
            this.barLayout.addView(button1);
        }

        // second button
        button2 = new PentMaterialButton(context);
        button2.setText(context.getString(R.string.Hybrid));
        button2.setTag(Integer.valueOf(3005));
        button2.setPadding(8, 0, 8, 0);
        button2.setDeselected();

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.setMargins(hGap, 0, 0, 0);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first button, with HEAT_MODE_HYBRID.
                int mode = PoolConfig2.HEAT_MODE_HYBRID;
                MSG_POOL_SETHEATMODE message = MSG_POOL_SETHEATMODE.QUERY((short)0);
                message.setControllerIndex(0);
                message.setBodyType(getBodyType());
                message.setMode(mode);

                CommServer.get().sendMessage(message);
                setButtons(mode);

                if (toggleListener != null){
                    // reset delay
                    resetAllowChange();
                    toggleListener.onOffToggle(instance, mode);
                }
            }
        });

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.barLayout.addView(button2, layoutParams1);
        } else {
            this.barLayout.addView(button2);
        }

        // third button
        button3 = new PentMaterialButton(context);
        button3.setText(context.getString(R.string.Dual));
        button3.setTag(Integer.valueOf(3005));
        button3.setPadding(8, 0, 8, 0);
        button3.setDeselected();

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(hGap, 0, 0, 0);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first button, with HEAT_MODE_DUAL.
                int mode = PoolConfig2.HEAT_MODE_DUAL;
                MSG_POOL_SETHEATMODE message = MSG_POOL_SETHEATMODE.QUERY((short)0);
                message.setControllerIndex(0);
                message.setBodyType(getBodyType());
                message.setMode(mode);

                CommServer.get().sendMessage(message);
                setButtons(mode);

                if (toggleListener != null){
                    // reset delay
                    resetAllowChange();
                    toggleListener.onOffToggle(instance, mode);
                }
            }
        });

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.barLayout.addView(button3, layoutParams2);
        } else {
            this.barLayout.addView(button3);
        }

        // allow change
        button1.setAllowChange(true);
        button2.setAllowChange(true);
        // setDeselected above locked each new button for 2000 ms. Clearing the locks here lets the
        // first reported mode paint them immediately.
        button3.setAllowChange(true);
    }


    /*****************************************************
     ********************** UPDATE ***********************
     *****************************************************/

    protected void updateButtons(int mode, int status){
        // super.updateButtons runs first. The switch below then also repaints the base bar's two
        // buttons, through update* calls that a button ignores while its 2000 ms lock is running.
        super.updateButtons(mode, status);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button1.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.END;
            button1.setLayoutParams(layoutParams);
        }

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) button2.getLayoutParams();
        if (layoutParams1 != null) {
            layoutParams1.gravity = Gravity.END;
            button2.setLayoutParams(layoutParams1);
        }

        // Gravity END is applied only when the button already holds layout params.
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) button3.getLayoutParams();
        if (layoutParams2 != null) {
            layoutParams2.gravity = Gravity.END;
            button3.setLayoutParams(layoutParams2);
        }

        // Status 1 makes the selected button blink. Status 2 and any other value leave it steady.
        boolean flashing = false;

        switch(status) {
            case 1: // ready
                flashing = true;
                break;
            case 2: // active
                break;
        }

        // In each known mode the other four buttons are cleared and the selected one is painted
        // last. Example: mode HEAT_MODE_DUAL with status 1 clears button1, button2 and both base
        // buttons, then selects and flashes button3.
        switch(mode){
            case PoolConfig2.HEAT_MODE_HYBRID: // enable hybrid
                button1.updateDeselected();
                button1.setFlashing(false);

                button3.updateDeselected();
                button3.setFlashing(false);

                super.getButton1().updateDeselected();
                super.getButton1().setFlashing(false);

                super.getButton2().updateDeselected();
                super.getButton2().setFlashing(false);

                button2.updateSelected2();
                button2.setFlashing(flashing);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
            case 3: //enable heat pump
                button2.updateDeselected();
                button2.setFlashing(false);

                button3.updateDeselected();
                button3.setFlashing(false);

                super.getButton1().updateDeselected();
                super.getButton1().setFlashing(false);

                super.getButton2().updateDeselected();
                super.getButton2().setFlashing(false);

                button1.updateSelected2();
                button1.setFlashing(flashing);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
            case PoolConfig2.HEAT_MODE_DUAL: //enable dual
                button1.updateDeselected();
                button1.setFlashing(false);

                button2.updateDeselected();
                button2.setFlashing(false);

                super.getButton1().updateDeselected();
                super.getButton1().setFlashing(false);

                super.getButton2().updateDeselected();
                super.getButton2().setFlashing(false);

                button3.updateSelected2();
                button3.setFlashing(flashing);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
            // Any other mode clears all five buttons, yet still notifies toggleListener when
            // allowChange is set.
            default:
                button1.updateDeselected();
                button1.setFlashing(false);

                button2.updateDeselected();
                button2.setFlashing(false);

                button3.updateDeselected();
                button3.setFlashing(false);

                super.getButton1().updateDeselected();
                super.getButton1().setFlashing(false);

                super.getButton2().updateDeselected();
                super.getButton2().setFlashing(false);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
        }
    }

    protected void setButtons(int mode){
        super.setButtons(mode);

        // set* calls always repaint and restart the 2000 ms lock, so a later updateButtons cannot
        // override this choice until the lock expires.
        switch(mode){
            case PoolConfig2.HEAT_MODE_HYBRID: // enable hybrid
                button1.setDeselected();
                button3.setDeselected();
                button2.setSelected2();

                super.getButton1().setDeselected();
                super.getButton2().setDeselected();
                break;
            case 3: // heat pump preferred
                button1.setSelected2();
                button2.setDeselected();
                button3.setDeselected();

                super.getButton1().setDeselected();
                super.getButton2().setDeselected();
                break;
            case PoolConfig2.HEAT_MODE_DUAL: // dual
                button1.setDeselected();
                button2.setDeselected();
                button3.setSelected2();

                super.getButton1().setDeselected();
                super.getButton2().setDeselected();
                break;
            // The default branch clears only this bar's three buttons. The base buttons keep
            // whatever super.setButtons gave them.
            default:
                button1.setDeselected();
                button2.setDeselected();
                button3.setDeselected();
                break;
        }
    }
}
