/*
 * Represents one circuit as the entry at a fixed position in a controller configuration message
 * body. Fixed attributes such as ID, name, function and flags are read from that entry on every
 * call. State, delay and the three color values are held locally: the color values are seeded from
 * the entry, then all five are overwritten by each update.
 */
package com.app.pentair.System;

import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;

public class PoolCircuit
{
	private byte m_Delay;
	private int m_State;
	private byte m_ColorPos;
	private byte m_ColorSet;
	private byte m_ColorStagger;
	private PoolConfig2 poolConfig;
	private MSG_POOL_GETCTLRCONFIG sourceMsg;
	/**
	 * Position in sourceMsg.getBodyArray(); an out-of-range value makes init and the entry getters
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private int index;

	public PoolCircuit(PoolConfig2 pConfig, MSG_POOL_GETCTLRCONFIG msg, int pos)
	{
		m_Delay = 0;
		poolConfig = pConfig;
		sourceMsg = msg;
		index = pos;
		init();
	}

	private void init()
	{
		// The value -1 stays until the first update supplies a state.
		m_State = -1;
		m_ColorSet = sourceMsg.getBodyArray()[index].m_colorSet;
		m_ColorPos = sourceMsg.getBodyArray()[index].m_colorPos;
		m_ColorStagger = sourceMsg.getBodyArray()[index].m_colorStagger;
	}

	public void update(CircuitUpdateDataStructure u)
	{
		m_State = u.state;
		m_ColorSet = u.colorSet;
		m_ColorPos = u.colorPos;
		m_ColorStagger = u.colorStagger;
		m_Delay = u.delay;
	}

	/* getter methods */
	public int getM_CircuitID()
	{
		return sourceMsg.getBodyArray()[index].m_circuitID;
	}

	public String getM_Name()
	{
		return sourceMsg.getBodyArray()[index].m_name;
	}

	public byte getM_NameIndex()
	{
		return sourceMsg.getBodyArray()[index].m_nameIndex;
	}

	public byte getM_Interface()
	{
		return sourceMsg.getBodyArray()[index].m_interface;
	}

	public byte getM_Function()
	{
		return sourceMsg.getBodyArray()[index].m_function;
	}

	public byte getM_Flags()
	{
		return sourceMsg.getBodyArray()[index].m_flags;
	}

	public byte getM_ColorSet()
	{
		return m_ColorSet;
	}

	public byte getM_ColorPos()
	{
		return m_ColorPos;
	}

	public byte getM_ColorStagger()
	{
		return m_ColorStagger;
	}

	public byte getM_DeviceID()
	{
		return sourceMsg.getBodyArray()[index].m_deviceID;
	}

	public short getM_DefaultRT()
	{
		return sourceMsg.getBodyArray()[index].m_dfaultRT;
	}

	public int getM_State()
	{
		return m_State;
	}

	public byte getM_Delay()
	{
		return m_Delay;
	}
}
