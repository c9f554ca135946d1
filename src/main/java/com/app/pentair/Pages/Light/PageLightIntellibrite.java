/*
 * Shows a grid of colour-show and colour buttons and turns each press into a colour-lights command
 * sent through CommServer with controller index 0. Each button carries a ButtonFlasher in its tag.
 * notifyUpdate decodes colour update messages, maps their mode back to a button through
 * getButtonByCommandID, and starts or stops that button's blink. activeButton holds the button
 * named by the latest update, so its blink is stopped once an update names another one. Presses
 * are rate-limited by isAllowUpdate, which a Runnable posted to toleranceHandler sets back to true
 * after 2000 ms.
 */
package com.app.pentair.Pages.Light;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.AnimationHelper;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.HLMessage;
import com.app.pentair.messages.MSG_POOL_COLORLIGHTSCMD;
import com.app.pentair.messages.MSG_POOL_COLORUPDATE;

public class PageLightIntellibrite extends RelativeLayout implements IPentSurface, PageLight.IPageAdapterView {
	private LinearLayout view;
	private ProgressBar progressBar;
	/**
	 * Replaced in the constructor by the Activity's orientation at creation time; getOrientation
	 * reports this stored value, not the current one.
	 */
	protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Gate for sendButtonCommand: it is false for 2000 ms after each accepted press, and presses
	 * during that time are dropped.
	 */
	private boolean isAllowUpdate = true;
	private Handler toleranceHandler = new Handler();
	/**
	 * Button named by the latest colour update; its flasher is stopped when an update names a
	 * different button.
	 */
	private Button activeButton = null;
	private RelativeLayout pageLayout;
	private Context context;
	private ViewGroup parent;
	
