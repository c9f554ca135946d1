/*
 * Drives the spa heating page. It inflates the spa layout into the parent and maps a round dial
 * and plus/minus buttons onto a temperature range. Each set point chosen there is sent to the
 * controller through CommServer. Toggle buttons for circuits whose interface matches the spa
 * category, and a heat-mode bar, are built on the first activation and only refreshed on later
 * ones. notifyUpdate reacts to three message codes by re-reading the pool config on a background
 * thread, posting label and dial changes to the UI thread. Dial progress is temperature minus
 * MIN_TEMP, so setRange must run before the dial's maximum is set.
 */
package com.app.pentair.Pages.Spa;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pentair.Controls.IHeatBarOffToggleListener;
import com.app.pentair.Controls.IPentHeatBar;
import com.app.pentair.Controls.PentMaterialButton;
import com.app.pentair.Controls.RoundBar;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_BUTTONPRESS;
import com.app.pentair.messages.MSG_POOL_SETHEATSP;

import java.util.ArrayList;

public class PageSpa implements IPentSurface {

    protected Context context;
    protected ViewGroup parent;
    protected LayoutInflater layoutInflater;
    protected View view;
    private RoundBar roundBar;
    private ImageButton buttonHeatMinus;
    private ImageButton buttonHeatPlus;
    /**
     * Set-point label, fetched again on each activation and written by both updateSetPointText and
     * setSetPointValue.
     */
    TextView textViewSetPoint;
    private LinearLayout upperBar;
    private LinearLayout bottomBar;
    private IPentHeatBar heatBar;
    private boolean heatBarPreviousOffState;
    /**
     * Overwritten in the constructor with the activity's orientation at creation time, and
     * returned unchanged by getOrientation.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    protected TextView textMainTempView;
    /**
     * Bounds of the set-point range. setRange narrows them to 5–40 when the config scale is 1, so
     * the dial then spans 35 steps instead of 64.
     */
    protected int MIN_TEMP = 40;
    protected int MAX_TEMP = 104;
    /**
     * Handler and flag used by setMainTempTextColor to hold off automatic colour refreshes for two
     * seconds after a colour is applied.
     */
    private Handler updateHandler = new Handler();
    private boolean allowUpdates = true;

    /**
     * The context must be an Activity, because the orientation read and every runOnUiThread call
     * cast it. setRange comes first because setRoundControlListener sizes the dial from MIN_TEMP
     * and MAX_TEMP.
     */
    public PageSpa(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        setRange();
        originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;
        setBaseView();
        textViewSetPoint = (TextView) view.findViewById(R.id.labelActualSetPointSpa);
        setRoundControlListener();
        buttonHeatMinus = (ImageButton) view.findViewById(R.id.imageSpaHeatButtonMinus);
        buttonHeatPlus = (ImageButton) view.findViewById(R.id.imageSpaHeatButtonPlus);
        setPlusMinusListener();
    }

    protected void setBaseView() {
        this.layoutInflater = LayoutInflater.from(this.context);
        // With a non-null parent, the layout is attached to it and the parent itself is returned.
        // Later findViewById calls therefore search the whole parent.
        this.view = this.layoutInflater.inflate(R.layout.page_work_spa, parent);
    }

