/*
 * Wraps one controller descriptor in a cell view inflated without a parent, for a caller to attach
 * to its list. The caller supplies the edit and connect click handlers through the two setters.
 * onActivate writes the descriptor's nickname into the cell, so the name appears only after
 * onActivate has run.
 */
package com.app.pentair.Pages.Login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.communication.ControllerDescriptor;

public class CellControllerDescriptor implements IPentSurface {

	protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;

	private Context context;
	private View view;
	private ControllerDescriptor controllerDescriptor;
	private ImageButton buttonEdit;
	private ImageButton buttonConnect;

	public CellControllerDescriptor(Context context, ControllerDescriptor controllerDescriptor) {
		super();
		this.context = context;
		// Requires an Activity context; the orientation is fixed at construction.
		originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;
		this.controllerDescriptor = controllerDescriptor;
		// Inflated with a null root, so the caller must attach the view to a parent before it
		// shows.
		this.view = ((Activity)context).getLayoutInflater().
				inflate(R.layout.cell_controller_descriptor, null);
		buttonEdit = (ImageButton) view.findViewById(R.id.buttonControllerEdit);
		buttonConnect = (ImageButton) view.findViewById(R.id.buttonControllerConnect);
	}

	@Override
	public void onActivate() {
		// Looked up on every activation and refreshed from the current descriptor, so a changed
		// nickname shows after the next onActivate.
		final TextView textSystemName = (TextView) view.findViewById(R.id.textSystemNameValue);
		textSystemName.setText(controllerDescriptor.getControllerNickName());
	}

	@Override
	public void onLeave() {

	}
	
	/**
	 * Replaces any listener set earlier on the edit button; the connect setter below works the
	 * same way.
	 */
	public void setOnEditListener(View.OnClickListener listener) {
		buttonEdit.setOnClickListener(listener);
	}
	
	public void setOnConnectListener(View.OnClickListener listener) {
		buttonConnect.setOnClickListener(listener);
	}

	@Override
	public int getClassID() {
		return 0;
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

	public ControllerDescriptor getControllerDescriptor() {
		return controllerDescriptor;
	}
}
