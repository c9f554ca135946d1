/*
 * Builds an off button and a heater button inside a caller-supplied LinearLayout and keeps their
 * look in step with reported heat state. A click sends MSG_POOL_SETHEATMODE through CommServer,
 * marks the chosen button at once with setButtons, and tells the toggle listener. Updates arrive
 * through notifyUpdate, which moves to the UI thread and calls updateButtons. That method restyles
 * the buttons and notifies the listener only while allowChange is true. resetAllowChange clears
 * that flag for two seconds, so updates arriving right after a click do not notify again. Mode,
 * status and body type come from overridable methods that return -1 in this class.
 */
package com.app.pentair.Controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETHEATMODE;

public class PentHeatBar implements IPentSurface, IPentHeatBar {

	protected Context context;

	protected int orientation;

	protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Static, so it is shared by every instance of this class and its subclasses. The first
	 * constructor that measures a nonzero width fixes it for all later bars.
	 */
	protected static int userScreenWidth = 0;

	protected int buttonWidth;

	protected int hGap = 0;

	protected int buttonCount = 4;

	protected LinearLayout barLayout;

	private PentMaterialButton button1;

	private PentMaterialButton button2;

	protected int heatMode;

	/**
	 * True while updateButtons may notify the listener. resetAllowChange clears it and runnable
	 * restores it after the delay.
	 */
	protected boolean allowChange = true;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread. The bar must therefore
	 * be built on a thread with a Looper, and the delayed re-enable runs on that thread.
	 */
	protected Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			allowChange = true;
		}
	};

	public PentHeatBar(Context context, LinearLayout barLayout, int buttonCount) {
		this.context = context;
		instance = this;

		// The context must be an Activity or this cast throws. The value stored here is what
		// getOrientation reports.
		originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;

		this.barLayout = barLayout;

		orientation = ((Activity) context).getResources().getConfiguration().orientation;

		this.buttonCount = buttonCount;

		// getMeasuredWidth is 0 before the layout has been measured. In that case the zero is
		// kept, and the next bar constructed measures again.
		if (userScreenWidth == 0)
			userScreenWidth = barLayout.getMeasuredWidth();
		
		// Integer division: a 1080-pixel width with buttonCount 4 gives 270 pixels per button.
		// buttonCount must be nonzero, and the width is applied only in portrait.
		buttonWidth = userScreenWidth / buttonCount;

		barLayout.setPadding(0, 0, 0, 0);

		// Order matters. init adds the base buttons, initExtra lets subclasses append theirs, and
		// only then does updateButtons style the full set; all three are overridable calls made
		// from the constructor.
		init();
		initExtra();

		// getHeatMode returns -1 here, so this takes the default branch and deselects both
		// buttons. toggleListener is still null, so no listener call happens.
		updateButtons(getHeatMode(), getHeatStatus());
	}

	private void init() {
		// Creates the off and heater buttons, wires their clicks and appends them to barLayout in
		// that order.
		button1 = new PentMaterialButton(context);
		button1.setText(context.getString(R.string.off));
		button1.setTag(Integer.valueOf(3000));
		button1.setPadding(4, 0, 4, 0);
		button1.setDeselected();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
		lp.setMargins(hGap, 0, 0, 0);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int mode = PoolConfig2.HEAT_MODE_OFF;

				// Addresses controller 0 with this bar's body type, which getBodyType leaves as -1
				// unless overridden.
				MSG_POOL_SETHEATMODE msg = MSG_POOL_SETHEATMODE.QUERY((short) 0);
				msg.setControllerIndex(0);
				msg.setBodyType(getBodyType());
				msg.setMode(mode);
				CommServer.get().sendMessage(msg);
				// Marks the clicked button immediately instead of waiting for the next
				// notifyUpdate.
				setButtons(mode);

				if (toggleListener != null) {
					// Blocks updateButtons from notifying for two seconds, then reports the
					// clicked mode directly. The listener therefore gets this click once, even if
					// an update arrives within that window.
					resetAllowChange();
					toggleListener.onOffToggle(instance, mode);
				}
			}
		});

		// Portrait uses the computed width and full height. Landscape adds the button with the
		// layout's default parameters, ignoring buttonWidth.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			barLayout.addView(button1, lp);
		} else {
			barLayout.addView(button1);
		}

		button2 = new PentMaterialButton(context);
		button2.setText(context.getString(R.string.heater));
		button2.setTag(Integer.valueOf(30001));
		button2.setPadding(4, 0, 4, 0);
		button2.setDeselected();

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
		lp1.setMargins(hGap, 0, 0, 0);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int mode = PoolConfig2.HEAT_MODE_HEATER;

				MSG_POOL_SETHEATMODE msg = MSG_POOL_SETHEATMODE.QUERY((short) 0);
				msg.setControllerIndex(0);
				msg.setBodyType(getBodyType());
				msg.setMode(mode);
				CommServer.get().sendMessage(msg);
				setButtons(mode);

				if (toggleListener != null) {
					resetAllowChange();
					toggleListener.onOffToggle(instance, mode);
				}
			}
		});

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			barLayout.addView(button2, lp1);
		} else {
			barLayout.addView(button2);
		}

	}

	protected void initExtra() {
		// Hook for subclasses to add buttons after the base two. Here it only sets allowChange on
		// each existing button.
		button1.setAllowChange(true);
		button2.setAllowChange(true);
	}

	protected void updateButtons(final int heatMode, final int heatStatus) {
		// getLayoutParams can be null for a view without a parent, hence the null checks before
		// setting gravity.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) button1.getLayoutParams();
		if (params1 != null) {
			params1.gravity = Gravity.END;

			button1.setLayoutParams(params1);
		}

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) button2.getLayoutParams();
		if (params2 != null) {
			params2.gravity = Gravity.END;

			button2.setLayoutParams(params2);
		}

		// Selects the button matching the mode; any other value, such as -1, deselects both. Each
		// branch passes the mode to the listener only while allowChange is true.
		switch (heatMode) {
		case PoolConfig2.HEAT_MODE_OFF:
			button1.updateSelected2();
			button2.updateDeselected();
			if (toggleListener != null && allowChange) {
				toggleListener.onOffToggle(this, heatMode);
			}
			break;
		case PoolConfig2.HEAT_MODE_HEATER:
			button1.updateDeselected();
			button2.updateSelected2();
			if (toggleListener != null && allowChange) {
				toggleListener.onOffToggle(this, heatMode);
			}
			break;
		default:
			button1.updateDeselected();
			button2.updateDeselected();
			if (toggleListener != null && allowChange) {
				toggleListener.onOffToggle(this, heatMode);
			}
			break;
		}
	}

	/**
	 * Same selection rule as updateButtons, but it uses the set* styling calls and never notifies
	 * the listener. The click handlers use it right after sending.
	 */
	protected void setButtons(final int heatMode) {
		switch (heatMode) {
		case PoolConfig2.HEAT_MODE_OFF:
			button1.setSelected2();
			button2.setDeselected();
			break;
		case PoolConfig2.HEAT_MODE_HEATER:
			button1.setDeselected();
			button2.setSelected2();
			break;
		default:
			button1.setDeselected();
			button2.setDeselected();
			break;
		}
	}

	public PentMaterialButton getButton1() {
		return button1;
	}

	public PentMaterialButton getButton2() {
		return button2;
	}

	@Override
	public int getHeatMode() {
		return -1;
	}

	@Override
	public int getHeatStatus() {
		return -1;
	}

	@Override
	public void onActivate() {

	}

	@Override
	public void onLeave() {

	}

	@Override
	public int getClassID() {
		return 0;
	}

	@Override
	public void notifyUpdate(Message msg) {
		// Stores the mode in the field and captures the status. Off the main thread, the restyle
		// is posted with runOnUiThread because Android views must be changed on the UI thread.
		heatMode = getHeatMode();
		final int heatStatus = getHeatStatus();

		if (Looper.myLooper() == Looper.getMainLooper()) {
			updateButtons(heatMode, heatStatus);
		} else {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateButtons(heatMode, heatStatus);
				}
			});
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
		return originalOrientation;
	}

	public IHeatBarOffToggleListener toggleListener;
	/**
	 * Assigned this in the constructor so the click handlers can pass the bar itself to the
	 * listener.
	 */
	protected PentHeatBar instance;

	@Override
	public void setOnOffToggleListener(IHeatBarOffToggleListener onOffToggleListener) {
		toggleListener = onOffToggleListener;
	}

	@Override
	public boolean isOffMode() {
		// True only when getHeatMode returns 0; with the -1 returned in this class it is false.
		return getHeatMode() == 0;
	}

	// Suppresses listener notifications for two seconds after a user change
	@Override
	public void resetAllowChange() {
		this.allowChange = false;
		// A new change drops the pending re-enable, so updates resume two seconds after the last one.
		handler.removeCallbacks(runnable);
		// Example: clicks at 0 s and 1.5 s keep allowChange false until 3.5 s, when runnable sets
		// it true on the handler's thread.
		handler.postDelayed(runnable, 2000);
	}

	@Override
	public void setAllowChange(boolean allowChange) {
		// Sets the flag without cancelling a pending re-enable. A false set here still turns true
		// when an earlier postDelayed fires.
		this.allowChange = allowChange;
	}

	@Override
	public boolean isAllowChange() {
		return allowChange;
	}

	protected int getBodyType() {
		// Returns -1 in this class. The click handlers send whatever this returns as the body
		// type.
		return -1;
	}
}
