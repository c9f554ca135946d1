/*
 * Adds a second dial, label and pair of +/- buttons for the cool set point to the pool page, using
 * a layout that holds both the heat and cool controls. Dial progress runs opposite to temperature:
 * the set point is MAX_TEMP minus progress. onActivate wires the dial and buttons, then loads the
 * label and dial from the shared pool config. notifyUpdate reloads them on three message codes
 * unless a finger is on the dial. User changes are sent to the controller as a cool set point
 * message, and the label follows the dial locally.
 */
package com.app.pentair.Pages.Pool;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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

/*
*   Add Cool temperature controls
*
* */
public class PagePoolExtended extends PagePool {

    private RoundBar roundBarCool;
    /**
     * Assigned by updateSetPointTextCool or setTemperatureControl, so setSetPointValueCool needs
     * one of those to have run first.
     */
    private TextView textViewSetPointCool;
    private ImageButton buttonCoolMinus;
    private ImageButton buttonCoolPlus;


    /**
     * Turns dial movement into cool set point values; if MIN_TEMP were 40 and MAX_TEMP 104, the
     * dial max would be 64 and progress 24 would mean a set point of 104 - 24 = 80.
     */
    private class CircleSeekBarListener implements RoundBar.OnRoundBarChangeListener {

        // Notification that the progress level has changed.
        // Clients can use the fromUser parameter to distinguish user-initiated changes from those that occurred programmatically.
        public void onProgressChanged(RoundBar seekBar, int progress, boolean fromUser) {

            int val = MAX_TEMP - progress;

            // While dragging, only the local text is refreshed; nothing goes to the controller
            // until the touch ends.
            updateMainTempTextColor(textMainTempView, val);


            setSetPointValueCool(val);
        }

        // Notification that the user has started a touch gesture.
        public void onStartTrackingTouch(RoundBar seekBar) {

            // Do not allow update from controller while the finger is still on the dial
            seekBar.setAllowUpdateProgress(false);
        }

        /**
         * Sends once per gesture: the final progress is converted and sent only here, after the
         * hold on controller updates is lifted.
         */
        public void onStopTrackingTouch(RoundBar seekBar) {


            // Switch back to allows update of progress
            seekBar.resetAllowChange();

            int val = MAX_TEMP - seekBar.getProgress();

            sendCoolSetPointToController(val);

            setSetPointValueCool(val);

            setMainTempTextColor(textMainTempView, val);

        }

    }

    public PagePoolExtended(Context context, ViewGroup parent) {
        super(context, parent);
    }

    /**
     * Replaces the base layout with one that also holds the cool controls; every cool view lookup
     * through mainView depends on these ids being in it.
     */
    @Override
    protected void setBaseView()
    {
        layoutInflater = LayoutInflater.from(context);
        mainView = layoutInflater.inflate(R.layout.page_work_pool_extended, parent);
    }

    protected void setRoundControlListener() {
        super.setRoundControlListener();

        roundBarCool = (RoundBar) mainView.findViewById(R.id.roundControlCool);
        roundBarCool.setMax(MAX_TEMP - MIN_TEMP);

        roundBarCool.setOnRoundBarChangeListener(new CircleSeekBarListener());
        roundBarCool.setCircleColor(ContextCompat.getColor(context, R.color.colorAccent));
        roundBarCool.setCircleProgressColor(ContextCompat.getColor(context, R.color.colorAccentSecondary));

    }

