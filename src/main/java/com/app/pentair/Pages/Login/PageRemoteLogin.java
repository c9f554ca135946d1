package com.app.pentair.Pages.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.pentair.LoginActivity;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.ControllerListHelper;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.WorkActivity;
import com.app.pentair.communication.CommServer;
import com.app.pentair.communication.ControllerDescriptor;
import com.app.pentair.messages.HLMessage;
import com.app.pentair.messages.MSG_CHALLENGESTRING;
import com.app.pentair.messages.MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Remote login page: connects to a system by name and password through the discovery server and
 * lists the stored controllers. The widgets it drives belong to the already inflated `instance`
 * layout, not to this View.
 *
 * Remote flow: discovery server (gateway answer 18004) -> controller (challenge answer 15) ->
 * login (answer 28). A wrong password gets no 28, so LoginActivity's login timer shows its Login
 * failed dialog.
 */
public class PageRemoteLogin extends View implements IPentSurface {

	protected int originalOrientation;

	private ViewGroup parent;
	private TextView textSystemName;
	private TextView textPassword;
	private TextView textStatus;
	private LinearLayout tableLayout;
	private View progressBar;

	// The descriptor of the running attempt
	private ControllerDescriptor remoteCD;

	// CommServer reports from AsyncTask threads, so both handlers run on the main looper.
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onCommMessage(msg);
		}
	};

	private Handler statusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM
					|| msg.arg1 == CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_DISCOVERY_SERVER) {
				endAttempt((String) msg.obj);
			} else {
				textStatus.setText((String) msg.obj);
			}
		}
	};

	public PageRemoteLogin(Context context, ViewGroup parent, View instance) {
		super(context);
		this.parent = parent;
		originalOrientation = ((Activity)context).getResources().getConfiguration().orientation;

		textSystemName = (TextView) instance.findViewById(R.id.editTextRemoteSystemName);
		textPassword = (TextView) instance.findViewById(R.id.editTextRemotePassword);
		textStatus = (TextView) instance.findViewById(R.id.textRemoteStatus);
		tableLayout = (LinearLayout) instance.findViewById(R.id.controllerTable);
		progressBar = ((Activity) context).findViewById(R.id.progressBarLogin);

		instance.findViewById(R.id.buttonRemoteConnect).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				connect(textSystemName.getText().toString(), textPassword.getText().toString());
			}
		});

		onActivate();
	}

	/**
	 * The name is normalised to the resource's casing of the prefix and must pass
	 * isSystemNameValid, or nothing is sent. The descriptor is of type 1, so that
	 * addCurrentControllerDescriptorToDB stores it after the login.
	 */
	public void startRemoteConnection(String systemName, String password) {
		ControllerDescriptor cd = new ControllerDescriptor(systemName, password);
		cd.setPENTAIR_to_Pentair(getContext());
		if (!cd.isSystemNameValid(getContext())) {
			endAttempt("Invalid system name, expected "
					+ getContext().getString(R.string.Pentair_semicolon) + " XX-XX-XX");
			return;
		}
		cd.setConnectionType(ControllerDescriptor.REMOTE_TYPE);
		remoteCD = cd;

		progressBar.setVisibility(View.VISIBLE);
		textStatus.setText("");
		// removed first so that a repeated attempt is not registered twice
		CommServer.get().unregisterClient(messageHandler);
		CommServer.get().registerClient(messageHandler);
		CommServer.get().setConnectionStatusHandler(statusHandler);
		CommServer.get().connectToRemoteDiscoveryServer(cd);
	}

	private void onCommMessage(Message msg) {
		switch (msg.arg1) {
			case 18004: {
				MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA gateway =
						new MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA((HLMessage) msg.obj);
				InetAddress address = null;
				if (gateway.isGatewayFound()) {
					// A numeric address needs no DNS lookup on the UI thread.
					try {
						address = InetAddress.getByName(gateway.getIPAddress());
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
				if (address == null) {
					CommServer.get().stopLoginTimer();
					CommServer.get().stop();
					endAttempt("System not found: " + remoteCD.getName());
					break;
				}
				remoteCD.setIPAddress(address);
				remoteCD.setPort(gateway.getPort());
				CommServer.get().setCurrentControllerDescriptor(remoteCD);
				// closes the discovery link; connectToRemoteController opens a new one
				CommServer.get().stop();
				CommServer.get().connectToRemoteController();
				break;
			}
			case 15:
				CommServer.get().remoteLogin(
						new MSG_CHALLENGESTRING((HLMessage) msg.obj).encodePassword(remoteCD.getPassword()));
				break;
			case 28: {
				Context context = getContext();
				CommServer.get().stopLoginTimer();
				// A system typed in for the first time is stored, listed under its name until the
				// edit page gives it a nickname.
				if (!ControllerListHelper.get(context).hasController(remoteCD)) {
					remoteCD.setControllerNickName(remoteCD.getName());
					CommServer.get().addCurrentControllerDescriptorToDB(context);
				}
				SystemHelper.get().setLastConnectionType(context, CommServer.CONNECTION_TYPE_REMOTE);
				SystemHelper.get().setLastRemoteConnection(context, remoteCD.getName());
				context.startActivity(new Intent(context, WorkActivity.class));
				((LoginActivity) context).killActivity();
				break;
			}
		}
	}

	/**
	 * Hides the progress bar, shows the text and stops listening to this attempt's answers.
	 */
	private void endAttempt(String text) {
		progressBar.setVisibility(View.GONE);
		textStatus.setText(text);
		CommServer.get().unregisterClient(messageHandler);
	}

	// Like the drawer items, a button does nothing while an attempt is running.
	private void connect(String systemName, String password) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			startRemoteConnection(systemName, password);
		}
	}

	/**
	 * Rebuilds the rows of the stored controllers, since the edit page may have saved or deleted
	 * one.
	 */
	@Override
	public void onActivate() {
		tableLayout.removeAllViews();
		for (ControllerDescriptor cd : ControllerListHelper.get(getContext()).getDescriptorList()) {
			final CellControllerDescriptor cell = new CellControllerDescriptor(getContext(), cd);
			cell.onActivate();
			// The edit page reads the selected descriptor in its onActivate, which runs before
			// showNext.
			cell.setOnEditListener(new OnClickListener() {
				public void onClick(View v) {
					((LoginActivity) getContext()).setSelectedControllerDescriptor(cell.getControllerDescriptor());

					View viewSelect = ((ViewSwitcher)parent).getNextView();
					int index = ((ViewSwitcher)parent).indexOfChild(viewSelect);

					((IPentSurface) ((LoginActivity) getContext()).arrayPages[index]).onActivate();

					((ViewSwitcher)parent).showNext();
				}
			});
			cell.setOnConnectListener(new OnClickListener() {
				public void onClick(View v) {
					connect(cell.getControllerDescriptor().getName(), cell.getControllerDescriptor().getPassword());
				}
			});
			tableLayout.addView(cell.getView());
		}
	}

	@Override
	public void onLeave() {
	}

	@Override
	public int getClassID() {
		return -1;
	}

	@Override
	public void notifyUpdate(Message msg) {
	}

	@Override
	public void cleanUp() {
		CommServer.get().unregisterClient(messageHandler);
		// A newer login page may have set its own status handler by now.
		if (CommServer.get().getConnectionStatusHandler() == statusHandler) {
			CommServer.get().setConnectionStatusHandler(null);
		}
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getOrientation() {
		return originalOrientation;
	}
}
