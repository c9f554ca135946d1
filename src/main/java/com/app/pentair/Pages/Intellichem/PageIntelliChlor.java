/*
 * Shows the pool and spa output percentages on two seek bars plus a salt reading, and pushes user
 * changes to the controller. onActivate starts a self-reposting poll that sends a get-config query
 * every 4 s until onLeave or cleanUp clears isRequestValues. notifyUpdate redraws from the shared
 * PentSystem pool config only while allowUpdate is true. Touching a bar clears allowUpdate;
 * releasing it sends both bars' values, and allowUpdate comes back 2 s after the last send.
 */
package com.app.pentair.Pages.Intellichem;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.PentSystem;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_GETSCGCONFIG;
import com.app.pentair.messages.MSG_POOL_SETSCGCONFIG;

public class PageIntelliChlor implements IPentSurface {

	private Context context;
	private View parent;
	private RelativeLayout pageLayout;
	protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
	private TextView labelSpaOutputValue;
	private TextView labelPoolOutputValue;
	/**
	 * Cleared when a drag starts or a value is sent; only the delayed runnable in updateController
	 * sets it back, so a redraw cannot move a bar under the user's finger.
	 */
	private boolean allowUpdate = true;
	private Handler updateHandler = new Handler();
	private Handler timerHandler = new Handler();
	/**
	 * Read by the poll runnable on each tick, so clearing it stops polling at the next tick rather
	 * than at once.
	 */
	private boolean isRequestValues = false;

	public PageIntelliChlor(Context context, ViewGroup parent) {
		this.context = context;
		this.parent = parent;
		this.originalOrientation = (((Activity) context).getResources()
				.getConfiguration()).orientation;

		LayoutInflater.from(context);
		pageLayout = (RelativeLayout) (((Activity) context)
				.findViewById(R.id.intellichlor_page));

		labelSpaOutputValue = (TextView) pageLayout
				.findViewById(R.id.textViewSpaOutputValue);
		labelPoolOutputValue = (TextView) pageLayout
				.findViewById(R.id.textPoolOutputValue);

	}

	@Override
	public void onActivate() {

		this.isRequestValues = true;
		// poll the chlorinator config every 4 seconds while the page is active; a poll still
		// pending from an earlier visit is dropped so that only one runs
		timerHandler.removeCallbacksAndMessages(null);
		// First run comes 10 ms after activation; after that the runnable reposts itself every
		// 4000 ms for as long as the flag stays true.
		timerHandler.postDelayed(new Runnable() {
			public void run() {
				if (isRequestValues == true) {
					requestValues();
					timerHandler.postDelayed(this, 4000);
				} else {
					// The loop ends here because the runnable is not reposted.
					timerHandler.removeCallbacks(this);
				}
			}
		}, 10);
	}

	@Override
	public void onLeave() {
		this.isRequestValues = false;
	}

	@Override
	public int getClassID() {
		return 5;
	}

	@Override
	public void notifyUpdate(Message msg) {

		switch (msg.arg1) {
		// Only arg1 12573 triggers a redraw; every other value is ignored.
		case 12573:
			if (this.allowUpdate == true)
				update();
			break;
		default:
			break;
		}
	}

	@Override
	public void cleanUp() {
		this.isRequestValues = false;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getOrientation() {
		return this.originalOrientation;
	}

	/**
	 * Reads the shared chemistry info, clamps both levels to 0..100 and redraws labels and bars.
	 * The bar listeners are attached anew on each call, replacing the previous ones.
	 */
	private void update() {

		PentSystem.get().getPoolConfig()
				.getChemUpdateInfo().getM_chlInstalled();
		int tempPoolLevel = PentSystem.get().getPoolConfig()
				.getChemUpdateInfo().getM_chlLevel1();
		// Clamping keeps label and bar in the bar's range: -5 shows "0%", 130 shows "100%".
		tempPoolLevel = tempPoolLevel < 0 ? 0 : tempPoolLevel;
		tempPoolLevel = tempPoolLevel > 100 ? 100 : tempPoolLevel;
		String realValue = String.format("%d%s", tempPoolLevel, "%");
		this.labelPoolOutputValue.setText(realValue);
		SeekBar seekBarPool = (SeekBar) this.pageLayout
				.findViewById(R.id.seekBarPoolOutputValue);
		seekBarPool.setMax(100);
		seekBarPool.setProgress(tempPoolLevel);
		seekBarPool
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						updateController();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Cancelling any pending re-enable keeps updates blocked for the whole
						// drag, even if a send made just before would otherwise restore them
						// mid-drag.
						allowUpdate = false;
						updateHandler.removeCallbacksAndMessages(null);

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						// The setProgress calls in update report fromUser false, so the label is
						// rewritten only while the user drags.
						if (fromUser == false)
							return;

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								String realValue = String.format("%d%s",
										progress, "%");
								labelPoolOutputValue.setText(realValue);
							}
						});

					}

				});

		int tempSpaLevel = PentSystem.get().getPoolConfig()
				.getChemUpdateInfo().getM_chlLevel2();
		tempSpaLevel = tempSpaLevel < 0 ? 0 : tempSpaLevel;
		tempSpaLevel = tempSpaLevel > 100 ? 100 : tempSpaLevel;
		String realValue1 = String.format("%d%s", tempSpaLevel, "%");
		this.labelSpaOutputValue.setText(realValue1);
		SeekBar seekBarSpa = (SeekBar) this.pageLayout
				.findViewById(R.id.seekBarSpaOutputValue);
		seekBarSpa.setMax(100);
		seekBarSpa.setProgress(tempSpaLevel);
		seekBarSpa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateController();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				allowUpdate = false;
				updateHandler.removeCallbacksAndMessages(null);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser == false)
					return;

				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String realValue = String.format("%d%s", progress,
								"%");
						labelSpaOutputValue.setText(realValue);
					}
				});

			}

		});

		// The raw value is scaled by 50 before display: a raw 64 shows "3200".
		int saltValue = PentSystem.get().getPoolConfig()
				.getChemUpdateInfo().getM_chlSalt() * 50;
		TextView labelSaltLevelValue = (TextView) this.pageLayout
				.findViewById(R.id.textViewSaltLevelValue);
		labelSaltLevelValue.setText(String.valueOf(saltValue));
	}

	private void requestValues() {

		MSG_POOL_GETSCGCONFIG msg = MSG_POOL_GETSCGCONFIG.QUERY((short) 0);
		// Both the poll query and the set command use controller index 0.
		msg.setControllerIndex(0);

		CommServer.get().sendMessage(msg);
	}

	private void updateController() {

		// suppress incoming updates for a short while after sending new values
		allowUpdate = false;
		// A new send drops the pending re-enable, so updates resume 2 s after the last send.
		updateHandler.removeCallbacksAndMessages(null);
		updateHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				allowUpdate = true;

			}
		}, 2000);

		// Both bars are read here, so releasing either one sends the current pool and spa values
		// together.
		SeekBar seekBarPool = (SeekBar) this.pageLayout
				.findViewById(R.id.seekBarPoolOutputValue);
		int poolLevel = seekBarPool.getProgress();

		SeekBar seekBarSpa = (SeekBar) this.pageLayout
				.findViewById(R.id.seekBarSpaOutputValue);
		int spaLevel = seekBarSpa.getProgress();

		MSG_POOL_SETSCGCONFIG cmd = MSG_POOL_SETSCGCONFIG.QUERY((short) 0);
		cmd.setControllerIndex(0);
		cmd.setPoolOutput(poolLevel);
		cmd.setSpaOutput(spaLevel);

		CommServer.get().sendMessage(cmd);

	}
}
