/*
 * Runs the pool work page: it inflates its layout into the parent and builds a circular set-point
 * control with plus and minus buttons, a row of toggle buttons for circuits on the pool interface,
 * and a heat bar at the bottom chosen by the configured heat mode. User input turns round-bar
 * progress, an offset from MIN_TEMP, into a temperature, sends it to the controller through
 * CommServer, and shows it in the set-point label. notifyUpdate refreshes labels, circuit buttons
 * and the heat bar for three message codes. The allowUpdates flag, cleared for 2000 ms after each
 * user change, keeps those refreshes from recolouring the temperature. onActivate must run before
 * updates arrive, since it builds both bars.
 */
package com.app.pentair.Pages.Pool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pentair.Controls.IHeatBarOffToggleListener;
import com.app.pentair.Controls.IPentHeatBar;
import com.app.pentair.Controls.PentMaterialButton;
import com.app.pentair.Controls.RoundBar;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_BUTTONPRESS;
import com.app.pentair.messages.MSG_POOL_SETHEATSP;

import java.util.ArrayList;

public class PagePool implements IPentSurface
{
	// Data members
	protected Context 		        context;
	protected ViewGroup             parent;
	/**
	 * Overwritten in the constructor with the activity's current orientation, so getOrientation
	 * reports the orientation the page was created in.
	 */
	protected int				    originalOrientation = Configuration.ORIENTATION_PORTRAIT;
	protected LayoutInflater        layoutInflater;
	protected View                  mainView;
	/**
	 * Fahrenheit bounds by default; setRange switches them to 5–40 for Celsius. Round-bar progress
	 * is temperature minus MIN_TEMP, so progress 0..64 maps to 40..104 °F.
	 */
	protected int                   MIN_TEMP = 40;
	protected int                   MAX_TEMP = 104;
	private   RoundBar              roundBar;
	private   LinearLayout          upperBar;
	private   LinearLayout          bottomBar;
	private   IPentHeatBar          heatBar;
	/**
	 * Gates updateMainTempTextColor. setMainTempTextColor clears it, and a delayed runnable on
	 * updateHandler sets it back.
	 */
	private   boolean               allowUpdates = true;
	private   boolean				heatBarPreviousOffState;	// We need to remember the off state, so we do nothing if the new state is still off
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the page.
	 */
	private   Handler				updateHandler = new Handler();
    protected TextView              textViewSetPointHeat;
    protected TextView              textMainTempView;
	protected ImageButton           buttonHeatMinus;
	protected ImageButton           buttonHeatPlus;


	// Constructor
	public PagePool(Context ctx, ViewGroup prnt)
	{
		super();
		context = ctx;
		parent = prnt;
		// setRange must run before setRoundControlListener so the bar's max is computed from the
		// right temperature range.
		setBaseView();
		setRange();
		// The cast requires the context to be an Activity; every runOnUiThread call in this class
		// relies on the same cast.
		originalOrientation = ((Activity) ctx).getResources().getConfiguration().orientation;
        textViewSetPointHeat = (TextView)mainView.findViewById(R.id.labelActualSetPoint);
		setRoundControlListener();
		setPlusMinusListener();
	}

	// Create the main view
	protected void setBaseView()
	{
		this.layoutInflater = LayoutInflater.from(context);
		// With a non-null root, inflate attaches the layout and returns the root, so mainView is
		// the parent and later findViewById calls search all of it.
		mainView = this.layoutInflater.inflate(R.layout.page_work_pool, this.parent);
	}

	// Sets listener for the round bar control
	protected void setRoundControlListener()
	{
		// Grab reference to spinner control
		this.roundBar = (RoundBar) mainView.findViewById(R.id.roundControl);
		// The span of the range: 104 − 40 = 64 steps in Fahrenheit, 40 − 5 = 35 in Celsius.
		this.roundBar.setMax(this.MAX_TEMP - this.MIN_TEMP);

		// Add listener to spinner
		this.roundBar.setOnRoundBarChangeListener(new CircleSeekBarListener());

		// Set background color
        roundBar.setCircleColor(ContextCompat.getColor(context, R.color.colorAccentSecondary));

		// Set circle progress color
        roundBar.setCircleProgressColor(ContextCompat.getColor(context, R.color.colorAccent));
	}

