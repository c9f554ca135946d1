/*
 * Adds two solar heat-mode buttons to the heat bar built by PentHeatBar: solar preferred and solar
 * only. A tap sends a MSG_POOL_SETHEATMODE through the CommServer singleton, repaints the buttons
 * at once through setButtons and notifies toggleListener. updateButtons later repaints them from
 * the reported mode and status. setButtons uses the button set* calls, which start each button's
 * 2000 ms lock, while updateButtons uses the update* calls, which honour that lock. Reported state
 * therefore cannot undo a tap for two seconds.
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

public abstract class PentHeatSolarBar extends PentHeatBar {
    private PentMaterialButton button1;
    private PentMaterialButton button2;

    /*****************************************************
     ****************** INITIALIZATION *******************
     *****************************************************/

    public PentHeatSolarBar(Context context, LinearLayout parent) {
        // The buttons must exist by the time super returns, because setButtons reads them here to
        // show the current heat mode.
        super(context, parent, 4);
        setButtons(getHeatMode());
    }

    /**
     * Builds both buttons and appends them to barLayout after the base controls. In portrait
     * they get buttonWidth and an hGap left margin; otherwise the layout's defaults apply.
     */
    protected void initExtra() {
        super.initExtra();

        // first button
        button1 = new PentMaterialButton(context);
        button1.setText(context.getString(R.string.solar_pref_two_lines));
        button1.setTag(Integer.valueOf(3005));
        button1.setPadding(8, 0, 8, 0);
        button1.setDeselected();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(hGap, 0, 0, 0);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = PoolConfig2.HEAT_MODE_SOLAR;
                // Controller index 0 and the bar's body type address the request. The buttons are
                // repainted right after sending, without waiting on any reply.
                MSG_POOL_SETHEATMODE message = MSG_POOL_SETHEATMODE.QUERY((short)0);
                message.setControllerIndex(0);
                message.setBodyType(getBodyType());
                message.setMode(mode);

                CommServer.get().sendMessage(message);
                // setButtons uses setSelected2 and setDeselected, which always repaint and restart
                // each button's lock. A status update that arrives within 2000 ms still carrying
                // the old mode leaves the buttons alone. Example: tap at t=0 and a report of solar
                // preferred at t=1 s; button1.updateSelected2 is ignored because setDeselected
                // locked button1 at t=0.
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
        button2.setText(context.getString(R.string.solar_only_two_lines));
        button2.setTag(Integer.valueOf(3005));
        button2.setPadding(8, 0, 8, 0);
        button2.setDeselected();

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.setMargins(hGap, 0, 0, 0);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first button, with HEAT_MODE_SOLARONLY.
                int mode = PoolConfig2.HEAT_MODE_SOLARONLY;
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

        // allow change
        button1.setAllowChange(true);
        // setDeselected above locked each button for 2000 ms. Clearing both locks here lets the
        // first reported mode paint them right away instead of two seconds later.
        button2.setAllowChange(true);
    }


    /*****************************************************
     ********************** UPDATE ***********************
     *****************************************************/

    protected void updateButtons(int mode, int status){
        super.updateButtons(mode, status);

        // Gravity END is set on whatever params the button holds. The null check skips a button
        // that has none yet.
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

        // Status 1 makes the selected button blink. Status 2 and any other value leave it steady.
        // Example: mode HEAT_MODE_SOLAR with status 1 selects and flashes button1 and stops any
        // flashing on button2.
        boolean flashing = false;

        switch(status) {
            case 1: // ready
                flashing = true;
                break;
            case 2: // active
                break;
        }

        // Each branch uses the update* calls, so a button locked by a recent tap or repaint keeps
        // its look; setFlashing is not gated and runs anyway. Every branch, including unknown
        // modes, passes the mode to toggleListener when the bar's allowChange is set.
        switch(mode){
            case PoolConfig2.HEAT_MODE_SOLARONLY: // solar only
                button1.updateDeselected();
                button1.setFlashing(false);

                button2.updateSelected2();
                button2.setFlashing(flashing);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
            case PoolConfig2.HEAT_MODE_SOLAR: // solar preferred
                button1.updateSelected2();
                button1.setFlashing(flashing);

                button2.updateDeselected();
                button2.setFlashing(false);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
            default:
                button1.updateDeselected();
                button1.setFlashing(false);

                button2.updateDeselected();
                button2.setFlashing(false);

                if (toggleListener != null && allowChange) {
                    toggleListener.onOffToggle(this, mode);
                }
                break;
        }
    }

    protected void setButtons(int mode){
        super.setButtons(mode);

        // Unknown modes clear both solar buttons and leave everything else to super.setButtons.
        switch(mode){
            case PoolConfig2.HEAT_MODE_SOLARONLY: // solar only
               button1.setDeselected();
                button2.setSelected2();
                break;
            case PoolConfig2.HEAT_MODE_SOLAR: // solar preferred
                button1.setSelected2();
                button2.setDeselected();
                break;
            default:
                button1.setDeselected();
                button2.setDeselected();
                break;
        }
    }
}
