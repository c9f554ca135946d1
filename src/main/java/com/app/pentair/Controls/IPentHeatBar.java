/*
 * Common contract for the heat bars. It covers reading the mode and status, registering one toggle
 * listener, pushing updates, and the allowChange flag that decides whether updates notify that
 * listener.
 */
package com.app.pentair.Controls;

import android.os.Message;

public interface IPentHeatBar {
	
	public int getHeatMode();

	public int getHeatStatus();

	public static interface OnOffToggleListener {
	}

	public void setOnOffToggleListener(IHeatBarOffToggleListener onOffToggleListener);
	public boolean isOffMode();
	public void resetAllowChange();
	public void setAllowChange(boolean allowChange);
	public boolean isAllowChange();
	public void notifyUpdate(Message msg);
}
