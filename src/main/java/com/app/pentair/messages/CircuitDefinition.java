package com.app.pentair.messages;

/**
 * One circuit of the controller config (MSG_POOL_GETCTLRCONFIG.getBodyArray()), in wire order:
 * int circuitID, String name, byte nameIndex, byte function, byte interface, byte flags,
 * byte colorSet, byte colorPos, byte colorStagger, byte deviceID, short defaultRT.
 */
public class CircuitDefinition {

    public final int m_circuitID;
    public final String m_name;
    public final byte m_nameIndex;
    public final byte m_function;
    public final byte m_interface;
    public final byte m_flags;
    public final byte m_colorSet;
    public final byte m_colorPos;
    public final byte m_colorStagger;
    public final byte m_deviceID;
    public final short m_dfaultRT;

    CircuitDefinition(HLMessage.Reader r) {
        m_circuitID = r.getInt();
        m_name = r.getString();
        m_nameIndex = r.getByte();
        m_function = r.getByte();
        m_interface = r.getByte();
        m_flags = r.getByte();
        m_colorSet = r.getByte();
        m_colorPos = r.getByte();
        m_colorStagger = r.getByte();
        m_deviceID = r.getByte();
        m_dfaultRT = r.getShort();
    }
}
