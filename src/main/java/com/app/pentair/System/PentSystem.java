/*
 * Keeps one process-wide instance that owns the current PoolConfig2 and a login-ready flag.
 * createPoolConfig builds the configuration from a controller configuration message. The update
 * methods then pass status, color, chemistry, chlorinator and history messages on to it. An update
 * that arrives while no configuration exists, before creation or after deletePoolConfig or
 * cleanUpPoolConfig, is dropped without error, so creation must come first for updates to take
 * effect.
 */
package com.app.pentair.System;

import android.util.Log;

import com.app.pentair.messages.MSG_POOL_CHEMDATACHANGED;
import com.app.pentair.messages.MSG_POOL_COLORUPDATE;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;
import com.app.pentair.messages.MSG_POOL_GETHISTORYDATA;
import com.app.pentair.messages.MSG_POOL_GETSCGCONFIG;
import com.app.pentair.messages.MSG_POOL_GETSTATUS;

public class PentSystem
{
	/**
	 * Starts true, and only setReadyForLogin changes it.
	 */
	private boolean isReadyForLogin = true;

	private static PentSystem instance;

	public enum APP_MODE
	{
		LOGIN, CONTROL
	};

	public enum APP_STATE
	{
		HOME, POOL_SPA, POOL_SPA_MAIN, POOL_SPA_HISTORY, POOL_SPA_MAIN_POOL_SPA,
		POOL_SPA_MAIN_FEATURES, POOL_SPA_MAIN_LIGHTS, POOL_SPA_MAIN_CHEM, POOL_SPA_MAIN_POOL_SPA_POOL, POOL_SPA_MAIN_POOL_SPA_SPA,
		POOL_SPA_MAIN_LIGHTS_COLORLIGHTS, POOL_SPA_MAIN_LIGHTS_INTELLIBRIGHT
	}

	public enum SCREEN_ORIENTATION
	{
		PORTRAIT, LANDSCAPE
	};

	public static final int LOGIN_MODE_AUTO = 0;

	public static final int LOGIN_MODE_MANUAL = 1;

	public static final int WORKING_MODE_GENERAL = 3;

	public static final int TIME_ZOOM_IN = 6;
	public static final int TIME_ZOOM_OUT = 7;
	public static final int TIME_MOVE_LEFT = 8;
	public static final int TIME_MOVE_RIGHT = 9;

	/**
	 * Null until createPoolConfig runs and again after either clear method, so callers of
	 * getPoolConfig must handle null.
	 */
	private PoolConfig2 generalPoolConfig;

	private PentSystem()
	{

	}

	public static PentSystem get()
	{
		// Created lazily on the first call, and later calls return the same object.
		if (instance == null)
		{
			instance = new PentSystem();
		}
		return instance;
	}

	public void createPoolConfig(int systemMode, MSG_POOL_GETCTLRCONFIG configMsg)
	{
		Log.i("PPP", "**** creating new Pool Config");
		// Replaces any previous configuration, so any state that earlier updates merged into the
		// old one is discarded.
		generalPoolConfig = new PoolConfig2(systemMode, configMsg);
	}

	public void deletePoolConfig()
	{
		generalPoolConfig = null;
	}

	public PoolConfig2 getPoolConfig()
	{
		return generalPoolConfig;
	}

	public void cleanUpPoolConfig()
	{
		generalPoolConfig = null;
	}

	public void updatePoolControl(MSG_POOL_GETSTATUS statusMsg)
	{
		// The null check turns an update sent before configuration into a no-op instead of a
		// NullPointerException.
		if (generalPoolConfig != null)
		{
			generalPoolConfig.update(statusMsg);
		}
	}

	public void updateColorInfo(MSG_POOL_COLORUPDATE colorMsg)
	{
		if (generalPoolConfig != null)
		{
			generalPoolConfig.updateColorInfo(colorMsg);
		}
	}

	public void updateChemInfo(MSG_POOL_CHEMDATACHANGED chemMsg)
	{
		if (generalPoolConfig != null)
		{
			generalPoolConfig.updateChemInfo(chemMsg);
		}
	}

	public void updateChlorInfo(MSG_POOL_GETSCGCONFIG chlorMsg)
	{
		if (generalPoolConfig != null)
		{
			generalPoolConfig.updateChlorInfo(chlorMsg);
		}
	}

	public void updateHistoryInfo(MSG_POOL_GETHISTORYDATA histMsg)
	{
		if (generalPoolConfig != null)
		{
			generalPoolConfig.updateHistoryInfo(histMsg);
		}
	}

	public boolean isReadyForLogin()
	{
		return isReadyForLogin;
	}

	public void setReadyForLogin(boolean isReadyForLogin)
	{
		this.isReadyForLogin = isReadyForLogin;
	}
}
