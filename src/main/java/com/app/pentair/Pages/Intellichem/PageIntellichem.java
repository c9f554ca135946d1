/*
 * Shows water chemistry readings and lets the user step the pH and ORP setpoints, then sends them
 * to the controller. onActivate sends a get-chem-data query and redraws at once from the values
 * PentSystem holds at that point. notifyUpdate redraws again for arg1 12593 or 12505. update
 * derives pH, ORP, a water-balance band, salt and tank levels from the shared pool config and
 * rebinds the four +/- buttons. Each button press writes its setpoint back into the shared
 * chemistry info, so a later redraw keeps it, and calls updateController. updateController sends a
 * set-chem-data command that carries both setpoints plus the alkalinity, calcium, cyanuric and
 * salt values currently held.
 */
package com.app.pentair.Pages.Intellichem;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.PentSystem;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_GETCHEMDATA;
import com.app.pentair.messages.MSG_POOL_SETCHEMDATA;

public class PageIntellichem implements IPentSurface {

    private Context context;
    private View parent;
    private RelativeLayout pageLayout;
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private ImageButton buttonPHMinus;
    private ImageButton buttonPHPlus;
    private ImageButton buttonORPMinus;
    private ImageButton buttonORPPlus;
    /**
     * pH setpoint in hundredths of a unit, kept within 700..760 and shown as 7.0..7.6 with one
     * decimal.
     */
    private int tempPH_SP;
    /**
     * ORP setpoint, kept within 400..800 and shown as a whole number.
     */
    private int tempORP_SP;
    /**
     * updateController sets this false, and it returns to true 2 s after the last send.
     */
    private boolean allowUpdate = true;
    private Handler updateHandler = new Handler();

    /**
     * Both tank bars use 7 as their maximum, so a tank level of 3 fills three sevenths of its bar.
     */
    private final int PH_MAX = 7;
    private final int ORP_MAX = 7;

    public PageIntellichem(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.originalOrientation = (((Activity) context).getResources()
                .getConfiguration()).orientation;

        LayoutInflater.from(context);
        pageLayout = (RelativeLayout) (((Activity) context)
                .findViewById(R.id.intellichem_page));

        buttonPHMinus = (ImageButton) pageLayout.findViewById(R.id.buttonPHMinus);
        buttonPHPlus = (ImageButton) pageLayout.findViewById(R.id.buttonPHPlus);
        buttonORPMinus = (ImageButton) pageLayout.findViewById(R.id.buttonORPMinus);
        buttonORPPlus = (ImageButton) pageLayout.findViewById(R.id.buttonORPPlus);

    }

