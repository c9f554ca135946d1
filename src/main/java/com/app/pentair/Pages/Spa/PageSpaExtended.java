/*
 * Adds a second, cooling set point control to the spa page built by PageSpa: a RoundBar dial, a
 * label and plus/minus buttons. The dial runs inverted, with progress equal to MAX_TEMP minus the
 * set point, so a set point two below MAX_TEMP shows as progress 2. Releasing the dial or tapping
 * a button sends the new set point to the controller through CommServer. Incoming updates read the
 * stored spa cool point back from PentSystem's pool config and move the dial, except while the
 * user is dragging it.
 */
package com.app.pentair.Pages.Spa;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.pentair.Controls.RoundBar;
import com.app.pentair.R;
import com.app.pentair.System.PentSystem;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETCOOLSP;

public class PageSpaExtended extends PageSpa {
    private TextView textViewSetPointCool;
    private ImageButton buttonCoolMinus, buttonCoolPlus;
    private RoundBar roundBarCool;

    public PageSpaExtended(Context context, ViewGroup parent) {
        super(context, parent);

        // By the time the super constructor returns, view must already hold the inflated spa
        // layout, since these lookups and the button listeners set next depend on it.
        this.textViewSetPointCool = (TextView)view.findViewById(R.id.labelSpaActualSetPointCool);
        this.buttonCoolMinus = (ImageButton) view.findViewById(R.id.imageSpaCoolButtonMinus);
        this.buttonCoolPlus = (ImageButton) view.findViewById(R.id.imageSpaCoolButtonPlus);

        setCoolPlusMinusListeners();

    }

    @Override
    protected void setBaseView(){
        layoutInflater = LayoutInflater.from(context);
        // With a non-null parent, inflate attaches the layout to parent and returns parent itself,
        // so later findViewById calls search the whole parent.
        view = layoutInflater.inflate(R.layout.page_work_spa_extended, parent);
    }

    @Override
    protected void setRoundControlListener(){
        super.setRoundControlListener();

        this.roundBarCool = (RoundBar)view.findViewById(R.id.circularSpaControlCool);
        // The dial spans MAX_TEMP-MIN_TEMP steps: step 0 stands for MAX_TEMP and the last step
        // stands for MIN_TEMP.
        this.roundBarCool.setMax(MAX_TEMP-MIN_TEMP);
        this.roundBarCool.setOnRoundBarChangeListener(new CircleSeekBarListener());
        this.roundBarCool.setCircleColor(ContextCompat.getColor(context, R.color.colorAccent));
        this.roundBarCool.setCircleProgressColor(ContextCompat.getColor(context, R.color.colorAccentSecondary));
    }

