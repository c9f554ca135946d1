/*
 * Shows a read-only summary of the pool system, read from the PoolConfig2 held by PentSystem: air,
 * pool and spa temperatures, heating setpoints, heat modes and statuses, pH/ORP, spa side remotes
 * and freeze mode. The constructor picks one of two layouts, depending on whether the equipment
 * includes heat-pump cooling, and looks up each value TextView. updateControls rereads the config
 * on activation and on every notifyUpdate, whatever the message. Most rows keep the last shown
 * value in a prev_ field, so their TextView is rewritten only when that value changes. Two helpers
 * turn the numeric pool and spa heat modes into localized strings.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.Pages.Light.PageLight;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;

import java.util.Locale;

public class PageSummaryMain extends RelativeLayout   implements IPentSurface, PageLight.IPageAdapterView {

    /**
     * Orientation of the activity at construction time; getOrientation reports this value, not the
     * current one.
     */
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * These start at 0 and false. A first reading of 0 (or false for side remotes) matches the
     * cache and never reaches setText, so the layout's own text stays until the value changes: the
     * heater and side remote rows start with the texts for 0 and false.
     */
    private int prev_pool_temp;
    private int prev_spa_temp;
    private int prev_pool_setpoint;
    private int prev_spa_setpoint;
    private int prev_pool_cool_setpoint;
    private String prev_pool_heatmode = "";
    private String prev_spa_heatmode = "";
    /**
     * Empty at start, so the first pH/ORP text always differs from it and is written.
     */
    private String prev_ph_orp = "";
    /**
     * Starts at 127 rather than 0, so a first freeze-mode reading of 0 differs from the cache and
     * writes the no text; only a first reading of 127 is skipped.
     */
    private byte prev_freeze_mode = 127;
    private int prev_pool_heatstatus;
    private int prev_spa_heatstatus;
    private boolean prev_spa_sideremote;
    private int prev_air_temp;

    private ViewGroup parent;
    private Context context;

    private RelativeLayout pageLayout;

    private TextView pool_temp;
    private TextView spa_temp;
    private TextView pool_setpoint;
    private TextView spa_setpoint;
    private TextView pool_cool_setpoint;
    private TextView pool_heatmode;
    private TextView spa_heatmode;
    private TextView freeze_mode;
    private TextView pool_heatstatus;
    private TextView spa_heatstatus;
    private TextView air_temp;
    private TextView ph_orp;
    private TextView spa_sideremote;


    public PageSummaryMain(Context ctx, ViewGroup prt) {
        super(ctx);
        this.context = ctx;
        this.parent = prt;
        // The context must be an Activity, or this cast throws ClassCastException.
        originalOrientation = ((Activity)ctx).getResources().getConfiguration().orientation;
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        // Used without a null check, unlike in updateControls, so the pool config must already be
        // loaded when the page is constructed.
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();

        // A positive value for the heat-pump-cool equipment flag selects the extended layout; zero
        // or negative selects the plain one.
        int hasCoolMode = poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_HEATPUMPHASCOOL);
        if (hasCoolMode>0) {
            pageLayout = (RelativeLayout) layoutInflater.inflate(R.layout.page_work_summary_main_extended, this, true);
        }
        else {
            pageLayout = (RelativeLayout) layoutInflater.inflate(R.layout.page_work_summary_main, this, true);
        }

        // Every view looked up here except pool_cool_setpoint is used later without a null check,
        // so both layouts must contain them.
        air_temp = pageLayout.findViewById(R.id.text_air_temperature_value);
        pool_temp = pageLayout.findViewById(R.id.text_pool_temperature_value);
        spa_temp = pageLayout.findViewById(R.id.text_spa_temperature_value);

        pool_setpoint = pageLayout.findViewById(R.id.text_pool_setpoint_value);
        spa_setpoint = pageLayout.findViewById(R.id.text_spa_setpoint_value);
        // findViewById returns null when the inflated layout has no view with this id;
        // updateControls checks for that before using this field.
        pool_cool_setpoint = pageLayout.findViewById(R.id.text_pool_cool_setpoint_value);

        pool_heatmode = pageLayout.findViewById(R.id.text_pool_heatmode_value);
        spa_heatmode = pageLayout.findViewById(R.id.text_spa_heatmode_value);

        pool_heatstatus = pageLayout.findViewById(R.id.text_pool_heatstatus_value);
        spa_heatstatus = pageLayout.findViewById(R.id.text_spa_heatstatus_value);

        ph_orp = pageLayout.findViewById(R.id.text_ph_orp_value);
        spa_sideremote = pageLayout.findViewById(R.id.text_spa_sideremote_value);
        freeze_mode = pageLayout.findViewById(R.id.text_freeze_mode_value);
    }

    @Override
    public void onActivate() {
             updateControls();
    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID() {
        return 24;
    }

    @Override
    public void notifyUpdate(Message m) {
        // Any message triggers a full refresh; its contents are not read.
        updateControls();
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
    public void setLParamsExternally(int width, int height) {
    }

    @Override
    public void setListener(Handler hnd) {
    }

    private void updateControls() {
        String tempStr;
        int tempVal;
        boolean tempSide;
        byte tempFreeze;

        Log.i("PPP", "PGSM onActivate!");
        PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
        // Without a config nothing is updated and every row keeps its current text.
        if (poolConfig!=null) {
            tempVal = poolConfig.getM_AirTemp();
            if (prev_air_temp != tempVal) {
                prev_air_temp = tempVal;
                // Appends the degree sign (U+00B0): an air temperature of 78 shows as 78°.
                air_temp.setText(String.valueOf(prev_air_temp + String.valueOf((char) 0x00B0)));
            }

            // when the pool/spa circuit is off, the shown temperature is marked as the last measured value
            PoolCircuit pc = poolConfig.getCircuitByID(DefinitionsHelper.POOL_INTERFACE_ID);
            // If no circuit has the pool interface ID, the pool temperature row keeps its current
            // text.
            if (pc!=null) {
                int poolState = pc.getM_State();
                tempStr = "";
                if (poolState==0) {
                    tempStr = context.getString(R.string.Last);
                }
                // Pool and spa temperatures are written on every call, not only on change, because
                // the text also depends on the circuit state; 82 with the pool circuit off shows
                // 82° followed by the Last string.
                tempVal = poolConfig.getM_CurrentPoolTemp();
                prev_pool_temp = tempVal;
                pool_temp.setText(String.valueOf(prev_pool_temp) + String.valueOf((char) 0x00B0) + tempStr);
            }

            pc = poolConfig.getCircuitByID(DefinitionsHelper.SPA_INTERFACE_ID);
            if (pc!=null) {
                int spaState = pc.getM_State();
                tempStr = "";
                if (spaState==0)
                    tempStr = context.getString(R.string.Last);

                tempVal = poolConfig.getM_CurrentSpaTemp();
                prev_spa_temp = tempVal;
                spa_temp.setText(String.valueOf(prev_spa_temp) + String.valueOf((char) 0x00B0) + tempStr);
            }

            tempVal = poolConfig.getM_PoolSetPoint();
            if (prev_pool_setpoint != tempVal) {
                prev_pool_setpoint = tempVal;
                // Locale.US keeps the digits ASCII whatever the device locale; a setpoint of 84
                // shows as 84°.
                pool_setpoint.setText(String.format(Locale.US , "%d%c", prev_pool_setpoint, (char) 0x00B0));
            }

            tempVal = poolConfig.getM_SpaSetPoint();
            if (prev_spa_setpoint != tempVal) {
                prev_spa_setpoint = tempVal;
                spa_setpoint.setText(String.format(Locale.US , "%d%c", prev_spa_setpoint, (char) 0x00B0));
            }

            if (pool_cool_setpoint!=null) {
                tempVal = poolConfig.getM_PoolCoolSetPoint();
                if (prev_pool_cool_setpoint != tempVal) {
                    prev_pool_cool_setpoint = tempVal;
                    pool_cool_setpoint.setText(String.format(Locale.US , "%d%c", prev_pool_cool_setpoint, (char) 0x00B0));
                }
            }

            // The heat-mode rows are recomputed and rewritten on every call, since their text
            // depends on two config values, the pool or spa heat mode and the general heat mode.
            prev_pool_heatmode = pool_heatmode.getText().toString();
            pool_heatmode.setText(getPoolHeatModeString(poolConfig));

            prev_spa_heatmode = spa_heatmode.getText().toString();
            spa_heatmode.setText(getSpaHeatModeString(poolConfig));

            tempVal = poolConfig.getM_PoolHeatStatus();
            if (prev_pool_heatstatus != tempVal) {
                prev_pool_heatstatus = tempVal;
                // Any non-zero status, not only 1, shows the enabled text; the same holds for the
                // spa row below.
                if (prev_pool_heatstatus == 0) {
                    pool_heatstatus.setText(context.getResources().getString(R.string.off));
                } else {
                    pool_heatstatus.setText(context.getResources().getString(R.string.enabled));
                }
            }

            tempVal = poolConfig.getM_SpaHeatStatus();
            if (prev_spa_heatstatus != tempVal) {
                prev_spa_heatstatus = tempVal;
                if (prev_spa_heatstatus == 0) {
                    spa_heatstatus.setText(context.getResources().getString(R.string.off));
                } else {
                    spa_heatstatus.setText(context.getResources().getString(R.string.enabled));
                }
            }

            float ph = poolConfig.getM_PH();
            int orp = poolConfig.getM_ORP();
            // pH is held in hundredths: ph 740 with orp 650 gives 7.40 / 650. If either value is
            // zero or negative, the row shows the not-available text. This format uses the
            // device's default locale, so the decimal separator may be a comma.
            if (ph > 0 && orp > 0) {
                tempStr = String.format("%.2f", (ph / 100f));
                tempStr = tempStr + " / " + String.valueOf(orp);
            } else {
                tempStr = context.getResources().getString(R.string.notAvailable);
            }
            if (!prev_ph_orp.equals(tempStr)) {
                prev_ph_orp = tempStr;
                ph_orp.setText(tempStr);
            }

            tempSide = poolConfig.getM_SpaSideRemotes();
            if (prev_spa_sideremote != tempSide) {
                prev_spa_sideremote = tempSide;
                if (prev_spa_sideremote != true) {
                    spa_sideremote.setText(context.getResources().getString(R.string.disabled));
                } else {
                    spa_sideremote.setText(context.getResources().getString(R.string.enabled));
                }
            }

            tempFreeze = poolConfig.getM_FreezeMode();
            if (prev_freeze_mode != tempFreeze) {
                prev_freeze_mode = tempFreeze;
                // 0 shows the no text; any other value shows the enabled text.
                if (prev_freeze_mode == 0) {
                    freeze_mode.setText(context.getResources().getString(R.string.no));
                } else {
                    freeze_mode.setText(context.getResources().getString(R.string.enabled));
                }
            }

        }
    }



    /**
     * Maps the pool heat mode: 0 is off and 3 is heater, while 1 and 2 depend on the general heat
     * mode. General mode 1 gives solar_only or solar_pref, and general mode 2 gives hpump or
     * hpump_pref; heat mode 2 picks the _pref string in each case. For example, heat mode 2 with
     * general mode 2 gives hpump_pref.
     */
    private String getPoolHeatModeString(PoolConfig2 poolConfig) {
        String result = "";
        // The unknown text is the default, kept when no case below matches, such as heat mode 1
        // with general mode 0, or heat mode 4.
        result = context.getResources().getString(R.string.unknown);
        switch (poolConfig.getM_PoolHeatMode()) {
            case 0:
                result = context.getResources().getString(R.string.off);
                break;
            case 1:
                switch (poolConfig.getGeneralHeatMode()) {
                    case 1:
                        result = context.getResources().getString(R.string.solar_only);
                        break;
                    case 2:
                        result = context.getResources().getString(R.string.hpump);
                        break;
                }
                break;
            case 2:
                switch (poolConfig.getGeneralHeatMode()) {
                    case 1:
                        result = context.getResources().getString(R.string.solar_pref);
                        break;
                    case 2:
                        result = context.getResources().getString(R.string.hpump_pref);
                        break;
                }
                break;
            case 3:
                result = context.getResources().getString(R.string.heater);
                break;
        }
        return result;
    }

    /**
     * Same mapping as getPoolHeatModeString, but read from the spa heat mode; both use the one
     * general heat mode, so spa mode 2 with general mode 1 gives solar_pref.
     */
    private String getSpaHeatModeString(PoolConfig2 poolConfig) {
        String result = "";
        result = context.getResources().getString(R.string.unknown);
        switch (poolConfig.getM_SpaHeatMode()) {
            case 0:
                result = context.getResources().getString(R.string.off);
                break;
            case 1:
                switch (poolConfig.getGeneralHeatMode()) {
                    case 1:
                        result = context.getResources().getString(R.string.solar_only);
                        break;
                    case 2:
                        result = context.getResources().getString(R.string.hpump);
                        break;
                }
                break;
            case 2:
                switch (poolConfig.getGeneralHeatMode()) {
                    case 1:
                        result = context.getResources().getString(R.string.solar_pref);
                        break;
                    case 2:
                        result = context.getResources().getString(R.string.hpump_pref);
                        break;
                }
                break;
            case 3:
                result = context.getResources().getString(R.string.heater);
                break;
        }
        return result;
    }
}
