/*
 * Callback through which a heat bar reports a heat mode it shows or sends.
 */
package com.app.pentair.Controls;

public interface IHeatBarOffToggleListener {
	public void onOffToggle(IPentHeatBar view, int heatMode);
}
