/*
 * Lists every configured circuit whose interface is sync swim or light as a row. Dimmer circuits
 * get a SeekBar, all others a PentSwitchControl, and each control keeps its PoolCircuit in its
 * tag. A user change sends an MSG_POOL_BUTTONPRESS through CommServer and sets isAllowUpdate to
 * false; notifyUpdate refreshes rows from the controller only while it is true. onActivate builds
 * the rows with populateTable and onLeave removes them; because populateTable only appends, a
 * second onActivate without an onLeave in between would add the rows twice. updateSwitches matches
 * rows to circuits by circuit ID and applies new states through posted Runnables.
 */
package com.app.pentair.Pages.Light;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.pentair.Controls.PentSwitchControl;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.CircuitGroup;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_BUTTONPRESS;

public class PageLightLight extends RelativeLayout implements IPentSurface,PageLight.IPageAdapterView{
	private LinearLayout view;
	/**
	 * Set in the constructor to the Activity's orientation at creation time, and reported as is by
	 * getOrientation.
	 */
	protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
	private RelativeLayout pageLayout;
	private Context context;
	private ViewGroup parent;
	/**
	 * Shared by all rows: any user change turns it off, and one 2000 ms timer on toleranceHandler
	 * turns it back on.
	 */
	private boolean isAllowUpdate = true;
	private Handler toleranceHandler = new Handler();
	
	public PageLightLight(Context context, ViewGroup parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		// Requires an Activity context; any other Context fails this cast.
		this.originalOrientation = ((Activity) this.context).getResources().getConfiguration().orientation;
		
		LayoutInflater layoutInflater
		  = (LayoutInflater)context
		  .getSystemService(context.LAYOUT_INFLATER_SERVICE);
		pageLayout = (RelativeLayout)layoutInflater.inflate(R.layout.page_work_lights_lights, this, true);
		
		// Container the rows are added to and removed from; getView returns it.
		view = (LinearLayout)pageLayout.findViewById(R.id.table_lights_lights);
		
	}

	
	@Override
	public void onActivate() {
		// The rows are rebuilt from the current pool config each time the page becomes active.
		populateTable();		
	}

	@Override
	public void onLeave() {
		// Drops all rows, so the next onActivate starts from an empty container.
		view.removeAllViews();
	}

	@Override
	public int getClassID() {
		return 20;
	}

	@Override
	public void notifyUpdate(Message msg) {
		// After a user change, controller updates are skipped until the 2000 ms timer clears the
		// flag, so the control keeps the user's value. Each change drops the pending timer and posts a
		// new one. Changes at 0 s and 1.5 s therefore allow updates again at 3.5 s.
		if (isAllowUpdate) {
			updateSwitches();
		}
	}	
	