    /**
     * Posts the label change to the UI thread, so it may be called from any thread; context must
     * be an Activity or the cast fails.
     */
    protected void setSetPointValueCool(final int val){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = getTempLabelActualSetPoint(val);
                textViewSetPointCool.setText(text);
            }
        });
    }

    private void setCoolPlusMinusListeners(){
        // Minus raises progress because the dial is inverted: progress 2 becomes 3, so the set
        // point drops from MAX_TEMP-2 to MAX_TEMP-3, and clamping at getMax stops it at MIN_TEMP.
        buttonCoolMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int current = roundBarCool.getProgress();
                current++;

                if (current> roundBarCool.getMax()) current = roundBarCool.getMax();
                roundBarCool.setProgress(current);

                sendCoolSetPointToController(MAX_TEMP - current);
            }
        });

        // Plus lowers progress, clamped at 0, so the set point sent never rises above MAX_TEMP.
        buttonCoolPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int current = roundBarCool.getProgress();
                current--;

                if (current<0) current=0;
                roundBarCool.setProgress(current);

                sendCoolSetPointToController(MAX_TEMP - current);
            }
        });
    }

    private void sendCoolSetPointToController(int newSetPoint) {
        // Each call builds a fresh message for controller 0 and hands it to the shared CommServer;
        // nothing here waits for a reply.
        MSG_POOL_SETCOOLSP msg = MSG_POOL_SETCOOLSP.QUERY((short) 0);
        msg.setControllerIndex(0);
        msg.setBodyType(1); // SPA
        msg.setNewTemp(newSetPoint);
        CommServer.get().sendMessage(msg);
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // MAX_TEMP - MIN_TEMP - (sp - MIN_TEMP) reduces to MAX_TEMP - sp, the same inverse mapping
        // the listeners use.
        roundBarCool.setProgress(MAX_TEMP - MIN_TEMP - (getActualSetPointCool() - MIN_TEMP));

    }

    @Override
    public void notifyUpdate(Message msg){
        super.notifyUpdate(msg);

        // Only the three listed message codes touch the cool dial; everything else is left to
        // PageSpa.
        switch (msg.arg1) {
            case 12500:
            case 12527:
            case 12533:
            {
                // onStartTrackingTouch clears this flag for the length of a drag, so controller
                // updates then skip both label and dial instead of pulling the thumb away from the
                // finger.
                if (roundBarCool.getAllowUpdateProgress()) {
                    updateSetPointTextCool();
                    roundBarCool.setProgress(MAX_TEMP - MIN_TEMP - (getActualSetPointCool() - MIN_TEMP));
                }
                break;
            }
        }
    }

    private void updateSetPointTextCool() {
        // Sets the text directly, unlike setSetPointValueCool, so it must run on the UI thread.
        int val = getActualSetPointCool();
        String text = getTempLabelActualSetPoint(val);
        this.textViewSetPointCool.setText(text);
    }

    protected int getActualSetPointCool(){
        return PentSystem.get().getPoolConfig().getM_SpaCoolPoint();
    }


    @Override
    protected void setTemperatureControl(boolean state){
        super.setTemperatureControl(state);

        // Hiding uses GONE so the cool controls take no space, and touch and buttons are disabled
        // so no set point can be sent while they are hidden.
        if (state){
            Log.i("PPA", "2 anim UP  = " + state);
            this.roundBarCool.resetAllowChange();
            this.roundBarCool.setIsTouchEnabled(true);

            this.roundBarCool.setVisibility(View.VISIBLE);
            this.textViewSetPointCool.setVisibility(View.VISIBLE);

            TextView labelSetPoint = (TextView)view.findViewById(R.id.labelSpaSetPointCool);
            labelSetPoint.setVisibility(View.VISIBLE);

            this.buttonCoolMinus.setVisibility(View.VISIBLE);
            this.buttonCoolMinus.setEnabled(true);
            this.buttonCoolPlus.setVisibility(View.VISIBLE);
            this.buttonCoolPlus.setEnabled(true);
        }
        else {
            Log.i("PPA", "1 anim DOWN  = " + state);

            this.roundBarCool.resetAllowChange();
            this.roundBarCool.setIsTouchEnabled(false);

            this.roundBarCool.setVisibility(View.GONE);
            this.textViewSetPointCool.setVisibility(View.GONE);

            TextView labelSetPoint = (TextView)view.findViewById(R.id.labelSpaSetPointCool);
            labelSetPoint.setVisibility(View.GONE);

            this.buttonCoolMinus.setVisibility(View.GONE);
            this.buttonCoolMinus.setEnabled(false);
            this.buttonCoolPlus.setVisibility(View.GONE);
            this.buttonCoolPlus.setEnabled(false);
        }
    }



    /**
     * During a drag only the label and the main temperature colour change; the controller receives
     * a value once, when the finger lifts.
     */
    private class CircleSeekBarListener implements RoundBar.OnRoundBarChangeListener {

        @Override
        public void onProgressChanged(RoundBar roundBar, int progress, boolean fromUser) {

            // fromUser is not checked, so every reported change updates the label, however it was
            // caused.
            int val = MAX_TEMP - progress;

            updateMainTempTextColor(textMainTempView, val);
            setSetPointValueCool(val);
        }

        @Override
        public void onStopTrackingTouch(RoundBar seekBar) {
            // onStartTrackingTouch blocked progress updates for the drag; resetAllowChange is
            // called here before the final value is read and sent.
            seekBar.resetAllowChange();

            int current = MAX_TEMP - seekBar.getProgress();
            Log.i("PPA", "UP =  " + current);
            sendCoolSetPointToController(current);

            setSetPointValueCool(current);
            setMainTempTextColor(textMainTempView, current);
        }

        @Override
        public void onStartTrackingTouch(RoundBar seekBar) {
            seekBar.setAllowUpdateProgress(false);

        }
    }


}