    /**
     * Dial callbacks call this, so the label write is posted to the UI thread; context must be an
     * Activity or the cast fails.
     */
    protected void setSetPointValueCool(final int val) {


        // To be safe -- make sure we run on UI thread
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

        final String text = getTempLabelActualSetPoint(val);


        textViewSetPointCool.setText(text);

            }
        });

    }


    // Buttons (+ and -) on the side of the dial
    private void setCoolPlusMinusListeners() {

        buttonCoolMinus = (ImageButton) mainView.findViewById(R.id.imageCoolButtonMinus);
        buttonCoolPlus = (ImageButton) mainView.findViewById(R.id.imageCoolButtonPlus);

        buttonCoolMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Raises the dial progress, which lowers the set point
                int current = roundBarCool.getProgress();
                current ++;
                // Clamps at the dial maximum, which is a set point of MIN_TEMP; a press at the
                // limit still resends that value.
                if(current > roundBarCool.getMax())
                {
                    current = roundBarCool.getMax();
                }

                roundBarCool.setProgress(current);

                // Converts the counter clock to actual set point value
                sendCoolSetPointToController(MAX_TEMP - current);

            }
        });

        buttonCoolPlus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Lowers the dial progress, which raises the set point
                int current = roundBarCool.getProgress();
                current --;
                // Clamps at zero, which is a set point of MAX_TEMP; the message is still sent.
                if(current < 0)
                {
                    current = 0;
                }


                roundBarCool.setProgress(current);

                // Converts the counter clock to actual set point value
                sendCoolSetPointToController(MAX_TEMP - current);

            }
        });

    }


    /**
     * Uses controller index 0 and body type 0, the same body type the pool heat bars report.
     */
    private void sendCoolSetPointToController(int newSetPoint) {

        // Sets the actual cool set point value to the controller
        MSG_POOL_SETCOOLSP msg = MSG_POOL_SETCOOLSP.QUERY((short)0);

        msg.setControllerIndex(0);
        msg.setBodyType(0);
        msg.setNewTemp(newSetPoint);

        CommServer.get().sendMessage(msg);
    }



    /**
     * Order matters: the dial and buttons are wired first, and updateSetPointTextCool assigns
     * textViewSetPointCool before the dial position is set at the end.
     */
    @Override
    public void onActivate() {

        super.onActivate();

        setRoundControlListener();

        setPlusMinusListener();

        setCoolPlusMinusListeners();

        // The cool label and dial start from the config, as the heat set point does.
        updateSetPointTextCool();
        // The expression reduces to MAX_TEMP - setPoint, the inverse of MAX_TEMP - progress; with
        // MAX_TEMP 104, set point 80 gives progress 24.
        roundBarCool.setProgress(MAX_TEMP - MIN_TEMP - (getActualSetPointCool() - MIN_TEMP));
    }



    @Override
    public void notifyUpdate(Message msg) {

        super.notifyUpdate(msg);


        // Any of these three codes reloads the cool label and dial from the pool config; other
        // codes get only the base handling.
        switch (msg.arg1) {

            case 12500:
            case 12527:
            case 12533:

                // False while a finger is on the dial, so a controller update cannot move the dial
                // mid-drag; such an update is skipped, not queued.
                if (roundBarCool.getAllowUpdateProgress()) {
                    updateSetPointTextCool();

                    roundBarCool.setProgress(MAX_TEMP - MIN_TEMP - (getActualSetPointCool() - MIN_TEMP));
                }
                break;
        }
    }

    private void updateSetPointTextCool() {

        int val = getActualSetPointCool();

        final String text = getTempLabelActualSetPoint(val);


        textViewSetPointCool = (TextView) mainView.findViewById (R.id.labelActualSetPointCool);
        textViewSetPointCool.setText(text);
    }

    protected int getActualSetPointCool() {

        return PentSystem.get().getPoolConfig().getM_PoolCoolSetPoint();
    }

    /**
     * Shows and enables the cool controls when state is true and hides them otherwise. Cool views
     * use GONE and free their space, while the HEAT and COOL captions are found in parent, may be
     * absent and use INVISIBLE to keep their space.
     */
    @Override
    protected void setTemperatureControl(boolean state)
    {


        super.setTemperatureControl(state);

        // The labels and buttons are resolved again here, so this method does not rely on earlier
        // lookups; roundBarCool, though, must already be set by setRoundControlListener.
        textViewSetPointHeat = (TextView) mainView.findViewById(R.id.labelActualSetPoint);
        textViewSetPointCool = (TextView) mainView.findViewById(R.id.labelActualSetPointCool);
        buttonCoolMinus = (ImageButton) mainView.findViewById(R.id.imageCoolButtonMinus);
        buttonCoolPlus = (ImageButton) mainView.findViewById(R.id.imageCoolButtonPlus);

        if (state) {
            // Clears any hold left by onStartTrackingTouch in both branches, so notifyUpdate
            // accepts controller updates again.
            roundBarCool.resetAllowChange();
            roundBarCool.setIsTouchEnabled(true);
            roundBarCool.setVisibility(View.VISIBLE);

            textViewSetPointCool.setVisibility(View.VISIBLE);

            TextView textView = (TextView) mainView.findViewById (R.id.labelActualSetPointCool);
            textView.setVisibility(View.VISIBLE);

            TextView labelSetPoint = (TextView) mainView.findViewById (R.id.labelSetPointCool);
            labelSetPoint.setVisibility(View.VISIBLE);

            buttonCoolMinus.setVisibility(View.VISIBLE);
            buttonCoolMinus.setEnabled(true);

            buttonCoolPlus.setVisibility(View.VISIBLE);
            buttonCoolPlus.setEnabled(true);

            TextView textViewHEAT = (TextView)parent.findViewById(R.id.labelHEAT);
            if(textViewHEAT != null)
            {
                textViewHEAT.setVisibility(View.VISIBLE);
            }

            TextView textViewCOOL = (TextView)parent.findViewById(R.id.labelCOOL);
            if(textViewCOOL != null)
            {
                textViewCOOL.setVisibility(View.VISIBLE);
            }

        } else {
            roundBarCool.resetAllowChange();
            roundBarCool.setIsTouchEnabled(false);
            roundBarCool.setVisibility(View.GONE);

            textViewSetPointCool.setVisibility(View.GONE);

            TextView textView = (TextView) mainView.findViewById (R.id.labelActualSetPointCool);
            textView.setVisibility(View.GONE);

            TextView labelSetPoint = (TextView) mainView.findViewById (R.id.labelSetPointCool);
            labelSetPoint.setVisibility(View.GONE);

            buttonCoolMinus.setVisibility(View.GONE);
            buttonCoolMinus.setEnabled(false);

            buttonCoolPlus.setVisibility(View.GONE);
            buttonCoolPlus.setEnabled(false);

            TextView textViewHEAT = (TextView)parent.findViewById(R.id.labelHEAT);
            if(textViewHEAT != null)
            {
                textViewHEAT.setVisibility(View.INVISIBLE);
            }

            TextView textViewCOOL = (TextView)parent.findViewById(R.id.labelCOOL);
            if(textViewCOOL != null)
            {
                textViewCOOL.setVisibility(View.INVISIBLE);
            }
        }

    }

}