	@Override
	public void cleanUp() {
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setLParamsExternally(int width, int height) {
		
	}

	@Override
	public void setListener(Handler handler) {
		
	}

	@Override
	public int getOrientation() {
		return originalOrientation;
	}
	
	private void populateTable() {
		
		// Iterate through all of the circuits and find the ones assigned to the sync swim or light interface
		PoolConfig2 poolConfig  = PentSystem.get().getPoolConfig();
		// Scans every circuit by index and keeps only those on the sync swim or light interface.
		int numOfCircuits = poolConfig.getM_CircuitCount();
		for (int circuitIndex = 0; circuitIndex < numOfCircuits; circuitIndex++) {
			final PoolCircuit pc = poolConfig.getPoolCircuitAt(circuitIndex);
			if ((pc.getM_Interface() == DefinitionsHelper.POOLINT_SYNCSWIM) || (pc.getM_Interface() == DefinitionsHelper.POOLINT_LIGHT)) {
				// Both dimmer functions get a slider; every other function on these interfaces
				// gets an on/off switch.
				if ((pc.getM_Function() == DefinitionsHelper.POOLCIRCUIT_DIMMER)||(pc.getM_Function() == DefinitionsHelper.POOLCIRCUIT_DIMMER_25)) {
					final TableRow tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.cell_dimmer, null);
					tableRow.setTag(pc.getM_CircuitID());
					
					// Set the name and level of the dimmer
					TextView textView = (TextView)tableRow.findViewById(R.id.textViewDimmerName);
					textView.setText(pc.getM_Name());
					SeekBar dimmerBar = (SeekBar)tableRow.findViewById(R.id.seekBarDimmer);
					// Plain dimmers move in 10% steps (max 10) and the 25 variant in 25% steps
					// (max 4). Example: state 70 gives progress 7; a 25-step dimmer at 60 gives
					// 60/25 = 2, so the bar sits at step 2 of 4.
					dimmerBar.setMax((pc.getM_Function()==DefinitionsHelper.POOLCIRCUIT_DIMMER)?10:4);
					int dimmerProgress = (pc.getM_Function()==DefinitionsHelper.POOLCIRCUIT_DIMMER)?
							(pc.getM_State()/10):(pc.getM_State() /25);
					TextView textViewValue = (TextView)tableRow.findViewById(R.id.textViewValue);
					// The initial label always shows the percentage in brackets, even at 0 and
					// 100, which the listener below leaves blank.
					textViewValue.setText("("+pc.getM_State()+"%)");
					dimmerBar.setProgress(dimmerProgress);
					dimmerBar.setTag(pc);
					dimmerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Converts the step back to a percentage: step 3 on a 25-step dimmer
							// gives 75, step 3 on a plain dimmer gives 30.
							int val = (pc.getM_Function()==DefinitionsHelper.POOLCIRCUIT_DIMMER)?(progress*10):(progress*25);
							// fromUser separates drags from the setProgress calls made in
							// populateTable and updateSwitches, which only refresh the label.
							if (fromUser) {
								isAllowUpdate = false;
								// Update server
								MSG_POOL_BUTTONPRESS onOffMsg = MSG_POOL_BUTTONPRESS.QUERY((short)0);
								onOffMsg.setControllerIndex(0);
								onOffMsg.setCircuitID(pc.getM_CircuitID());
								
								onOffMsg.setOnOff(val);
								CommServer.get().sendMessage(onOffMsg);
								
								TextView text = (TextView)tableRow.findViewById(R.id.textViewValue);
								// The label is blank at 0 and 100 and shows the percentage
								// otherwise, for example (75%).
								String valText = (val==0)||(val==100)?"":("("+String.valueOf(val)+"%)");
								text.setText(valText);
								
								
								// Removes every pending task on the shared handler, including a
								// reset posted by another row, so only the newest change starts
								// the 2000 ms window.
								toleranceHandler.removeCallbacksAndMessages(null);
								toleranceHandler.postDelayed(new Runnable() {  
									public void run() {  
										isAllowUpdate = true;
									}  
							     } , 2000); 
							}
							else {
								TextView text = (TextView)tableRow.findViewById(R.id.textViewValue);
								// Programmatic changes show the stored state of the captured
								// circuit rather than the slider step.
								String valText = (pc.getM_State()==0)||(pc.getM_State()==100)?"":("("+String.valueOf(pc.getM_State())+"%)");
								text.setText(valText);
							}
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							
						}
						});
					view.addView(tableRow);
				}
				else {
					// Create a button toggle menu item and assign the respective circuit to it.
					final TableRow tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.cell_feature, null);
					tableRow.setTag(pc.getM_CircuitID());
					
