package com.app.pentair.messages;

import com.app.pentair.System.CircuitUpdateDataStructure;

/**
 * Controller status: query id 12526 with an empty body; answer id 12527, and 12500 when the
 * controller pushes a change.
 * <pre>
 * answer body:
 *   int ok (1), byte freezeMode, byte remotes, byte poolDelay, byte spaDelay, byte cleanerDelay,
 *   int airTemp,
 *   int bodiesCount (always 2), then per body (0 pool, 1 spa): int currentTemp (255 = unknown),
 *       int heatStatus, int setPoint, int coolSetPoint, int heatMode;
 *   int circuitCount, then per circuit: int id, int state (0 off, >0 on / dimmer level),
 *       byte colorSet, byte colorPos, byte colorStagger, byte delay;
 *   int pH (hundredths), int ORP, int saturation (signed hundredths), int saltPPM, int pHTank,
 *   int ORPTank, int alarms
 * </pre>
 * The per-body arrays are indexed 0 = pool, 1 = spa. The arrays returned are the parsed ones,
 * shared by every caller; they are not to be changed.
 */
public class MSG_POOL_GETSTATUS extends HLMessage {

    private static final short QUERY_ID = 12526;

    private final byte freezeMode;
    private final byte remotes;
    private final byte poolDelay;
    private final byte spaDelay;
    private final byte cleanerDelay;
    private final int airTemp;
    private final int[] currentTemp;
    private final int[] heatStatus;
    private final int[] setPoint;
    private final int[] coolSetPoint;
    private final int[] heatMode;
    private final CircuitUpdateDataStructure[] circuits;
    private final int pH;
    private final int orp;
    private final int saturation;
    private final int saltPPM;
    private final int pHTank;
    private final int orpTank;
    private final int alarms;

    private MSG_POOL_GETSTATUS(short sender) {
        super(sender, QUERY_ID);
        freezeMode = 0;
        remotes = 0;
        poolDelay = 0;
        spaDelay = 0;
        cleanerDelay = 0;
        airTemp = 0;
        currentTemp = new int[0];
        heatStatus = new int[0];
        setPoint = new int[0];
        coolSetPoint = new int[0];
        heatMode = new int[0];
        circuits = new CircuitUpdateDataStructure[0];
        pH = 0;
        orp = 0;
        saturation = 0;
        saltPPM = 0;
        pHTank = 0;
        orpTank = 0;
        alarms = 0;
    }

    public MSG_POOL_GETSTATUS(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        r.getInt(); // ok
        freezeMode = r.getByte();
        remotes = r.getByte();
        poolDelay = r.getByte();
        spaDelay = r.getByte();
        cleanerDelay = r.getByte();
        airTemp = r.getInt();
        int bodies = r.getInt();
        currentTemp = new int[bodies];
        heatStatus = new int[bodies];
        setPoint = new int[bodies];
        coolSetPoint = new int[bodies];
        heatMode = new int[bodies];
        for (int i = 0; i < bodies; i++) {
            currentTemp[i] = r.getInt();
            heatStatus[i] = r.getInt();
            setPoint[i] = r.getInt();
            coolSetPoint[i] = r.getInt();
            heatMode[i] = r.getInt();
        }
        circuits = new CircuitUpdateDataStructure[r.getInt()];
        for (int i = 0; i < circuits.length; i++) {
            int id = r.getInt();
            int state = r.getInt();
            byte colorSet = r.getByte();
            byte colorPos = r.getByte();
            byte colorStagger = r.getByte();
            circuits[i] = new CircuitUpdateDataStructure(id, state, colorSet, colorPos,
                    colorStagger, r.getByte());
        }
        pH = r.getInt();
        orp = r.getInt();
        saturation = r.getInt();
        saltPPM = r.getInt();
        pHTank = r.getInt();
        orpTank = r.getInt();
        alarms = r.getInt();
    }

    public static MSG_POOL_GETSTATUS QUERY(short sender) {
        return new MSG_POOL_GETSTATUS(sender);
    }

    public byte getM_FreezeMode() {
        return freezeMode;
    }

    public byte getM_Remotes() {
        return remotes;
    }

    public byte getM_PoolDelay() {
        return poolDelay;
    }

    public byte getM_SpaDelay() {
        return spaDelay;
    }

    public byte getM_CleanerDelay() {
        return cleanerDelay;
    }

    public int getM_AirTemp() {
        return airTemp;
    }

    public int getM_BodiesCount() {
        return currentTemp.length;
    }

    public int[] getM_CurrentTemp() {
        return currentTemp;
    }

    public int[] getM_HeatStatus() {
        return heatStatus;
    }

    public int[] getM_SetPoint() {
        return setPoint;
    }

    public int[] getM_CoolSetPoint() {
        return coolSetPoint;
    }

    public int[] getM_HeatMode() {
        return heatMode;
    }

    public CircuitUpdateDataStructure[] getCircuitArray() {
        return circuits;
    }

    public int getM_PH() {
        return pH;
    }

    public int getM_ORP() {
        return orp;
    }

    public int getM_Saturation() {
        return saturation;
    }

    public int getM_SaltPPM() {
        return saltPPM;
    }

    public int getM_PHTank() {
        return pHTank;
    }

    public int getM_ORPTank() {
        return orpTank;
    }

    public int getM_Alarms() {
        return alarms;
    }
}
