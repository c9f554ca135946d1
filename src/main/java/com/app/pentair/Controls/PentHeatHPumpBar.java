/*
 * Extends the off/heater bar with two more buttons that request modes 2 and 1, making four buttons
 * that share the bar width in portrait. The base constructor calls the overridden initExtra, which
 * builds and appends the new buttons, and then the overridden updateButtons. That method styles
 * the base pair through super and then the new pair. setButtons layers the base selection and the
 * new selection in the same way. A heat status of 2 makes the selected new button flash.
 */
package com.app.pentair.Controls;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.app.pentair.R;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETHEATMODE;

public abstract class PentHeatHPumpBar extends PentHeatBar {
	/**
	 * These fields have no initializers, so the values assigned in initExtra during the super
	 * constructor are not reset when this class's field initialization runs afterward.
	 */
	private PentMaterialButton button1;
	private PentMaterialButton button2;

	public PentHeatHPumpBar(Context context, LinearLayout barLayout) {
		// Four slots, so in portrait each button takes a quarter of the shared width.
		super(context, barLayout, 4);
		// Runs after the super constructor, once all four buttons exist, and applies the set* look
		// for the current mode.
		setButtons(getHeatMode());
	}

	@Override
	protected void initExtra() {
		// The base buttons are configured first, and the new buttons are appended after them in
		// barLayout.
		super.initExtra();
		
		button1 = new PentMaterialButton(context);
		button1.setText(context.getString(R.string.hpump_pref_two_lines));
		button1.setTag(Integer.valueOf(3005));
		button1.setPadding(8, 0, 8, 0);
		button1.setDeselected();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
		lp.setMargins(hGap, 0, 0, 0);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button requests mode 2, and both selection methods select it for that mode.
				// button2 requests mode 1.
				final int mode = 2;

				MSG_POOL_SETHEATMODE msg = MSG_POOL_SETHEATMODE.QUERY((short) 0);
				msg.setControllerIndex(0);
				msg.setBodyType(getBodyType());
				msg.setMode(mode);
				CommServer.get().sendMessage(msg);
				setButtons(mode);

				if (toggleListener != null) {
					// Same flow as the base buttons: send, mark, suspend update notifications for
					// two seconds, then notify.
					resetAllowChange();
					toggleListener.onOffToggle(instance, mode);
				}
			}
		});

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			barLayout.addView(button1, lp);
		} else {
			barLayout.addView(button1);
		}

		button2 = new PentMaterialButton(context);
		button2.setText(context.getString(R.string.hpump));
		button2.setTag(Integer.valueOf(3004));
		button2.setPadding(8, 0, 8, 0);
		button2.setDeselected();

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
		lp1.setMargins(hGap, 0, 0, 0);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int mode = 1;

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

		button1.setAllowChange(true);
		button2.setAllowChange(true);
	}

	@Override
	protected void updateButtons(final int heatMode, final int heatStatus) {
		// Restyles the base pair first, following the base rules for the same mode, before
		// handling the new pair.
		super.updateButtons(heatMode, heatStatus);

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

		boolean isFlashing = false;

		// Only status 2 flashes, and only on the selected new button. For example, mode 1 with
		// status 2 selects and flashes button2 while button1 stays deselected and steady.
		switch (heatStatus) {
		case 2:
			isFlashing = true;
			break;
		default:
			break;
		}

		switch (heatMode) {
		case 1:
			button1.updateDeselected();
			button1.setFlashing(false);
			button2.updateSelected2();
			button2.setFlashing(isFlashing);
			if (toggleListener != null && allowChange) {
				toggleListener.onOffToggle(this, heatMode);
			}
			break;
		case 2:
			button1.updateSelected2();
			button1.setFlashing(isFlashing);
			button2.updateDeselected();
			button2.setFlashing(false);
			if (toggleListener != null && allowChange) {
				toggleListener.onOffToggle(this, heatMode);
			}
			break;
		// Any other mode deselects both new buttons and stops their flashing.
		default:
			button1.updateDeselected();
			button1.setFlashing(false);
			button2.updateDeselected();
			button2.setFlashing(false);
			if (toggleListener != null && allowChange) {
				toggleListener.onOffToggle(this, heatMode);
			}
			break;
		}
	}

	@Override
	protected void setButtons(final int heatMode) {
		// The base switch first applies its own cases to the same value, then this switch selects
		// button2 for 1, button1 for 2, or neither.
		super.setButtons(heatMode);

		switch (heatMode) {
		case 1:
			button1.setDeselected();
			button2.setSelected2();
			break;
		case 2:
			button1.setSelected2();
			button2.setDeselected();
			break;
		default:
			button1.setDeselected();
			button2.setDeselected();
			break;
		}
	}
}