	// Sets listener for the plus and minus button image
	protected void setPlusMinusListener()
	{
		buttonHeatMinus = (ImageButton) mainView.findViewById(R.id.imageHeatButtonMinus);
        buttonHeatPlus = (ImageButton) mainView.findViewById(R.id.imageHeatButtonPlus);
		buttonHeatMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One degree below the current set point, clamped. For example, progress 0 in
				// Fahrenheit gives 39, which clamps to 40, so pressing minus at the bottom resends
				// 40.
				int currentValue = roundBar.getProgress() + MIN_TEMP - 1;
                if(currentValue < MIN_TEMP)
                    currentValue = MIN_TEMP;

				roundBar.setProgress(currentValue - MIN_TEMP);

                // Sends first, then updates the label, then recolours; the recolour also starts
                // the 2-second block on status-driven recolouring.
                sendSetPointToController(currentValue);
                setSetPointValue(currentValue);
                setMainTempTextColor(textMainTempView, currentValue);
			}
		});

		buttonHeatPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One degree above, clamped. For example, progress 64 gives 105, which clamps to
				// 104.
				int currentValue = roundBar.getProgress() + MIN_TEMP + 1;
                if(currentValue > MAX_TEMP)
                    currentValue = MAX_TEMP;

				roundBar.setProgress(currentValue - MIN_TEMP);

                sendSetPointToController(currentValue);
                setSetPointValue(currentValue);
                setMainTempTextColor(textMainTempView, currentValue);
			}
		});
	}

	// Default range is Fahrenheit 40-104
	// Switch to the Celsius range if configured
	protected void setRange()
	{
		// Stays 0 when no pool config is loaded, which keeps the Fahrenheit range; only the value
		// 1 switches to Celsius.
		byte deg_c = 0;
        if(PentSystem.get().getPoolConfig() != null)
            deg_c = PentSystem.get().getPoolConfig().getM_DegC();

		if(deg_c == 1)
		{
			MIN_TEMP = 5;
			MAX_TEMP = 40;
		}
	}

    protected void sendSetPointToController(int newSetPoint)
    {
        MSG_POOL_SETHEATSP msg = MSG_POOL_SETHEATSP.QUERY((short) 0);

        msg.setControllerIndex(0);
        // Always targets controller index 0 and the pool body; the temperature goes out in the
        // page's current unit range.
        msg.setBodyType(0);         // Spa = 1, pool = 0
        msg.setNewTemp(newSetPoint);

        CommServer.get().sendMessage(msg);
    }

	@Override
	public void onActivate()
	{
        // Views and listeners are looked up again on each activation, which replaces the listeners
        // set in the constructor.
        textViewSetPointHeat = (TextView)mainView.findViewById(R.id.labelActualSetPoint);
		setRoundControlListener();
		setPlusMinusListener();
		updateTempLabelText();
		updateMainTempText();
		// The pool config must be loaded by this point, because getActualSetPoint and
		// setCircuitBarButtons dereference it without a check.
		setCircuitBarButtons(context, DefinitionsHelper.POOLINT_POOL);
		updateSetPointText();
        // Positions the bar at the controller's stored set point rather than any earlier user
        // value.
        roundBar.setProgress(getActualSetPoint() - MIN_TEMP);
        setHeatBar();
        updateCircuitBarStatus(true);
        updateHeatBarStatus();
	}

	@Override
	public void onLeave()
	{
	}

	// Return workspace
	@Override
	public int getClassID()
	{
		return 1;
	}

	// Called to tell the page that data is ready for an update
	@Override
	public void notifyUpdate(Message msg)
	{
        // Only these three arg1 codes trigger a refresh; every other message is ignored.
        switch (msg.arg1)
        {
            case 12500:
            case 12527:
            case 12533:
            {
                // A new worker thread is started for each qualifying message. The label methods
                // post their own view changes to the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateTempLabelText();
                        updateMainTempText();
                        updateCircuitBarStatus(false);
                        updateHeatBarStatus();

                        // Skips moving the bar and the set-point label while the bar disallows
                        // progress updates, which onStartTrackingTouch sets during a drag.
                        if (roundBar.getAllowUpdateProgress()) {
                            Log.i("PPU", "UPDATE!!!!");

                            // Check if this is the UI thread
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                // On main thread
                                roundBar.updateProgress(getActualSetPoint() - MIN_TEMP);
                            } else {
                                // Not on main thread
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        roundBar.updateProgress(getActualSetPoint() - MIN_TEMP);
                                    }
                                });
                            }
                            updateSetPointText();
                        }
                    }
                });
                thread.start();
                break;
            }
        }
	}


	// Clean-up any listeners, etc.
	@Override
	public void cleanUp()
	{
	}


	// Returns the main view associated with this page
	@Override
	public View getView()
	{
		return mainView;
	}


	// Returns orientation to lock screen in
	@Override
	public int getOrientation()
	{
		return originalOrientation;
	}

	private void setCircuitBarButtons(Context context, int interfaceID)	// Adds buttons to upperbar
	{
		// The buttons are built only once; later activations just resync them, with a change
		// allowed immediately.
		if(upperBar != null)
		{
			updateCircuitBarStatus(true);
		}
		else
		{
			upperBar = (LinearLayout) mainView.findViewById(R.id.upperBar);        // Grab reference for the upper bar which is horizontal
			upperBar.setGravity(Gravity.CENTER_HORIZONTAL);

			// Iterate over config data
			PoolConfig2 oPoolConfig = PentSystem.get().getPoolConfig();
			int circuitCount = oPoolConfig.getM_CircuitCount();
			ArrayList<PentMaterialButton> buttonList = new ArrayList<PentMaterialButton>();

			// Only circuits whose interface matches interfaceID get a button. The tag stores the
			// circuit ID, which the click handler and updateCircuitBarStatus read back.
			for (int i = 0; i < circuitCount; ++i) {
				PoolCircuit pc = oPoolConfig.getPoolCircuitAt(i);
				if(pc.getM_Interface() == interfaceID)	// Filter out other interfaces
				{
					final int id = pc.getM_CircuitID();
					final String name = oPoolConfig.getPoolCircuitAt(i).getM_Name();

					final PentMaterialButton oPentMaterialButton = new PentMaterialButton(context);
					oPentMaterialButton.setText(name);
					oPentMaterialButton.setTag(id);
					oPentMaterialButton.setDeselected();

                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // setMargins takes pixels, so the 4 is a 4 px left gap between buttons.
                    layout.setMargins(4, 0, 0, 0);
					upperBar.addView(oPentMaterialButton, layout);

					oPentMaterialButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Sends the opposite of the state stored in config: 0 becomes 1, and any
						// other value becomes 0.
						int circuitID = (int)v.getTag();
						MSG_POOL_BUTTONPRESS onOffMsg = MSG_POOL_BUTTONPRESS.QUERY((short) 0);
                        PoolCircuit oPoolCircuit = PentSystem.get().getPoolConfig().getCircuitByID(circuitID);
                        int currentState = oPoolCircuit.getM_State();
                        if(currentState == 0)
                            currentState = 1;
                        else
                            currentState = 0;

						onOffMsg.setControllerIndex(0);
						onOffMsg.setCircuitID(circuitID);
						onOffMsg.setOnOff(currentState);

						CommServer.get().sendMessage(onOffMsg);

						// The button flips at once, before the controller confirms. The next
						// status update resyncs it from config through updateCircuitBarStatus.
						if(!oPentMaterialButton.isSelected())
						{
							Log.i("BTN", "intent to select for " + oPentMaterialButton.getText());
							oPentMaterialButton.setSelected1();
						}
						else
						{
							Log.i("BTN", "intent to deselect for " + oPentMaterialButton.getText());
							oPentMaterialButton.setDeselected();
						}
					}
				});
				}
			}
			// Passes false so new buttons are not forced into an immediate-change state.
			updateCircuitBarStatus(false);
		}
	}

	/**
	 * With true, each button gets setAllowChange(true) before its state is applied, as on
	 * activation. The notifyUpdate path passes false.
	 */
	private void updateCircuitBarStatus(boolean allowButtonUpdateWithoutDelay)
	{
        PoolConfig2 oPoolConfig = PentSystem.get().getPoolConfig();

        if(upperBar != null)
        {
            // Iterate over buttons and make each one reflect its circuit state
			for(int i = 0; i < upperBar.getChildCount(); ++i)
			{
				// The cast assumes every child of the upper bar is a PentMaterialButton, which
				// holds because only this class adds them.
				PentMaterialButton button = (PentMaterialButton)upperBar.getChildAt(i);

                if(allowButtonUpdateWithoutDelay)
                {
                    button.setAllowChange(true);
                }

                PoolCircuit oPoolCircuit = oPoolConfig.getCircuitByID((int)button.getTag());
				// A button whose circuit ID is no longer in config keeps its current look. Any
				// state above 0 shows as selected.
				if(oPoolCircuit != null)
				{
					int currentState = oPoolCircuit.getM_State();
					if (currentState > 0)
						button.updateSelected1();
					else
						button.updateDeselected();
				}
			}
        }
    }

    // Place a heat status bar at the bottom
	private void setHeatBar()
	{
        if(bottomBar != null)
        {
            updateHeatBarStatus();
        }
        else
        {
			bottomBar = (LinearLayout) mainView.findViewById(R.id.bottomBar);
			bottomBar.setGravity( Gravity.CENTER_HORIZONTAL);
			PoolConfig2 oPoolConfig = PentSystem.get().getPoolConfig();

			// Mode 1 uses PoolHeatSolarBar, 2 uses PoolHeatHPumpBar, 3 uses PoolHybridHeatBar, and
			// every other value uses PoolHeatBar.
			switch(oPoolConfig.getGeneralHeatMode())
			{
				case 1:
                    heatBar = new PoolHeatSolarBar(context, bottomBar);
                    break;
				case 2:
                    heatBar = new PoolHeatHPumpBar(context, bottomBar);
					break;
				case 3:
                    heatBar = new PoolHybridHeatBar(context, bottomBar);
					break;
				default:
                    heatBar = new PoolHeatBar(context, bottomBar);
					break;
			}

			heatBar.setOnOffToggleListener(new PentHeatBarListener());
            // The temperature controls are shown only when the heat bar is not off. The recorded
            // off state seeds the comparison in PentHeatBarListener.
            setTemperatureControl((!heatBar.isOffMode()));
            heatBarPreviousOffState = heatBar.isOffMode();
            updateHeatBarStatus();
		}
	}

	private void updateHeatBarStatus()
	{
		// Guards the notifyUpdate path, which can run before setHeatBar has created the bar.
		if(heatBar != null)
		heatBar.notifyUpdate( null );
	}

	// Refresh the temperature text label
	protected void updateTempLabelText()
	{
        // The string is computed on the calling thread; only setText is posted to the UI thread.
        final TextView textView = (TextView)mainView.findViewById(R.id.labelTemp);
        final String text = getTempLabelText();

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    // Refresh the main temp text and its font color. Different colors
    // indicate the pool temp is less than, equal to, or greater than the
    // set point. This helps give users visual feedback
    private void updateMainTempText()
    {
        // Reassigned on each call. The plus, minus and round-bar handlers pass this shared field
        // to the colour methods, so it must be set before the user can interact.
        textMainTempView = (TextView)mainView.findViewById(R.id.labelActualTemp);
        final String text = getTempLabelActualText();

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
				textMainTempView.setText(text);
            }
        });
		// Compares against the set point in config, and is skipped while allowUpdates is false.
		updateMainTempTextColor(textMainTempView, getActualSetPoint());
	}

	protected void setMainTempTextColor(TextView textView, int progress)
	{
		// Blocks updateMainTempTextColor for 2000 ms, so status updates arriving right after a
		// user change do not recolour the temperature against the older set point. Each call drops
		// the pending reset and posts a fresh one.
		allowUpdates = false;

		// A null token removes every pending callback, so only one reset is ever queued and rapid
		// changes extend the block until 2 s after the last one.
		updateHandler.removeCallbacksAndMessages(null);
		updateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				allowUpdates = true;
			}
		}, 2000);

		// Primary colour when equal, accent when the actual temperature is above the set point,
		// secondary when below. For example, actual 80 with set point 85 gives the secondary
		// colour.
		int color = ContextCompat.getColor(context, R.color.colorPrimary);
		int compareNumber = getActualTemp();

		if (compareNumber > progress)
			color = ContextCompat.getColor(context, R.color.colorAccent);
		else if(compareNumber < progress)
			color = ContextCompat.getColor(context, R.color.colorAccentSecondary);

		Log.i("PPA", "setting color = " + color + " act = " + compareNumber + "  curr = " + progress);
		textView.setTextColor(color);
	}

	/**
	 * allowUpdates is read when the runnable executes on the UI thread, not when it is posted.
	 */
	protected void updateMainTempTextColor(final TextView textView, final int progress)
	{
		// Refresh text color on UI thread
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(allowUpdates)
					setMainTempTextColor(textView, progress);
			}
		});
	}

	// Set the text of the secondary temp that the pool is being heated to
    private void updateSetPointText()
    {
        Log.i("YYY", "updating set point");
        // Reads the set point from config, so this shows what the controller last reported rather
        // than the bar's position.
        final int val = getActualSetPoint();
        final String text = getTempLabelActualSetPoint(val);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

				textViewSetPointHeat.setText(text);
            }
        });
    }

	// Set the value of the setpoint temperature text
	protected void setSetPointValue(final int val)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("YYY", "setting set point");
				final String text = getTempLabelActualSetPoint(val);
				textViewSetPointHeat.setText(text);
			}
		});
	}

	// Return temp string for top label
	protected String getTempLabelText()
	{
		String temp = "";
		// Stays -1 when the config or the pool circuit is missing, which selects the plain label.
		// Only state 0 adds the Last_ prefix and a space.
		int state = -1;

        PoolConfig2 oPoolConfig = PentSystem.get().getPoolConfig();
        if(oPoolConfig != null)
        {
            // Find pool circuit info
            PoolCircuit oPoolCircuit = oPoolConfig.getCircuitByID(DefinitionsHelper.POOL_INTERFACE_ID);
            if(oPoolCircuit != null)
                state = oPoolCircuit.getM_State();
        }

		if (state == 0)
		{
			String label = context.getString(R.string.Last_);
            temp = label + " " + context.getResources().getString(R.string.pool_temperature);
		}
		else
		{
            temp = context.getResources().getString(R.string.pool_temperature);
        }
		return temp;
	}

	// Return actual temp string, or a double dash if unknown
	protected String getTempLabelActualText()
	{
		// Falls back to the double dash when no config is loaded. For example, a reading of 78
		// becomes "78°".
		String temperature = context.getString(R.string.doubleDash);

        if(PentSystem.get().getPoolConfig() != null)
        {
            int val = getActualTemp();

            // 255 marks an unknown temperature
            if(val != 255)
            {
                // Format value
                temperature = String.valueOf(val) + String.valueOf('\u00B0');
            }
        }

		return temperature;
	}

	// Get actual temp
	protected int getActualTemp()
	{
		// No null check; callers must make sure the pool config is loaded.
		return PentSystem.get().getPoolConfig().getM_CurrentPoolTemp();
	}

	// Return set point temp string
	protected String getTempLabelActualSetPoint(int val)
	{
		// Appends only the degree sign, with no unit letter, for both Fahrenheit and Celsius.
		return String.valueOf(val) + String.valueOf('\u00B0');
	}

	// Return actual set point integer
	protected int getActualSetPoint()
	{
		return PentSystem.get().getPoolConfig().getM_PoolSetPoint();
	}

	protected void setTemperatureControl(boolean state)
	{
		// Both branches reset the bar's allow-change state. Hiding uses GONE so the controls also
		// give up their layout space.
		if(state)
		{
			roundBar.resetAllowChange();
			roundBar.setIsTouchEnabled(true);
			roundBar.setVisibility(View.VISIBLE);
			TextView temperature = (TextView)mainView.findViewById(R.id.labelActualSetPoint);
			temperature.setVisibility(View.VISIBLE);
			TextView labelSetPoint = (TextView)mainView.findViewById(R.id.labelSetPoint);
			labelSetPoint.setVisibility(View.VISIBLE);
			buttonHeatMinus.setVisibility(View.VISIBLE);
			buttonHeatMinus.setEnabled(true);
			buttonHeatPlus.setVisibility(View.VISIBLE);
			buttonHeatPlus.setEnabled(true);
		}
		else
		{
			roundBar.resetAllowChange();
			roundBar.setIsTouchEnabled(false);
			roundBar.setVisibility(View.GONE);
			TextView temperature = (TextView)mainView.findViewById(R.id.labelActualSetPoint);
			temperature.setVisibility(View.GONE);
			TextView labelSetPoint = (TextView)mainView.findViewById(R.id.labelSetPoint);
			labelSetPoint.setVisibility(View.GONE);
			buttonHeatMinus.setVisibility(View.GONE);
			buttonHeatMinus.setEnabled(false);
			buttonHeatPlus.setVisibility(View.GONE);
			buttonHeatPlus.setEnabled(false);
		}
	}


	// Circle bar listener
	private class CircleSeekBarListener implements RoundBar.OnRoundBarChangeListener
	{
		@Override
		public void onProgressChanged(RoundBar roundBar, final int progress, final boolean fromUser)
		{
            // Converts progress back to a temperature and only updates the display; nothing is
            // sent to the controller until the touch ends.
            final int val = progress + MIN_TEMP;

            // Called on the UI thread, so the label follows each step in order.
            updateMainTempTextColor(textMainTempView, progress + MIN_TEMP);
            setSetPointValue(val);
		}


		@Override
		public void onStopTrackingTouch(RoundBar seekBar)
		{
			// On release the final position is sent once per drag, then the label and colour are
			// refreshed and the 2-second block restarts.
			seekBar.resetAllowChange();
			final int currentValue = seekBar.getProgress() + MIN_TEMP;

			Log.i("PPU", "UP =  " + currentValue);

            sendSetPointToController(currentValue);
            setSetPointValue(currentValue);
            setMainTempTextColor(textMainTempView, currentValue);
		}


		@Override
		public void onStartTrackingTouch(RoundBar seekBar) {

			Log.i("PPU", "START =  ");

			// Stops notifyUpdate from moving the bar under the user's finger during the drag.
			seekBar.setAllowUpdateProgress(false);
		}
	}

	// Listener for the on/off toggle control
	public class PentHeatBarListener implements IHeatBarOffToggleListener
	{
		@Override
		public void onOffToggle( IPentHeatBar heatBar, int status )
		{
			// A status of 0 means off, so newState is true when the heat bar reports off. Repeated
			// reports of the same state are ignored.
			boolean newState = status == 0;

			// Only do something if new state is different than the previous one
			if(heatBarPreviousOffState != newState)
			{
				heatBarPreviousOffState = newState;

				if(heatBarPreviousOffState)
				{
					setTemperatureControl(false);
				}
				else
				{
					setTemperatureControl(true);
				}
			}
		}
	}

}