	public PageLightIntellibrite(Context context, ViewGroup parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		// Casts the context to Activity, so the page must be built with an Activity context or
		// this throws ClassCastException.
		this.originalOrientation = ((Activity) this.context).getResources().getConfiguration().orientation;
		
		
		LayoutInflater layoutInflater
		  = (LayoutInflater)context
		  .getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout is added to this RelativeLayout and the return value
		// is this page itself, so every findViewById below searches the inflated layout.
		pageLayout = (RelativeLayout)layoutInflater.inflate(R.layout.page_work_lights_intellibrite, this, true);
		
		// Button Party
		Button button = (Button)pageLayout.findViewById(R.id.buttonParty);
		// setFlashing reads the ButtonFlasher back from this tag, so every button that
		// getButtonByCommandID can return needs one.
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The command values 5 to 17 used by these listeners must match the cases in
				// getButtonByCommandID, which turns the mode reported in updates back into a
				// button.
				int cmd = 5; 			// "Party"		
				sendButtonCommand(cmd);
			}
		});
		
		// Button Romance
		button = (Button)pageLayout.findViewById(R.id.buttonRomance);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 6; 			// "Romance"				
				sendButtonCommand(cmd);
			}
		});

		// Button Carribean
		button = (Button)pageLayout.findViewById(R.id.buttonCarribean);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 7; 			// "Carribean"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button American
		button = (Button)pageLayout.findViewById(R.id.buttonAmerican);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 8; 			// "American"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Sunset
		button = (Button)pageLayout.findViewById(R.id.buttonSunset);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 9; 			// "Sunset"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Royal
		button = (Button)pageLayout.findViewById(R.id.buttonRoyal);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 10; 			// "Royal"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Save
		button = (Button)pageLayout.findViewById(R.id.buttonSave);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 11; 			// "Save"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Recall
		button = (Button)pageLayout.findViewById(R.id.buttonRecall);
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 12; 			// "Recall"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Blue
		button = (Button)pageLayout.findViewById(R.id.buttonBlue);
		// Below API 21 the colour is set as a plain background colour in code; from API 21 on, the
		// layout's own background is left in place.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			button.setBackgroundColor(this.getContext().getResources().getColor(R.color.colorButtonBlue));
		}
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 13; 			// "Blue"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Green
		button = (Button)pageLayout.findViewById(R.id.buttonGreen);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			button.setBackgroundColor(this.getContext().getResources().getColor(R.color.colorButtonGreen));
		}
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 14; 			// "Green"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Red
		button = (Button)pageLayout.findViewById(R.id.buttonRed);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			button.setBackgroundColor(this.getContext().getResources().getColor(R.color.colorButtonRed));
		}
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 15; 			// "Red"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button White
		button = (Button)pageLayout.findViewById(R.id.buttonWhite);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			button.setBackgroundColor(this.getContext().getResources().getColor(R.color.colorButtonWhite));
		}
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 16; 			// "White"				
				sendButtonCommand(cmd);
			}
		});
		
		// Button Purple
		button = (Button)pageLayout.findViewById(R.id.buttonPurple);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			button.setBackgroundColor(this.getContext().getResources().getColor(R.color.colorButtonPurple));
		}
		button.setTag(new ButtonFlasher(button));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cmd = 17; 			// "Purple"				
				sendButtonCommand(cmd);
			}
		});
		
		
		

	}
	
	/**
	 * Sends one command and then ignores presses for 2000 ms. Example: presses at 0 s and 1 s send
	 * only the first; a press at 2.1 s is sent. A new timer is posted only after the flag has been
	 * cleared, so at most one reset is pending.
	 */
	private void sendButtonCommand(int cmd) {
		
		if (isAllowUpdate) {
			isAllowUpdate = false;
			// Each message gets an ID from SystemHelper, narrowed to short, which keeps only its
			// low 16 bits.
			MSG_POOL_COLORLIGHTSCMD hlMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short)SystemHelper.get().createID());
			hlMsg.setControllerIndex(0);
			hlMsg.setCommand(cmd);
			CommServer.get().sendMessage(hlMsg);
			// Runs on the looper toleranceHandler was created on and reopens the gate after 2000
			// ms.
			toleranceHandler.postDelayed(new Runnable() {  
				public void run() {  
					isAllowUpdate = true;
				}  
		     } , 2000);
			
		}
	}
	
	@Override
	public void onActivate() {
		
	}

	@Override
	public void onLeave() {
		
	}

	@Override
	public int getClassID() {
		// Fixed identifier for this page type; PageLightLight returns 20 for its own.
		return 22;
	}

	@Override
	public void notifyUpdate(Message msg) {
		// Only messages whose obj is an HLMessage with ID 12504 are decoded as colour updates; all
		// other messages are ignored.
		if ((msg.obj instanceof HLMessage)&&
			(((HLMessage)msg.obj).getMessageID() == 12504)) {
			    MSG_POOL_COLORUPDATE colorUpdate = new MSG_POOL_COLORUPDATE((HLMessage)msg.obj);
			    int mode = colorUpdate.getMode();
			    int now = colorUpdate.getNow();
			    int total = colorUpdate.getTotal();
			    // Returns null for modes outside 5 to 17. setFlashing then does nothing because it
			    // checks for null, and activeButton keeps its previous value.
			    Button button = getButtonByCommandID(mode);
			    if (button != null) {
			    	// When the mode moves to another button, the old one stops blinking first, so
			    	// updates leave at most one button flashing.
			    	if (!button.equals(activeButton)) {
			    		if (activeButton != null)
			    			setFlashing(activeButton, false);
			    		activeButton = button;
			    	}
			    }
			    // Flashing stops on the last step of the sequence. Example: with total 3, now 2
			    // gives 2 >= 2 and stops the blink; now 0 gives 0 < 2 and starts it, or keeps it
			    // running.
			    if (now >= total -1)
			    	setFlashing(button, false);
			    else
			    	setFlashing(button, true);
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
	public int getOrientation() {
		return originalOrientation;
	}

	@Override
	public void setLParamsExternally(int width, int height) {
		
	}

	@Override
	public void setListener(Handler handler) {
		
		
	}


	private int createID() {
		return (int)(Math.random()*1000.0);
	}
	
	/**
	 * Null buttons and views whose tag is not a ButtonFlasher are skipped in both branches.
	 */
	private void setFlashing(Button button, boolean state) {
		if (state) {
			if ((button != null)&&(button.getTag() instanceof ButtonFlasher)) {
				((ButtonFlasher)button.getTag()).start();
			}
		}
		else {
			if ((button != null)&&(button.getTag() instanceof ButtonFlasher)) {
				((ButtonFlasher)button.getTag()).stop();
			}
		}
	}
	
	/**
	 * Inverse of the listeners' command values; any other value yields null.
	 */
	private Button getButtonByCommandID(int cmdID) {
		Button btn = null;
		switch (cmdID) {
			case 5: btn = (Button)pageLayout.findViewById(R.id.buttonParty); break;
			case 6: btn = (Button)pageLayout.findViewById(R.id.buttonRomance); break;
			case 7: btn = (Button)pageLayout.findViewById(R.id.buttonCarribean); break;
			case 8: btn = (Button)pageLayout.findViewById(R.id.buttonAmerican); break;
			case 9: btn = (Button)pageLayout.findViewById(R.id.buttonSunset); break;
			case 10: btn = (Button)pageLayout.findViewById(R.id.buttonRoyal); break;
			case 11: btn = (Button)pageLayout.findViewById(R.id.buttonSave); break;
			case 12: btn = (Button)pageLayout.findViewById(R.id.buttonRecall); break;
			case 13: btn = (Button)pageLayout.findViewById(R.id.buttonBlue); break;
			case 14: btn = (Button)pageLayout.findViewById(R.id.buttonGreen); break;
			case 15: btn = (Button)pageLayout.findViewById(R.id.buttonRed); break;
			case 16: btn = (Button)pageLayout.findViewById(R.id.buttonWhite); break;
			case 17: btn = (Button)pageLayout.findViewById(R.id.buttonPurple); break;
		}
		return btn;
	}
	
	private void setStopFlashingAll() {
		setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
		setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
		setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	    setFlashing((Button)pageLayout.findViewById(R.id.buttonParty), false);
	}
	
    // Get mode
    // Party = 5,
    // Romance = 6,
    // Carribean = 7,
    // American = 8,
    // Sunset = 9,
    // Royal = 10,
    // Save = 11,
    // Recall = 12,
    // Blue = 13,
    // Green = 14,
    // Red = 15,
    // White = 16,
    // Purple = 17

	private class ButtonFlasher {
		/**
		 * Guards start, so repeated updates for the same button do not restart its blink from the
		 * beginning.
		 */
		private boolean isFlashing;
		private Button button;
		
		public ButtonFlasher(Button button) {
			isFlashing = false;
			this.button = button;
		}
		 			
        /**
         * Starts only when not already flashing; AnimationHelper supplies a new blink animation
         * each time.
         */
        public void start() {
            if (!isFlashing) {
    			this.isFlashing = true;
    			Animation animation = AnimationHelper.blinkAnimation();
    			button.startAnimation(animation);
            }
        }

        /**
         * Resets the flag and clears any animation on the button, even if none was running.
         */
        public void stop() {
        	this.isFlashing = false;
			button.clearAnimation();
        }
	}
}