					// Set the name and state of the switch
					TextView textView = (TextView)tableRow.findViewById(R.id.textView);
					textView.setText(pc.getM_Name());
					PentSwitchControl sw = (PentSwitchControl)tableRow.findViewById(R.id.switch1);
					// Any state above 0 counts as on.
					sw.setChecked((pc.getM_State()>0)?true:false);
					sw.setColors();
					sw.setTag(pc);
					sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Only changes that PentSwitchControl reports as set by the user send
							// a command and start the 2000 ms hold.
							if (((PentSwitchControl)buttonView).isSetByUser()) {
								isAllowUpdate = false;
								// Update server
								MSG_POOL_BUTTONPRESS onOffMsg = MSG_POOL_BUTTONPRESS.QUERY((short)0);
								onOffMsg.setControllerIndex(0);
								onOffMsg.setCircuitID(pc.getM_CircuitID());
								// Switches send 100 for on and 0 for off.
								onOffMsg.setOnOff(isChecked?100:0);
								CommServer.get().sendMessage(onOffMsg);
								toleranceHandler.removeCallbacksAndMessages(null);
								toleranceHandler.postDelayed(new Runnable() {  
									public void run() {  
										isAllowUpdate = true;
									}  
							     } , 2000);
							}
						}					
					});
					view.addView(tableRow);				
				}
			}
		}


	}

	
	/**
	 * Merges the light group and then the sync swim group into one CircuitGroup. For each row, it
	 * searches that group for the circuit whose ID matches the control's tagged circuit and stops
	 * at the first match.
	 */
	private void updateSwitches() {
		PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
		if (poolConfig != null) {
			CircuitGroup cgSyncSwim = PentSystem.get().getPoolConfig().getGroup(DefinitionsHelper.POOLINT_SYNCSWIM);
			CircuitGroup cgLight = PentSystem.get().getPoolConfig().getGroup(DefinitionsHelper.POOLINT_LIGHT);
			CircuitGroup cg = new CircuitGroup();
			for (int i = 0; i < cgLight.getCount(); i++) {
				cg.addCircuit(cgLight.getAt(i));
			}
			for (int i = 0; i < cgSyncSwim.getCount(); i++) {
				cg.addCircuit(cgSyncSwim.getAt(i));
			}
			if (cg != null) {
				for (int i = 0; i < view.getChildCount(); i++) {
					final TableRow tableRow = (TableRow)view.getChildAt(i);
					// A null switch marks a dimmer row, which the else branch handles through its
					// SeekBar.
					final PentSwitchControl sw = (PentSwitchControl)tableRow.findViewById(R.id.switch1);
					for (int j = 0; j < cg.getCount(); j++) {
						final PoolCircuit circuit = cg.getAt(j);
						if (sw != null) {
							PoolCircuit tagCircuit = null;
							if (sw.getTag() instanceof PoolCircuit) {
								tagCircuit = (PoolCircuit)sw.getTag();
							}
							if (tagCircuit != null) {
								// Do the circuit IDs match?
								if (circuit.getM_CircuitID() == tagCircuit.getM_CircuitID()) {
									// Posted to the switch so the change runs on the UI thread;
									// any non-zero state shows as on.
									sw.post(new Runnable() {
										public void run() {
											sw.setCheckedSilently((circuit.getM_State()==0)?false:true);
										}										
									});
									break;
								}
							}
						}
						else {
							final SeekBar dimmerBar = (SeekBar)tableRow.findViewById(R.id.seekBarDimmer);
							PoolCircuit tagCircuit = null;
							if (dimmerBar.getTag() instanceof PoolCircuit) {
								tagCircuit = (PoolCircuit)dimmerBar.getTag();
							}
							final PoolCircuit tagCircuitFinal = tagCircuit;
							if (tagCircuit != null) {
								// Do the circuit IDs match?
								if (circuit.getM_CircuitID() == tagCircuit.getM_CircuitID()) {
									dimmerBar.post(new Runnable() {
										public void run() {
											Log.i("PPP", "level arrived = "+circuit.getM_State());
											// The level comes from the PoolCircuit stored in the
											// tag during populateTable, with the same 10 or 25
											// scaling; for example, state 50 on a plain dimmer
											// gives step 5.
											int val = (tagCircuitFinal.getM_Function() == DefinitionsHelper.POOLCIRCUIT_DIMMER)?(tagCircuitFinal.getM_State()/10):(tagCircuitFinal.getM_State()/25);
											dimmerBar.setProgress(val);
											TextView text = (TextView)tableRow.findViewById(R.id.textViewValue);
											// Same rule as the slider listener: blank at 0 and
											// 100, the percentage in brackets otherwise.
											String valText = (tagCircuitFinal.getM_State()==0)||(tagCircuitFinal.getM_State()==100)?"":("("+String.valueOf(tagCircuitFinal.getM_State())+"%)");
											text.setText(valText);
										}										
									});
									break;
								}
							}							
						}
					}				
				}
			}
		}
	}

}
