/*
 * Holds one controller's configuration and its latest live state. The constructor takes a
 * controller-configuration message, builds one PoolCircuit per reported circuit and marks the
 * device ready. Later status messages passed to update are stored whole and routed to circuits by
 * matching circuit ID. Configuration getters read the stored configuration message, while
 * live-status getters read the latest status message, so those have nothing real to return until
 * update has run. Colour, chemistry, chlorinator and history messages are copied into holder
 * objects made at construction, and UI circuit groups are rebuilt from the circuits' interface IDs
 * on each request.
 */
package com.app.pentair.System;

import android.content.Context;

import com.app.pentair.R;
import com.app.pentair.messages.MSG_POOL_CHEMDATACHANGED;
import com.app.pentair.messages.MSG_POOL_COLORUPDATE;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;
import com.app.pentair.messages.MSG_POOL_GETHISTORYDATA;
import com.app.pentair.messages.MSG_POOL_GETSCGCONFIG;
import com.app.pentair.messages.MSG_POOL_GETSTATUS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoolConfig2 {

    public static final int BODYTYPE_POOL = 0;
    public static final int BODYTYPE_SPA = 1;

    public static final int NO_VALUE = 255;

    //max number of bodies in pentair system
    public static final int MAX_BODIES = 2;

    //device status constants
    public static final int DEVICE_READY = 1;
    public static final int DEVICE_SYNC = 2;
    public static final int DEVICE_SERVICE = 3;

    //circuit command encodes
    public static final int CMD_TEMPUP = 1001;
    public static final int CMD_TEMPDOWN = 1002;
    public static final int CMD_HEAT_OFF = 1004;
    public static final int CMD_HEAT_SOLAR = 1005;
    public static final int CMD_HEAT_SOLARPREF = 1006;
    public static final int CMD_HEAT_HEATER = 1007;

    //heat button options
    public static final int HEAT_BUTTON_MODE_OFF = 0;
    public static final int HEAT_BUTTON_MODE_HEATER = 1;
    public static final int HEAT_BUTTON_MODE_HPUMP_PREF = 2;
    public static final int HEAT_BUTTON_MODE_HPUMP = 3;
    /**
     * The solar button modes reuse the values 2 and 3 of the heat-pump button modes, so one switch
     * over button modes can hold only one constant of each pair.
     */
    public static final int HEAT_BUTTON_MODE_SOLAR_ONLY = 2;
    public static final int HEAT_BUTTON_MODE_SOLAR_PREF = 3;
    //general heat options
    public static final int GENERAL_HEAT_MODE_HEAT = 0;
    public static final int GENERAL_HEAT_MODE_SOLAR = 1;
    public static final int GENERAL_HEAT_MODE_HPUMP = 2;
    public static final int GENERAL_HEAT_MODE_HYBRID = 3;
    //heat modes
    public static final int HEAT_MODE_OFF = 0;
    /**
     * Heat modes 1, 2 and 3 each appear under two names; the solar heater controller sends
     * HEAT_MODE_SOLAR (2) for solar preferred and HEAT_MODE_SOLARONLY (1) for solar only.
     */
    public static final int HEAT_MODE_HYBRID = 1;
    public static final int HEAT_MODE_SOLARONLY = 1;
    public static final int HEAT_MODE_GASONLY = 2;
    public static final int HEAT_MODE_HEATER = 3;
    public static final int HEAT_MODE_SOLAR = 2;
    public static final int HEAT_MODE_DUAL = 5;
    public static final int HEAT_MODE_HPUMP_ONLY = 3;

    /**
     * Created with 0 in init; this class never changes them afterwards.
     */
    public ValueTrackerInteger poolTempTracker;
    public ValueTrackerInteger spaTempTracker;


    /**
     * Created lazily by the first addBooleanValueTracker call; this class only stores
     * ValueTrackerBoolean instances in it, which getBooleanValueTracker relies on when it casts.
     */
    private Map<Integer, ValueTracker> booleanValueTrackers;

    /**
     * Copied from the configuration message in init, so it always equals getM_ControllerType.
     */
    private byte m_DeviceType;
    /**
     * Only init assigns this field, so within this class the device is always reported ready.
     */
    private byte m_DeviceStatus;
    private boolean m_DataOK;

    private MSG_POOL_GETCTLRCONFIG sourceMsg;
    /**
     * Null until the first update call, then replaced whole by each later status message.
     */
    private MSG_POOL_GETSTATUS updateMsg;

    private ColorUpdateInfo colorUpdateInfo;
    private ChemUpdateInfo chemUpdateInfo;
    private HistoryUpdateInfo historyUpdateInfo;

    /**
     * Sized from the configuration's circuit count; entries keep the configuration's order.
     */
    private PoolCircuit[] poolCircuitList;


    public PoolConfig2(int controllerIndex, MSG_POOL_GETCTLRCONFIG msg) {
        sourceMsg = msg;
        // sourceMsg must be assigned before init, because init reads the controller type and
        // circuit count from it.
        init();
    }

    private void init() {
        m_DeviceType = sourceMsg.getM_ControllerType();

        //init circuits
        poolCircuitList = new PoolCircuit[getM_CircuitCount()];
        for (int i = 0; i < getM_CircuitCount(); i++) {
            // Each circuit reads its own data from the configuration message by position i and
            // keeps a reference back to this config.
            poolCircuitList[i] = new PoolCircuit(this, sourceMsg, i);
        }

        m_DeviceStatus = DEVICE_READY;
        m_DataOK = true;

        poolTempTracker = new ValueTrackerInteger(0);
        spaTempTracker = new ValueTrackerInteger(0);

        colorUpdateInfo = new ColorUpdateInfo();
        chemUpdateInfo = new ChemUpdateInfo();
        historyUpdateInfo = new HistoryUpdateInfo();
    }

    /**
     * Each status entry goes to the first circuit with the same ID; entries with no matching
     * circuit are dropped, and circuits missing from the message keep their earlier state.
     */
    public void update(MSG_POOL_GETSTATUS msg) {
        // Stored before routing, so the status getters already return the new values while
        // circuits are being updated.
        updateMsg = msg;

        CircuitUpdateDataStructure structure;
        int id;
        for (int i = 0; i < msg.getCircuitArray().length; i++) {
            structure = msg.getCircuitArray()[i];
            id = structure.id;

            for (int j = 0; j < poolCircuitList.length; j++) {
                if (poolCircuitList[j].getM_CircuitID() == id) {
                    poolCircuitList[j].update(structure);
                    break;
                }
            }
        }
    }

    public int getM_ControllerID() {
        return sourceMsg.getM_ControllerID();
    }

    public byte[] getM_MinSetPoint() {
        return sourceMsg.getMinSetPoint();
    }

    public byte[] getM_MaxSetPoint() {
        return sourceMsg.getMaxSetPoint();
    }

    public byte getM_DegC() {
        return sourceMsg.getM_DegC();
    }

    public byte getM_ControllerType() {
        return sourceMsg.getM_ControllerType();
    }

    public byte getM_DeviceType() {
        return m_DeviceType;
    }

    public byte getM_HWType() {
        return sourceMsg.getM_HWType();
    }

    public byte getM_ControllerData() {
        return sourceMsg.getM_ControllerData();
    }

    /**
     * Returns the matching flag bits themselves, not 1 or 0. Example: raw flags 0xFFFF0021 are cut
     * to 0x0021, and asking for 0x20 returns 0x20, while asking for 0x40 returns 0.
     */
    public int getM_EquipPresent(int equipFlag) {
        int flags = sourceMsg.getM_EquipFlags();
        if ((flags & 0xFFFF0000) == 0xFFFF0000) // drop sign-extended high bits
            flags = flags & 0x0000FFFF;
        return flags & equipFlag;
    }

    public int getM_EquipFlags() {
        // Raw value without the 16-bit masking that getM_EquipPresent applies.
        return sourceMsg.getM_EquipFlags();
    }

    public String getM_GenCircuitName() {
        return sourceMsg.getM_genCircuitName();
    }

    public int getM_CircuitCount() {
        return sourceMsg.getM_CircuitCount();
    }

    public int getM_ColorCount() {
        return sourceMsg.getColorCount();
    }

    public PentLightColor[] getColorList() {
        return sourceMsg.getColorLightList();
    }

    public PentLightColor getColorAt(int index) {
        // An index outside the colour list throws ArrayIndexOutOfBoundsException.
        return sourceMsg.getColorLightList()[index];
    }

    public int getPumpCirCount() {
        return sourceMsg.getPumpCirCount();
    }

    public byte[] getPumpCirList() {
        return sourceMsg.getPumpCirList();
    }

    public byte getPumpCirAt(int index) {
        return sourceMsg.getPumpCirList()[index];
    }

    public int getM_InterfaceTabFlags() {
        return sourceMsg.getM_interfaceTabFlags();
    }

    public int getM_ShowAlarms() {
        return sourceMsg.getM_showAlarms();
    }

    public byte getM_DeviceStatus() {
        return m_DeviceStatus;
    }

    public boolean isM_DataOK() {
        return m_DataOK;
    }

    public boolean isDeviceReady() {
        return m_DeviceStatus == DEVICE_READY;
    }

    public boolean isDeviceSync() {
        return m_DeviceStatus == DEVICE_SYNC;
    }

    public boolean isDeviceServiceMode() {
        return m_DeviceStatus == DEVICE_SERVICE;
    }

    public byte getM_FreezeMode() {
        // Before the first status message this returns 0, and the other guarded status getters
        // return -1 or false.
        return updateMsg != null ? updateMsg.getM_FreezeMode() : 0;
    }

    public byte getM_Remotes() {
        // Not null-guarded, so calling this, the delay getters or getM_BodiesCount before update
        // throws NullPointerException.
        return updateMsg.getM_Remotes();
    }

    public byte getM_PoolDelay() {
        return updateMsg.getM_PoolDelay();
    }

    public byte getM_SpaDelay() {
        return updateMsg.getM_SpaDelay();
    }

    public byte getM_CleanerDelay() {
        return updateMsg.getM_CleanerDelay();
    }

    public int getM_AirTemp() {
        return updateMsg != null ? updateMsg.getM_AirTemp() : -1;
    }

    public int getM_BodiesCount() {
        return updateMsg.getM_BodiesCount();
    }

    public int getM_CurrentPoolTemp() {
        // Status arrays are indexed 0 for pool and 1 for spa, matching BODYTYPE_POOL and
        // BODYTYPE_SPA.
        return updateMsg != null ? updateMsg.getM_CurrentTemp()[0] : -1;
    }

    public int getM_CurrentSpaTemp() {
        return updateMsg != null ? updateMsg.getM_CurrentTemp()[1] : -1;
    }

    public int getM_PoolHeatStatus() {
        return updateMsg != null ? updateMsg.getM_HeatStatus()[0] : -1;
    }

    public int getM_SpaHeatStatus() {
        return updateMsg != null ? updateMsg.getM_HeatStatus()[1] : -1;
    }

    public int getM_PoolSetPoint() {
        return updateMsg != null ? updateMsg.getM_SetPoint()[0] : -1;
    }

    public int getM_SpaSetPoint() {
        return updateMsg != null ? updateMsg.getM_SetPoint()[1] : -1;
    }

    public int getM_PoolCoolSetPoint() {
        return updateMsg != null ? updateMsg.getM_CoolSetPoint()[0] : -1;
    }

    public int getM_SpaCoolPoint() {
        return updateMsg != null ? updateMsg.getM_CoolSetPoint()[1] : -1;
    }

    public int getM_PoolHeatMode() {
        return updateMsg != null ? updateMsg.getM_HeatMode()[0] : -1;
    }

    public int getM_SpaHeatMode() {
        return updateMsg == null ? -1 : updateMsg.getM_HeatMode()[1];
    }

    public int getM_PH() {
        return updateMsg == null ? -1 : updateMsg.getM_PH();
    }

    public int getM_ORP() {
        return updateMsg == null ? -1 : updateMsg.getM_ORP();
    }

    public int getM_Saturation() {
        return updateMsg == null ? -1 : updateMsg.getM_Saturation();
    }

    public int getM_SaltPPM() {
        return updateMsg == null ? -1 : updateMsg.getM_SaltPPM();
    }

    public int getM_PHTank() {
        return updateMsg == null ? -1 : updateMsg.getM_PHTank();
    }

    public int getM_ORPTank() {
        return updateMsg == null ? -1 : updateMsg.getM_ORPTank();
    }

    public int getM_Alarms() {
        return updateMsg == null ? -1 : updateMsg.getM_Alarms();
    }

    public boolean getM_SpaSideRemotes() {
        return updateMsg != null && updateMsg.getM_Remotes() > 0;
    }


    public PoolCircuit getPoolCircuitAt(int index) {
        return poolCircuitList[index];
    }

    /**
     * Returns the first circuit with the given interface ID, or null when none matches.
     */
    public PoolCircuit getCircuitByInterfaceID(int id) {
        PoolCircuit result = null;
        for (int i = 0; i < getM_CircuitCount(); i++) {
            if (getPoolCircuitAt(i).getM_Interface() == id) {
                result = getPoolCircuitAt(i);
                break;
            }
        }
        return result;
    }

    /**
     * Load all circuits that have same interface id
     */
    public void loadCircuitsByInterfaceID(ArrayList<PoolCircuit> circuitArrayList, int id) {
        for (int i = 0; i < getM_CircuitCount(); i++) {
            if (getPoolCircuitAt(i).getM_Interface() == id) {
                circuitArrayList.add(getPoolCircuitAt(i));
            }
        }
    }

    /**
     * Returns null when no circuit has this ID.
     */
    public PoolCircuit getCircuitByID(int id) {
        PoolCircuit result = null;
        for (int i = 0; i < getM_CircuitCount(); i++) {
            if (getPoolCircuitAt(i).getM_CircuitID() == id) {
                result = getPoolCircuitAt(i);
                break;
            }
        }
        return result;
    }

    /**
     * check if circuit group present by group id, return true if the group list contains a group with that id
     */
    public boolean isCircuitGroupPresent(Context context, int groupID) {
        boolean result = false;

        ArrayList<CircuitGroup> groupList = getCircuitGroupList(context);
        for (CircuitGroup cg : groupList) {
            if (cg.getGroupID() == groupID) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * generates circuit groups by group ID's
     */
    public ArrayList<CircuitGroup> getCircuitGroupList(Context context) {
        ArrayList<CircuitGroup> result = new ArrayList<>();
        //generating pool performance menu
        boolean isPoolGroupPresent = isPresent(DefinitionsHelper.POOLINT_POOL);
        boolean isSpaGroupPresent = isPresent(DefinitionsHelper.POOLINT_SPA);
        boolean isGeneralGroupPresent = isPresent(DefinitionsHelper.POOLINT_GENERAL);
        boolean isLightGroupPresent = true;

        // With both bodies present, one combined group with ID 0 holds the pool circuits followed
        // by the spa circuits.
        if (isPoolGroupPresent && isSpaGroupPresent) {

            CircuitGroup cgPool = getGroup(DefinitionsHelper.POOLINT_POOL);
            CircuitGroup cgSpa = getGroup(DefinitionsHelper.POOLINT_SPA);
            CircuitGroup cgPoolSpa = new CircuitGroup(context.getString(R.string.pool_spa_group));
            for (int i = 0; i < cgPool.getCount(); i++) {
                cgPoolSpa.addCircuit(cgPool.getAt(i));
            }
            for (int i = 0; i < cgSpa.getCount(); i++) {
                cgPoolSpa.addCircuit(cgSpa.getAt(i));
            }

            cgPoolSpa.setGroupID(0);
            result.add(cgPoolSpa);
        } else if (isPoolGroupPresent) {
            CircuitGroup cg = getGroup(DefinitionsHelper.POOLINT_POOL);
            cg.setName(context.getString(R.string.pool_group));
            cg.setGroupID(6); // pool
            result.add(cg);
        } else if (isSpaGroupPresent) {
            CircuitGroup cg = getGroup(DefinitionsHelper.POOLINT_SPA);
            cg.setName(context.getString(R.string.spa_group));
            cg.setGroupID(7); //spa
            result.add(cg);
        }

        if (isGeneralGroupPresent) {
            CircuitGroup cg = getGroup(DefinitionsHelper.POOLINT_GENERAL);
            cg.setName(context.getString(R.string.features_group));
            cg.setGroupID(1); // features
            result.add(cg);
        }

        // Always true, so an empty lights group with ID 2 is always added.
        if (isLightGroupPresent) {
            CircuitGroup cg = new CircuitGroup();
            cg.setName(context.getString(R.string.lights_group));
            cg.setGroupID(2); // lights
            result.add(cg);
        }

        // Chemistry and chlorinator tabs appear only when the equipment tab flag is set; each test
        // needs all bits of its constant.
        if ((getM_InterfaceTabFlags() & DefinitionsHelper.POOL_TAB_EQUIPMENT) == DefinitionsHelper.POOL_TAB_EQUIPMENT) {

            //adding chem tabs
            if ((getM_EquipFlags() & DefinitionsHelper.POOL_ICHEMPRESENT) == DefinitionsHelper.POOL_ICHEMPRESENT) {
                CircuitGroup cg = new CircuitGroup();
                cg.setName(context.getString(R.string.intellichem_group));
                cg.setGroupID(3);
                result.add(cg);
            }
            //chlor present
            if ((getM_EquipFlags() & DefinitionsHelper.POOL_CHLORPRESENT) == DefinitionsHelper.POOL_CHLORPRESENT) {
                CircuitGroup cg = new CircuitGroup();
                cg.setName(context.getString(R.string.chlorinator_group));
                cg.setGroupID(8);
                result.add(cg);
            }

        }

        return result;
    }

    /**
     * Same search as getCircuitByInterfaceID, reduced to whether a match exists.
     */
    private boolean isPresent(int testVal) {
        boolean result = false;
        for (int i = 0; i < getM_CircuitCount(); i++) {
            if (getPoolCircuitAt(i).getM_Interface() == testVal) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a new unnamed group on each call; the argument is compared against circuit interface
     * IDs.
     */
    public CircuitGroup getGroup(int groupID) {
        CircuitGroup cg = new CircuitGroup();

        for (int i = 0; i < getM_CircuitCount(); i++) {
            if (getPoolCircuitAt(i).getM_Interface() == groupID) {
                cg.addCircuit(getPoolCircuitAt(i));
            }
        }
        return cg;
    }


    /**
     * A later call with the same id replaces the earlier tracker.
     */
    public void addBooleanValueTracker(int id, boolean val) {
        if (booleanValueTrackers == null) {
            booleanValueTrackers = new HashMap<>();
        }
        ValueTrackerBoolean tracker = new ValueTrackerBoolean(val);
        tracker.setId(id);
        booleanValueTrackers.put(id, tracker);
    }


    public ValueTrackerBoolean getBooleanValueTracker(int id) {

        return booleanValueTrackers != null ? (ValueTrackerBoolean) booleanValueTrackers.get(id) : null;
    }


    public void updateColorInfo(MSG_POOL_COLORUPDATE colorUpdateMsg) {
        // The holder object is reused, so callers that kept the result of getColorUpdateInfo see
        // these new values.
        colorUpdateInfo.setMode(colorUpdateMsg.getMode());
        colorUpdateInfo.setProgress(colorUpdateMsg.getNow());
        colorUpdateInfo.setLimit(colorUpdateMsg.getTotal());
        colorUpdateInfo.setText(colorUpdateMsg.getText());
    }

    public ColorUpdateInfo getColorUpdateInfo() {
        return colorUpdateInfo;
    }

    /**
     * Chemistry and chlorinator updates share chemUpdateInfo; each sets only its own fields and
     * leaves the other's last values in place.
     */
    public void updateChemInfo(MSG_POOL_CHEMDATACHANGED chemMsg) {
        chemUpdateInfo.setChanged(chemMsg.isChanged());
        chemUpdateInfo.setM_Alkalinity(chemMsg.getM_Alkalinity());
        chemUpdateInfo.setM_Calcium(chemMsg.getM_Calcium());
        chemUpdateInfo.setM_Corrosive(chemMsg.getM_Corrosive());
        chemUpdateInfo.setM_Cyanuric(chemMsg.getM_Cyanuric());
        chemUpdateInfo.setM_ORP(chemMsg.getM_ORP());
        chemUpdateInfo.setM_ORPTankLevel(chemMsg.getM_ORPTankLevel());
        chemUpdateInfo.setM_PH(chemMsg.getM_PH());
        chemUpdateInfo.setM_PHTankLevel(chemMsg.getM_PHTankLevel());
        chemUpdateInfo.setM_SaltPPM(chemMsg.getM_SaltPPM());
        chemUpdateInfo.setM_Saturation(chemMsg.getM_Saturation());
        chemUpdateInfo.setM_Scaling(chemMsg.getM_Scaling());
        chemUpdateInfo.setM_Temperature(chemMsg.getM_Temperature());
        chemUpdateInfo.setM_PH_SetPoint(chemMsg.get_PH_SetPoint());
        chemUpdateInfo.setM_ORP_SetPoint(chemMsg.get_ORP_SetPoint());
    }

    public void updateChlorInfo(MSG_POOL_GETSCGCONFIG chlorMsg) {
        chemUpdateInfo.setM_chlFlags(chlorMsg.getFlags());
        chemUpdateInfo.setM_chlInstalled(chlorMsg.getInstalled());
        chemUpdateInfo.setM_chlLevel1(chlorMsg.getLevel1());
        chemUpdateInfo.setM_chlLevel2(chlorMsg.getLevel2());
        chemUpdateInfo.setM_chlSalt(chlorMsg.getSalt());
        chemUpdateInfo.setM_chlStatus(chlorMsg.getStatus());
        chemUpdateInfo.setM_chlSuperChlorTimer(chlorMsg.getSuperChlorTimer());
    }

    public ChemUpdateInfo getChemUpdateInfo() {
        return chemUpdateInfo;
    }

    public void updateHistoryInfo(MSG_POOL_GETHISTORYDATA histMsg) {
        historyUpdateInfo.update(histMsg);
    }

    public HistoryUpdateInfo getHistoryUpdateInfo() {
        return historyUpdateInfo;
    }

    /**
     * Hybrid wins over everything; otherwise a solar heat pump wins over plain solar. Example:
     * with both heat-pump and solar bits set and not all hybrid bits set, the result is
     * GENERAL_HEAT_MODE_HPUMP (2).
     */
    public int getGeneralHeatMode() {
        int result = GENERAL_HEAT_MODE_HEAT;
        // Hybrid counts only when every bit of POOL_HYBRIDPRESENT is set.
        if (getM_EquipPresent(DefinitionsHelper.POOL_HYBRIDPRESENT) == DefinitionsHelper.POOL_HYBRIDPRESENT) {
            result = GENERAL_HEAT_MODE_HYBRID;
        } else if (getM_EquipPresent(DefinitionsHelper.POOL_SOLARHEATPUMP) > 0 || getM_EquipPresent(DefinitionsHelper.POOL_SOLARPRESENT) > 0) {
            if (getM_EquipPresent(DefinitionsHelper.POOL_SOLARHEATPUMP) > 0) {
                result = GENERAL_HEAT_MODE_HPUMP;
            } else {
                result = GENERAL_HEAT_MODE_SOLAR;
            }

        }

        return result;
    }

    /**
     * True once any status message has arrived, after which the null-guarded getters return real
     * values.
     */
    public boolean isReady() {
        return updateMsg!=null;
    }
}