    @Override
    public void onActivate() {

    	// request values
        MSG_POOL_GETCHEMDATA msg = MSG_POOL_GETCHEMDATA.QUERY((short) 0);
        CommServer.get().sendMessage(msg);        
        
    	update();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public int getClassID() {
        return 6;
    }

    @Override
    public void notifyUpdate(Message msg) {

        // Both message codes lead to the same full redraw; any other arg1 is ignored.
        switch (msg.arg1) {
            case 12593:
            	update();
                break;
            case 12505:
                update();
                break;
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
        return this.originalOrientation;
    }

    /**
     * update the page with current chemistry info
     */
    private void update() {

        // pH is held in hundredths and shown with two decimals: 745 becomes "7.45".
        float phValue = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_PH() / 100.0f;

        TextView label_pHLevelVal = (TextView) pageLayout
                .findViewById(R.id.textViewPHValue);
        label_pHLevelVal.setText(String.format("%.2f", phValue));

        int orpValue = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_ORP();
        TextView label_ORPLevelVal = (TextView) pageLayout
                .findViewById(R.id.textViewORPValue);
        label_ORPLevelVal.setText(String.valueOf(orpValue));

        String sSaturation = null;
        String sSaturationDescription = null;
        float m_iSaturation = PentSystem.get().getPoolConfig().getM_Saturation();

        // Anything outside -99..99 shows notAvailable for both value and description.
        if (m_iSaturation > 99 || m_iSaturation < -99) {
            sSaturation = context.getString(R.string.notAvailable);
            sSaturationDescription = context.getString(R.string.notAvailable);
        } else {

            // The value is divided by 100 and printed with an explicit sign. Bands: above 50
            // Scaling, 11..50 Normal, below -50 Corrosive, -50..-11 Normal, and -10..10 Ideal. For
            // example, 35 gives "+0.35" Normal, -60 gives "-0.60" Corrosive, and exactly 10 or -10
            // falls through to Ideal.
            if (m_iSaturation > 50) {
                float level = +m_iSaturation / 100.0f;
                sSaturation = String.format("+%.2f", level);
                sSaturationDescription = context.getString(R.string.Scaling);
            } else if (m_iSaturation > 10) {
                float level = +m_iSaturation / 100.0f;
                sSaturation = String.format("+%.2f", level);
                sSaturationDescription = context.getString(R.string.Normal);
            } else if (m_iSaturation < -50) {
                float level = -m_iSaturation / 100.0f;
                sSaturation = String.format("-%.2f", level);
                sSaturationDescription = context.getString(R.string.Corrosive);
            } else if (m_iSaturation < -10) {
                float level = -m_iSaturation / 100.0f;
                sSaturation = String.format("-%.2f", level);
                sSaturationDescription = context.getString(R.string.Normal);
            } else if (m_iSaturation < 0) {
                float level = -m_iSaturation / 100.0f;
                sSaturation = String.format("-%.2f", level);
                sSaturationDescription = context.getString(R.string.Ideal);
            } else {
                float level = +m_iSaturation / 100.0f;
                sSaturation = String.format("+%.2f", level);
                sSaturationDescription = context.getString(R.string.Ideal);
            }
        }

        TextView labelWaterBalanceDescription = (TextView) pageLayout
                .findViewById(R.id.textViewBalanceDescriptionValue);
        labelWaterBalanceDescription.setText(sSaturationDescription);

        // set the water values
        TextView label_WaterBalanceVal = (TextView) pageLayout
                .findViewById(R.id.textViewWaterValue);
        label_WaterBalanceVal.setText(sSaturation);

        // set the salt values
        TextView label_SaltLevelVal = (TextView) pageLayout
                .findViewById(R.id.textViewSaltValue);
        // Logs whether circuit groups 3 and 8 are present, which are the inputs that choose the
        // salt text below.
        Log.i("CHLOR", "chem = " + PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 3)
                + " chlor = "
                + PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 8));

        // Group 3 without group 8 shows notAvailable. If group 8 is present, with or without group
        // 3, the salt ppm is shown. If neither is present, no branch runs and the label keeps its
        // earlier text.
        if (PentSystem.get().getPoolConfig().isCircuitGroupPresent(context,
                3)
                && !PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 8)) {
            label_SaltLevelVal.setText(context.getString(R.string.notAvailable));
        } else if (PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 3)
                && PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 8)) {
            label_SaltLevelVal.setText(String.valueOf(PentSystem.get().getPoolConfig()
                    .getChemUpdateInfo().getM_SaltPPM()));
        } else if (!PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 3)
                && PentSystem.get().getPoolConfig().isCircuitGroupPresent(
                context, 8)) {
            label_SaltLevelVal.setText(String.valueOf(PentSystem.get().getPoolConfig()
                    .getChemUpdateInfo().getM_SaltPPM()));
        }

        ProgressBar progressBarPH = (ProgressBar) this.pageLayout
                .findViewById(R.id.seekBarPH);
        TextView label_TankPH = (TextView) pageLayout
                .findViewById(R.id.textViewPHTankLabel);
        int phLevel = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_PHTankLevel();
        // The tank bars and their labels are made visible on every redraw, whatever the levels
        // are.
        progressBarPH.setVisibility(View.VISIBLE);
        progressBarPH.setMax(PH_MAX);
        progressBarPH.setProgress(phLevel);
        label_TankPH.setVisibility(View.VISIBLE);

        ProgressBar progressBarORP = (ProgressBar) this.pageLayout
                .findViewById(R.id.seekBarORP);
        TextView label_TankORP = (TextView) pageLayout
                .findViewById(R.id.textViewORPTankLabel);
        int orpLevel = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_ORPTankLevel();
        progressBarORP.setVisibility(View.VISIBLE);
        progressBarORP.setMax(ORP_MAX);
        progressBarORP.setProgress(orpLevel);
        label_TankORP.setVisibility(View.VISIBLE);

        // Clamping here also pulls an out-of-range stored setpoint into range before the buttons
        // step it. A stored 680 shows "7.0"; 730 shows "7.3".
        tempPH_SP = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_PH_SetPoint();
        tempPH_SP = tempPH_SP < 700 ? 700 : tempPH_SP;
        tempPH_SP = tempPH_SP > 760 ? 760 : tempPH_SP;
        final TextView textPHValue = (TextView) pageLayout.findViewById(R.id.textPHSetPointValue);
        String textPH = String.format("%.1f", tempPH_SP / 100.0);
        textPHValue.setText(textPH);

        // The listeners are replaced on each redraw and keep the TextView found here. They share
        // the tempPH_SP and tempORP_SP fields that this redraw has just reset.
        buttonPHMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each press moves the setpoint by 10 hundredths (0.1 pH) and stops at 700.
                // Writing it into the shared info means the next redraw reads back the new value
                // rather than the old one.
                tempPH_SP = tempPH_SP - 10;
                tempPH_SP = tempPH_SP >= 700 ? tempPH_SP : 700;
                PentSystem.get().getPoolConfig().getChemUpdateInfo().setM_PH_SetPoint((short) tempPH_SP);
                String textPH = String.format("%.1f", tempPH_SP / 100.0);
                textPHValue.setText(textPH);
                // Every press sends a command at once; presses are not batched.
                updateController();
            }
        });

        buttonPHPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tempPH_SP = tempPH_SP + 10;
                // The upper stop is 760, so pressing plus at 7.6 resends 760 unchanged.
                tempPH_SP = tempPH_SP <= 760 ? tempPH_SP : 760;
                PentSystem.get().getPoolConfig().getChemUpdateInfo().setM_PH_SetPoint((short) tempPH_SP);
                String textPH = String.format("%.1f", tempPH_SP / 100.0);
                textPHValue.setText(textPH);
                updateController();
            }
        });

        // The same clamp-then-step scheme as pH applies, with bounds 400..800 and steps of 10.
        tempORP_SP = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_ORP_SetPoint();
        tempORP_SP = tempORP_SP < 400 ? 400 : tempORP_SP;
        tempORP_SP = tempORP_SP > 800 ? 800 : tempORP_SP;
        final TextView textORPValue = (TextView) pageLayout.findViewById(R.id.textORPSetPointValue);
        textORPValue.setText(String.valueOf(tempORP_SP));

        buttonORPMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                tempORP_SP = tempORP_SP - 10;
                tempORP_SP = tempORP_SP >= 400 ? tempORP_SP : 400;
                PentSystem.get().getPoolConfig().getChemUpdateInfo().setM_ORP_SetPoint((short) tempORP_SP);
                String textORP = String.format("%d", tempORP_SP);
                textORPValue.setText(textORP);
                updateController();
            }
        });

        buttonORPPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tempORP_SP = tempORP_SP + 10;
                tempORP_SP = tempORP_SP <= 800 ? tempORP_SP : 800;
                PentSystem.get().getPoolConfig().getChemUpdateInfo().setM_ORP_SetPoint((short) tempORP_SP);
                String textORP = String.format("%d", tempORP_SP);
                textORPValue.setText(textORP);
                updateController();
            }
        });
    }

    /**
     * Sends the setpoints from the page's own fields, not from the shared info.
     */
    private void updateController() {
        allowUpdate = false;
        // Each send cancels the pending re-enable, so allowUpdate becomes true 2 s after the most
        // recent press.
        updateHandler.removeCallbacksAndMessages(null);
        updateHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                allowUpdate = true;

            }
        }, 2000);
        
        MSG_POOL_SETCHEMDATA cmd = MSG_POOL_SETCHEMDATA.QUERY((short) 0);
        int valuePH = tempPH_SP;
        cmd.setM_iPHSP(valuePH);

        int valueORP = tempORP_SP;
        cmd.setM_iORPSP(valueORP);

        // The four non-setpoint fields are copied from the shared chemistry info as currently
        // held, so the command always carries a full set of values.
        int valueAlkalinity = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_Alkalinity();
        cmd.setM_iAlkalinity(valueAlkalinity);

        int valueCalcium = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_Calcium();
        cmd.setM_iCalcium(valueCalcium);

        int valueCyanuric = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_Cyanuric();
        cmd.setM_iCyanuric(valueCyanuric);

        int valueSaltPPM = PentSystem.get().getPoolConfig().getChemUpdateInfo().getM_SaltPPM();
        cmd.setM_iSaltPPM(valueSaltPPM);

        Log.i("PPP", "*** sendign down PH_SP = " + valuePH + " ORP = " + valueORP);
        
        CommServer.get().sendMessage(cmd);
    }
}
