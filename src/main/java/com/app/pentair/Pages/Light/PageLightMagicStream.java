/*
 * Builds a light-control page from a layout holding four buttons, each of which sends one
 * color-light command through the communication server. All four click handlers go through
 * sendButtonCommand. It shares one gate flag with a delayed reset posted on a handler, so at most
 * one command goes out per two-second window. The remaining interface callbacks do no work, and
 * the reported orientation is the one captured when the page was built.
 */
package com.app.pentair.Pages.Light;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_COLORLIGHTSCMD;

public class PageLightMagicStream  extends RelativeLayout	implements IPentSurface,
PageLight.IPageAdapterView
{
	protected		int							originalOrientation		= Configuration.ORIENTATION_PORTRAIT;
	private 		LinearLayout				view;
	private			ProgressBar					progressBar;
	/**
	 * Gate shared by all four buttons. It is cleared when a command is sent and set again by the
	 * delayed runnable, so presses in between are dropped rather than queued.
	 */
	private boolean isAllowUpdate=true;
	/**
	 * Created on the constructing thread, so the reset runnable runs on that thread's looper,
	 * normally the UI thread that also reads the flag.
	 */
	private			Handler						toleranceHandler				= new Handler();
	private ViewGroup parent;
	private RelativeLayout pageLayout;
	private Context context;

	public PageLightMagicStream(Context context, ViewGroup parent) {
		super(context);
		LayoutInflater				layoutInflater;
		this.context=context;
		this.parent=parent;

		// The context must be an Activity or this cast throws. The value is stored once, so later
		// rotations do not change what getOrientation returns.
		originalOrientation = ((Activity)context).getResources().
				getConfiguration().orientation;

		layoutInflater= LayoutInflater.from(context);
		// With attachToRoot true, inflate returns the root, so pageLayout is this page and the
		// lookups below search the inflated children.
		pageLayout=(RelativeLayout) layoutInflater.inflate(R.layout.page_work_lights_magicstream, this, true);

		Button button_thumper=(Button)pageLayout.findViewById(R.id.buttonThumper);
		button_thumper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Each button subtracts the same 1110 offset from its command constant before
				// sending.
				int cmd=DefinitionsHelper.CMD_THUMPER- 1110;
				sendButtonCommand(cmd);
			}
		});

		Button button_mode=(Button)pageLayout.findViewById(R.id.buttonMode);
		button_mode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				int cmd=DefinitionsHelper.CMD_NEXT_MODE- 1110;
				sendButtonCommand(cmd);
			}
		});

		Button button_reset=(Button)pageLayout.findViewById(R.id.buttonReset);
		button_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				int cmd=DefinitionsHelper.CMD_RESET- 1110;
				sendButtonCommand(cmd);
			}
		});

		Button button_hold=(Button)pageLayout.findViewById(R.id.buttonHold);
		button_hold.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				int cmd=DefinitionsHelper.CMD_HOLD- 1110;
				sendButtonCommand(cmd);
			}
		});

	}

	private void sendButtonCommand(int cmd)
	{
		if(isAllowUpdate)
		{
			isAllowUpdate=false;


			// The id from SystemHelper is narrowed to short, so values outside the short range
			// wrap. Controller index 0 is always targeted.
			MSG_POOL_COLORLIGHTSCMD requestMsg = MSG_POOL_COLORLIGHTSCMD.QUERY((short) SystemHelper.get()
					.createID());
			requestMsg.setControllerIndex(0);

			requestMsg.setCommand(cmd);
			CommServer.get().sendMessage(requestMsg);

			// ignore further button presses for two seconds
			toleranceHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isAllowUpdate = true;
				}
			}, 2000);
		}
	}

	@Override
	public void setListener(Handler listener) {

	}

	@Override
	public void onActivate() {

	}

	@Override
	public void onLeave() {

	}

	@Override
	public int getClassID() {
		return 23;
	}

	@Override
	public void notifyUpdate(Message msg) {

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

	private int createID() {
		return (int) (Math.random() * 1000);
	}

	@Override
	public void setLParamsExternally(int width, int height) {

	}

}