    protected void setRoundControlListener() {
        roundBar = (RoundBar) view.findViewById(R.id.roundControlSpa);
        // Progress 0 stands for MIN_TEMP. With the default range the maximum is 104 - 40 = 64, so
        // progress 62 stands for 102.
        roundBar.setMax(MAX_TEMP - MIN_TEMP);
        roundBar.setOnRoundBarChangeListener(new PageSpa.CircleSeekBarListener());

        roundBar.setCircleColor(ContextCompat.getColor(context, R.color.colorAccentSecondary));
        roundBar.setCircleProgressColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    protected void setPlusMinusListener() {
        // Buttons are looked up again here because onActivate calls this method directly, not
        // through the constructor.
        buttonHeatMinus = (ImageButton) view.findViewById(R.id.imageSpaHeatButtonMinus);
        buttonHeatPlus = (ImageButton) view.findViewById(R.id.imageSpaHeatButtonPlus);
        buttonHeatMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at progress 0 the value is 40, drops to 39 and is clamped back to 40.
                // The dial stays at 0, and 40 is still sent to the controller.
                int current = roundBar.getProgress() + MIN_TEMP;
                current -= 1;
                if (current < MIN_TEMP) current = MIN_TEMP;
                roundBar.setProgress(current - MIN_TEMP);
                // The dial, the set-point label and the colour change locally at once, without
                // waiting for the controller to report the new value.
                sendSetPointToController(current);
                setSetPointValue(current);
                setMainTempTextColor(textMainTempView, current);
            }
        });
        buttonHeatPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = roundBar.getProgress() + MIN_TEMP;
                current += 1;
                // At 104 a press keeps 104 and sends it again.
                if (current > MAX_TEMP) current = MAX_TEMP;
                roundBar.setProgress(current - MIN_TEMP);
                sendSetPointToController(current);
                setSetPointValue(current);
                setMainTempTextColor(textMainTempView, current);
            }
        });
    }

    protected void setRange() {
        // Any scale other than 1, or no config yet, keeps the 40–104 range.
        byte temperatureScale = 0;
        if (PentSystem.get().getPoolConfig() != null)
            temperatureScale = PentSystem.get().getPoolConfig().getM_DegC();
        if (temperatureScale == 1) {
            MIN_TEMP = 5;
            MAX_TEMP = 40;
        }
    }

    private void sendSetPointToController(int temp) {
        // Controller index 0 and body type 1 are fixed here; only the temperature varies between
        // calls.
        MSG_POOL_SETHEATSP msg = MSG_POOL_SETHEATSP.QUERY((short) 0);
        msg.setControllerIndex(0);
        msg.setBodyType(1);
        msg.setNewTemp(temp);
        CommServer.get().sendMessage(msg);
    }

    @Override
    public void onActivate() {
        textViewSetPoint = (TextView) view.findViewById(R.id.labelActualSetPointSpa);
        setRoundControlListener();
        setPlusMinusListener();
        updateTempLabelText();
        updateMainTempText();
        setCircuitBarButtons(context, DefinitionsHelper.POOLINT_SPA);
        updateSetPointText();
        // The dial position follows the set point stored in the config, offset by MIN_TEMP.
        roundBar.setProgress(getActualSetPoint() - MIN_TEMP);
        setHeatBar();
        updateCircuitBarStatus(true);
        updateHeatBarStatus();

    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID() {
        // Fixed identifier handed back to the IPentSurface host.
        return 2;
    }

    @Override
    public void notifyUpdate(final Message message) {
        // Only these three codes trigger a refresh; every other code is ignored.
        switch (message.arg1) {
            case 12500:
            case 12527:
            case 12533:
                // Config reads run off the UI thread, and the label helpers post their view
                // changes with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateTempLabelText();
                        updateMainTempText();
                        updateCircuitBarStatus(false);
                        updateHeatBarStatus();
                        // While the user drags the dial, onStartTrackingTouch has cleared this
                        // flag. Incoming data then moves neither the dial nor the set-point label
                        // under the finger.
                        if (roundBar.getAllowUpdateProgress()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       roundBar.updateProgress(getActualSetPoint() - MIN_TEMP);
                                                                   }
                                                               }
                            );
                            updateSetPointText();
                        }
                    }
                }
                ).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void cleanUp() {

    }

    private class CircleSeekBarListener implements RoundBar.OnRoundBarChangeListener {
        @Override
        public void onProgressChanged(final RoundBar seekBar, final int progress, boolean fromUser) {
            // During a drag only the local display follows. Nothing goes to the controller until
            // the touch ends.
            final int val = progress + MIN_TEMP;
            // Called on the UI thread, so the label follows each step in order.
            updateMainTempTextColor(textMainTempView, progress + MIN_TEMP);
            setSetPointValue(val);
        }

        @Override
        public void onStopTrackingTouch(RoundBar seekBar) {
            // The final progress is read after resetAllowChange and sent once per gesture. For
            // example, releasing at progress 60 sends 100 in the default range.
            seekBar.resetAllowChange();
            int current = seekBar.getProgress() + MIN_TEMP;
            Log.i("PPA", "UP =  " + current);
            sendSetPointToController(current);
            setSetPointValue(current);
            setMainTempTextColor(textMainTempView, current);
        }

        @Override
        public void onStartTrackingTouch(RoundBar seekBar) {
            // Keeps notifyUpdate from overwriting the dial position until this touch ends.
            seekBar.setAllowUpdateProgress(false);
        }
    }

    @Override
    public View getView() {
        // Returns the parent that setBaseView inflated into.
        return this.view;
    }

    @Override
    public int getOrientation() {
        return this.originalOrientation;
    }


    /**
     * Builds the button row once: one PentMaterialButton per circuit whose interface equals
     * selectCategory, tagged with its circuit ID. If the row already exists, it only refreshes
     * button states.
     */
    private void setCircuitBarButtons(Context context, int selectCategory) {

        if (upperBar != null) {
            updateCircuitBarStatus(true);
        } else {
            upperBar = (LinearLayout) view.findViewById(R.id.upperBarSpa);
            upperBar.setGravity(Gravity.CENTER_HORIZONTAL);
            PoolConfig2 poolConfig2 = PentSystem.get().getPoolConfig();
            // Assumes the config is loaded, since it is dereferenced without a null check.
            int circuitCount = poolConfig2.getM_CircuitCount();

            ArrayList<Integer> category = new ArrayList<>();

            for (int i = 0; i < circuitCount; i++) {
                PoolCircuit currentPoolCircuit = poolConfig2.getPoolCircuitAt(i);
                if (currentPoolCircuit.getM_Interface() == selectCategory) {
                    Integer circuitID = currentPoolCircuit.getM_CircuitID();
                    String circuitName = poolConfig2.getPoolCircuitAt(i).getM_Name();

                    final PentMaterialButton button = new PentMaterialButton(context);
                    button.setText(circuitName);
                    button.setTag(circuitID);
                    button.setDeselected();

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(4, 0, 0, 0);
                    upperBar.addView(button, lp);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag carries the circuit ID. The request inverts the state stored
                            // in the config: state 0 asks for 1, and any other state asks for 0.
                            int id = (Integer) view.getTag();
                            MSG_POOL_BUTTONPRESS onOffMsg = MSG_POOL_BUTTONPRESS.QUERY((short) 0);
                            int newstatus = 0;
                            int status = PentSystem.get().getPoolConfig().getCircuitByID(id).getM_State();
                            if (status == 0)
                                newstatus = 1;
                            else
                                newstatus = 0;
                            onOffMsg.setControllerIndex(0);
                            onOffMsg.setCircuitID(id);
                            onOffMsg.setOnOff(newstatus);
                            CommServer.get().sendMessage(onOffMsg);
                            // The button flips at once as local feedback. updateCircuitBarStatus
                            // later sets it from the state the config reports.
                            if (button.isSelected() == false) {
                                Log.i("BTN", "intent to select for " + button.getText());
                                button.setSelected1();
                            } else {
                                Log.i("BTN", "intent to deselect for " + button.getText());
                                button.setDeselected();
                            }
                        }
                    });
                }
            }
            // Initial button states are taken from the config right after all buttons are added.
            updateCircuitBarStatus(false);
        }

    }


    /**
     * Maps each button back to its circuit through the tag. A state above 0 shows it selected;
     * otherwise it is deselected. A button whose circuit is not found keeps its look. When the
     * flag is true, setAllowChange(true) is applied before the state.
     */
    private void updateCircuitBarStatus(boolean allowButtonUpdateWithoutDelay) {
        PoolConfig2 poolConfig2 = PentSystem.get().getPoolConfig();

        if (upperBar != null) {
            for (int i = 0; i < upperBar.getChildCount(); i++) {
                final PentMaterialButton button = (PentMaterialButton) upperBar.getChildAt(i);
                if (allowButtonUpdateWithoutDelay)
                    button.setAllowChange(true);
                PoolCircuit pc = poolConfig2.getCircuitByID((Integer) button.getTag());
                if (pc != null) {
                    int state = pc.getM_State();

                    if (state > 0)
                        button.updateSelected1();
                    else
                        button.updateDeselected();
                }
            }
        }
    }


    /**
     * Chooses the bar type from the general heat mode on the first call: 1 gives SpaHeatSolarBar,
     * 2 SpaHeatHPumpBar, 3 SpaHybridHeatBar, and any other value SpaHeatBar.
     */
    private void setHeatBar() {
        if (bottomBar != null) {
            updateHeatBarStatus();
        } else {
            bottomBar = (LinearLayout) view.findViewById(R.id.bottomBarSpa);
            bottomBar.setGravity(Gravity.CENTER_HORIZONTAL);

            PoolConfig2 poolConfig2 = PentSystem.get().getPoolConfig();
            switch (poolConfig2.getGeneralHeatMode()) {
                case 1:
                    heatBar = new SpaHeatSolarBar(context, bottomBar);
                    break;
                case 2:
                    heatBar = new SpaHeatHPumpBar(context, bottomBar);
                    break;

                case 3:
                    heatBar = new SpaHybridHeatBar(context, bottomBar);
                    break;

                default:
                    heatBar = new SpaHeatBar(context, bottomBar);
            }
            heatBar.setOnOffToggleListener(new PageSpa.PentHeatBarListener());
            // Temperature controls start hidden when the bar is in off mode. The starting state is
            // recorded so the toggle listener reacts only to changes.
            setTemperatureControl(!heatBar.isOffMode());
            heatBarPreviousOffState = heatBar.isOffMode();
        }

    }

    private void updateHeatBarStatus() {
        // bottomBar and heatBar are set together in setHeatBar, so this check also guarantees
        // heatBar is non-null.
        if (bottomBar != null) {
            heatBar.notifyUpdate(null);
        }
    }

    private void updateTempLabelText() {
        final TextView textView = (TextView) view.findViewById(R.id.labelTempSpa);

        final String text = getTempLabelText();
        ((Activity) context).runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   textView.setText(text);
                                               }
                                           }
        );
    }


    private void updateMainTempText() {
        // textMainTempView is first assigned here, so the button and dial handlers that pass it
        // depend on onActivate having run.
        textMainTempView = (TextView) view.findViewById(R.id.labelActualTempSpa);
        final String text = getTempLabelActualText();
        ((Activity) context).runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      textMainTempView.setText(text);
                                  }
                              }
        );
        // The colour goes through the suppression check, so it is skipped for two seconds after a
        // manual change.
        updateMainTempTextColor(textMainTempView, getActualSetPoint());
    }

    /**
     * Compares the current spa temperature with the given set point: above gives colorAccent,
     * below gives colorAccentSecondary, and equal gives colorPrimary. For example, actual 98 with
     * set point 102 gives colorAccentSecondary. Each call cancels any pending reset and opens a
     * new two-second window.
     */
    protected void setMainTempTextColor(TextView textMainTempView, int currSetPoint) {
        allowUpdates = false;
        int color;
        // suppress automatic color refreshes for a short while after a manual change; a pending
        // reset from an earlier change is dropped
        updateHandler.removeCallbacksAndMessages(null);
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                allowUpdates = true;
            }
        }, 2000);
        color = ContextCompat.getColor(context, R.color.colorPrimary);
        int actualTemp = getActualTemp();
        if (actualTemp > currSetPoint) {
            color = ContextCompat.getColor(context, R.color.colorAccent);
        } else if (actualTemp < currSetPoint) {
            color = ContextCompat.getColor(context, R.color.colorAccentSecondary);
        }
        Log.i("PPA", "setting color = " + color + " act = " + actualTemp + "  curr = " + currSetPoint);
        textMainTempView.setTextColor(color);
    }

    /**
     * Because an applied refresh calls setMainTempTextColor, it also restarts the two-second
     * window.
     */
    protected void updateMainTempTextColor(final TextView textMainTempView, final int currSetPoint) {
        ((Activity) context).runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (allowUpdates) {
                                          setMainTempTextColor(textMainTempView, currSetPoint);
                                      }
                                  }
                              }
        );
    }

    /**
     * Shows the set point stored in the config, whereas setSetPointValue shows a value chosen
     * locally. Both format through getTempLabelActualSetPoint.
     */
    private void updateSetPointText() {
        int val = getActualSetPoint();
        final String text = getTempLabelActualSetPoint(val);
        ((Activity) context).runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   textViewSetPoint.setText(text);
                                               }
                                           }
        );
    }


    /**
     * The text is built inside the posted runnable from val as captured at call time.
     */
    protected void setSetPointValue(final int val) {
        ((Activity) context).runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   final String text = getTempLabelActualSetPoint(val);
                                                   textViewSetPoint.setText(text);
                                               }
                                           }
        );
    }

    /**
     * Status stays -1 when the config or the spa circuit is missing. Only a state of exactly 0
     * adds the Last_ prefix, so a missing circuit shows the plain label.
     */
    protected String getTempLabelText() {
        String s;
        int status = -1;
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
        if (poolConfig != null) {
            PoolCircuit spaCircuit = poolConfig.getCircuitByID(DefinitionsHelper.SPA_INTERFACE_ID);
            if (spaCircuit != null) {
                status = spaCircuit.getM_State();
            }
        }
        if (status == 0) {
            String last = context.getString(R.string.Last_);
            s = last + " " + context.getResources().getString(R.string.spa_temperature);
        } else {
            s = context.getResources().getString(R.string.spa_temperature);
        }
        return s;
    }

    /**
     * For example, a reading of 98 becomes "98°". With no config, the double-dash string is shown.
     */
    protected String getTempLabelActualText() {
        String s;
        if (PentSystem.get().getPoolConfig() != null) {
            int val = getActualTemp();
            // 255 marks an unavailable temperature reading
            if (val != 255) {
                s = String.valueOf(val) + String.valueOf('\u00B0');
            } else {
                s = context.getString(R.string.doubleDash);
            }
        } else {
            s = context.getString(R.string.doubleDash);
        }
        return s;
    }

    /**
     * This getter and getActualSetPoint both assume a loaded config and dereference it without a
     * check.
     */
    protected int getActualTemp() {
        return PentSystem.get().getPoolConfig().getM_CurrentSpaTemp();
    }

    protected String getTempLabelActualSetPoint(int val) {
        // Appends a degree sign, so 102 becomes "102°".
        return String.valueOf(val) + String.valueOf('\u00B0');
    }

    protected int getActualSetPoint() {
        return PentSystem.get().getPoolConfig().getM_SpaSetPoint();
    }

    /**
     * true shows and enables the dial, both set-point labels and the plus/minus buttons. false
     * sets them GONE, which removes them from the layout, and disables the buttons and dial touch.
     */
    protected void setTemperatureControl(boolean state) {
        buttonHeatMinus = (ImageButton) view.findViewById(R.id.imageSpaHeatButtonMinus);
        buttonHeatPlus = (ImageButton) view.findViewById(R.id.imageSpaHeatButtonPlus);

        if (state) {
            Log.i("PPA", "2heatBar mode  = " + state);
            roundBar.resetAllowChange();
            roundBar.setIsTouchEnabled(true);
            roundBar.setVisibility(View.VISIBLE);
            TextView tempNum = (TextView) view.findViewById(R.id.labelActualSetPointSpa);
            tempNum.setVisibility(View.VISIBLE);
            TextView tempDeg = (TextView) view.findViewById(R.id.labelSetPointSpa);
            tempDeg.setVisibility(View.VISIBLE);
            buttonHeatMinus.setVisibility(View.VISIBLE);
            buttonHeatMinus.setEnabled(true);
            buttonHeatPlus.setVisibility(View.VISIBLE);
            buttonHeatPlus.setEnabled(true);
        } else {
            Log.i("PPA", "1heatBar mode  = " + state);
            roundBar.resetAllowChange();
            roundBar.setIsTouchEnabled(false);
            roundBar.setVisibility(View.GONE);
            TextView tempNum = (TextView) view.findViewById(R.id.labelActualSetPointSpa);
            tempNum.setVisibility(View.GONE);
            TextView tempDeg = (TextView) view.findViewById(R.id.labelSetPointSpa);
            tempDeg.setVisibility(View.GONE);
            buttonHeatMinus.setVisibility(View.GONE);
            buttonHeatMinus.setEnabled(false);
            buttonHeatPlus.setVisibility(View.GONE);
            buttonHeatPlus.setEnabled(false);
        }
    }

    /**
     * Mode 0 means the bar is off. Controls change only when the off state differs from the last
     * one seen. For example, with the previous state on, mode 0 hides them, and a second mode 0
     * does nothing.
     */
    public class PentHeatBarListener implements IHeatBarOffToggleListener {
        @Override
        public void onOffToggle(IPentHeatBar bar, int mode) {
            Log.i("PPA", "heatBar mode  = " + mode);
            boolean heatBarOffMode = mode == 0;
            if (heatBarPreviousOffState != heatBarOffMode) {
                heatBarPreviousOffState = heatBarOffMode;
                if (heatBarPreviousOffState)
                    setTemperatureControl(false);
                else
                    setTemperatureControl(true);
            }
        }
    }
}
