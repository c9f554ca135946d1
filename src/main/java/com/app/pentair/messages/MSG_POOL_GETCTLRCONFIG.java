package com.app.pentair.messages;

import com.app.pentair.System.PentLightColor;

/**
 * Controller configuration: query id 12532 with an empty body, answer id 12533.
 * <pre>
 * answer body:
 *   int controllerID, byte minSetPoint[2] (pool, spa), byte maxSetPoint[2], byte degC (1 = Celsius),
 *   byte controllerType, byte hwType, byte controllerData, int equipFlags (16-bit flags),
 *   String genCircuitName,
 *   int circuitCount, then per circuit: int circuitID, String name, byte nameIndex,
 *       byte function, byte interface, byte flags, byte colorSet, byte colorPos,
 *       byte colorStagger, byte deviceID, short defaultRT;
 *   int colorCount, then per colour: String name, int rgb;
 *   int pumpCircuitCount, then that many bytes;
 *   int interfaceTabFlags, int showAlarms
 * </pre>
 * The arrays returned are the parsed ones, shared by every caller; they are not to be changed.
 */
public class MSG_POOL_GETCTLRCONFIG extends HLMessage {

    private static final short QUERY_ID = 12532;

    private final int controllerID;
    private final byte[] minSetPoint;
    private final byte[] maxSetPoint;
    private final byte degC;
    private final byte controllerType;
    private final byte hwType;
    private final byte controllerData;
    private final int equipFlags;
    private final String genCircuitName;
    private final CircuitDefinition[] circuits;
    private final PentLightColor[] colors;
    private final byte[] pumpCircuits;
    private final int interfaceTabFlags;
    private final int showAlarms;

    private MSG_POOL_GETCTLRCONFIG(short sender) {
        super(sender, QUERY_ID);
        controllerID = 0;
        minSetPoint = new byte[2];
        maxSetPoint = new byte[2];
        degC = 0;
        controllerType = 0;
        hwType = 0;
        controllerData = 0;
        equipFlags = 0;
        genCircuitName = "";
        circuits = new CircuitDefinition[0];
        colors = new PentLightColor[0];
        pumpCircuits = new byte[0];
        interfaceTabFlags = 0;
        showAlarms = 0;
    }

    public MSG_POOL_GETCTLRCONFIG(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        controllerID = r.getInt();
        minSetPoint = new byte[]{r.getByte(), r.getByte()};
        maxSetPoint = new byte[]{r.getByte(), r.getByte()};
        degC = r.getByte();
        controllerType = r.getByte();
        hwType = r.getByte();
        controllerData = r.getByte();
        equipFlags = r.getInt();
        genCircuitName = r.getString();
        circuits = new CircuitDefinition[r.getInt()];
        for (int i = 0; i < circuits.length; i++) {
            circuits[i] = new CircuitDefinition(r);
        }
        colors = new PentLightColor[r.getInt()];
        for (int i = 0; i < colors.length; i++) {
            String name = r.getString();
            colors[i] = new PentLightColor(name, r.getInt());
        }
        pumpCircuits = new byte[r.getInt()];
        for (int i = 0; i < pumpCircuits.length; i++) {
            pumpCircuits[i] = r.getByte();
        }
        interfaceTabFlags = r.getInt();
        showAlarms = r.getInt();
    }

    public static MSG_POOL_GETCTLRCONFIG QUERY(short sender) {
        return new MSG_POOL_GETCTLRCONFIG(sender);
    }

    public int getM_ControllerID() {
        return controllerID;
    }

    public byte[] getMinSetPoint() {
        return minSetPoint;
    }

    public byte[] getMaxSetPoint() {
        return maxSetPoint;
    }

    public byte getM_DegC() {
        return degC;
    }

    public byte getM_ControllerType() {
        return controllerType;
    }

    public byte getM_HWType() {
        return hwType;
    }

    public byte getM_ControllerData() {
        return controllerData;
    }

    public int getM_EquipFlags() {
        return equipFlags;
    }

    public String getM_genCircuitName() {
        return genCircuitName;
    }

    public int getM_CircuitCount() {
        return circuits.length;
    }

    public CircuitDefinition[] getBodyArray() {
        return circuits;
    }

    public int getColorCount() {
        return colors.length;
    }

    public PentLightColor[] getColorLightList() {
        return colors;
    }

    public int getPumpCirCount() {
        return pumpCircuits.length;
    }

    public byte[] getPumpCirList() {
        return pumpCircuits;
    }

    public int getM_interfaceTabFlags() {
        return interfaceTabFlags;
    }

    public int getM_showAlarms() {
        return showAlarms;
    }
}
