/*
 * Edits the selected controller entry held by LoginActivity, using views found in an already
 * inflated instance view rather than views of its own. onActivate loads the entry into the form,
 * splitting its stored name into three two-character parts and filling in the nickname and
 * password. Back, a confirmed delete and save each end the same way: they activate the page at the
 * switcher's next child index in LoginActivity.arrayPages, then flip the ViewSwitcher to it. Save
 * rebuilds the name from a string resource and the three parts, removes the selected entry and
 * adds the new one.
 */
package com.app.pentair.Pages.Login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.pentair.LoginActivity;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.ControllerListHelper;
import com.app.pentair.communication.ControllerDescriptor;

public class PageControllerDescriptorEdit extends View implements IPentSurface {

	protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * Set from the selected descriptor in setSystemNameEditableParts. On save it only decides
	 * whether the name-exists dialog is shown.
	 */
	private boolean isNameEmpty = false;
	
	private View instance;
	
	private ViewGroup parent;
	private FloatingActionButton		 fabCancel;
	private FloatingActionButton		 fabDelete;
	private FloatingActionButton		 fabSave;
	private TextView textNamePart1;
	private TextView textNamePart2;
	private TextView textNamePart3;
	private TextView textNickName;
	private TextView textPassword;
	private ImageButton buttonBack;
	private ImageButton buttonDelete;
	private ImageButton buttonSave;
	private LinearLayout tableLayout;
	
	public PageControllerDescriptorEdit(Context context, ViewGroup parent, View instance) {
		super(context);
		this.instance = instance;
		this.parent = parent;
		originalOrientation = ((Activity)context).getResources().getConfiguration().orientation;

		// Each name part is capped at two characters by the length filter applied to all three
		// fields.
		int max = 2;
		textNamePart1 = (TextView) instance.findViewById(R.id.editTextSystemName);
		textNamePart1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
		textNamePart1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On losing focus, a part shorter than two characters, empty included, raises a
				// dialog whose OK button moves focus back to the first part. The check blocks
				// nothing else, and the part keeps its text.
				if (hasFocus == false) {
					String token = textNamePart1.getText().toString();
					if (token.equals("") || token.length() < 2) {
						AlertDialog alertDialog = new AlertDialog.Builder(instance.getContext()).create();
						alertDialog.setTitle(context.getString(R.string.app_name));
						alertDialog.setMessage(context.getString(R.string.No_space));
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										textNamePart1.requestFocus();
									}
								});
						alertDialog.show();
					}
				}
			}
		});

		textNamePart2 = (TextView) instance.findViewById(R.id.editTextSystemName2);
		textNamePart2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
		textNamePart2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus == false) {
					String token = textNamePart2.getText().toString();
					if (token.equals("") || token.length() < 2) {
						AlertDialog alertDialog = new AlertDialog.Builder(instance.getContext()).create();
						alertDialog.setTitle(context.getString(R.string.app_name));
						alertDialog.setMessage(context.getString(R.string.No_space));
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										textNamePart1.requestFocus();
									}
								});
						alertDialog.show();
					}
				}
			}
		});

		textNamePart3 = (TextView) instance.findViewById(R.id.editTextSystemName3);
		textNamePart3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
		textNamePart3.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus == false) {
					String token = textNamePart3.getText().toString();
					if (token.equals("") || token.length() < 2) {
						AlertDialog alertDialog = new AlertDialog.Builder(instance.getContext()).create();
						alertDialog.setTitle(context.getString(R.string.app_name));
						alertDialog.setMessage(context.getString(R.string.No_space));
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										textNamePart1.requestFocus();
									}
								});
						alertDialog.show();
					}
				}
			}
		});

		// move focus to the next field once a name part is complete
		textNamePart1.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Because the filter caps length at 2, this fires when the second character is
				// typed, so typing AB in part one moves the cursor to part two.
				if (editable.length() > 1) textNamePart2.requestFocus();
			}
		});

		textNamePart2.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 1) textNamePart3.requestFocus();
			}
		});

		textNamePart3.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// textNickName is assigned further down, but this watcher runs only on later text
				// changes, after the constructor has finished.
				if (editable.length() > 1) textNickName.requestFocus();
			}
		});
		
		textNickName = (TextView) instance.
				findViewById(R.id.editTextNickName);
		textPassword = (TextView) instance.
				findViewById(R.id.editTextPassword);
		buttonBack = (ImageButton) instance.
				findViewById(R.id.buttonBack);
		buttonDelete = (ImageButton) instance.
				findViewById(R.id.buttonDelete);
		buttonSave = (ImageButton) instance.
				findViewById(R.id.buttonSave);
		tableLayout = (LinearLayout) instance.findViewById(R.id.controllerTable);

		buttonBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			// The parent must be a ViewSwitcher and the context a LoginActivity. The target page
			// is activated before showNext so it is populated when it appears. Nothing typed here
			// is saved.
			View viewSelect = ((ViewSwitcher)parent).getNextView();
			int index = ((ViewSwitcher)parent).indexOfChild(viewSelect);

			((IPentSurface) ((LoginActivity) getContext()).arrayPages[index]).onActivate();

			((ViewSwitcher)parent).showNext();
			}
		});
		
		buttonDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// One listener serves both buttons. Only the positive button deletes; cancel falls
				// to the default branch, which just lets the dialog close.
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						ControllerDescriptor controllerDescriptor = ((LoginActivity)getContext()).
							getSelectedControllerDescriptor();
						// Deletes by the selected entry's stored name, then returns to the other
						// page the same way as the back button.
						ControllerListHelper.get(getContext()).deleteController(
							controllerDescriptor.getName());
						
							View viewSelect = ((ViewSwitcher)parent).getNextView();
							int index = ((ViewSwitcher)parent).indexOfChild(viewSelect);

							((IPentSurface) ((LoginActivity) getContext()).arrayPages[index]).onActivate();

							((ViewSwitcher)parent).showNext();
						break;
					}
					default:
						break;	
					}
					}
				};
				
				AlertDialog alertDialog = new AlertDialog.Builder(
					getContext()).create();
				alertDialog.setTitle(context.getString(R.string.app_name));
				alertDialog.setMessage(context.getString(R.string.	
					AreYouSureYouWantToDeleteConnection));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), dialogListener);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.Yes), dialogListener);
				alertDialog.show();
				
			}
		});
		
		buttonSave.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				ControllerDescriptor controllerDescriptor = ((LoginActivity) getContext()).
						getSelectedControllerDescriptor();

				String namePart1 = textNamePart1.getText().toString();
				String namePart2 = textNamePart2.getText().toString();
				String namePart3 = textNamePart3.getText().toString();
				// Example: parts AB, CD and EF give the resource string followed by " AB-CD-EF".
				// Parts are taken as typed, so short or empty parts still produce a name.
				String systemName = context.getString(R.string.Pentair_semicolon) + " " + namePart1 + "-" + namePart2 + "-" + namePart3;

				// The password and nickname go straight from the form fields into the new
				// descriptor.
				ControllerDescriptor tempCD = new ControllerDescriptor(systemName, textPassword.getText().toString());
				tempCD.setControllerNickName(textNickName.getText().toString());

					ControllerListHelper dbList = ControllerListHelper.get(getContext());
					// Both branches delete the selected entry by its old name and add tempCD. They
					// differ only in the dialog, shown when the list already has tempCD and the
					// loaded name was empty. The dialog does not wait: deletion, addition and
					// navigation run at once.
					if (dbList.hasController(tempCD)) {
						if(isNameEmpty){
						AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
						alertDialog.setTitle(context.getString(R.string.app_name));
						alertDialog.setMessage(context.getString(R.string.SystemNameExists));
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
						alertDialog.show();
						}
						dbList.deleteController(controllerDescriptor.getName());	
						dbList.addController(tempCD);
					} else {
						// The new name replaces the selected entry.
						dbList.deleteController(controllerDescriptor.getName());
						dbList.addController(tempCD);
					}
					// Same navigation as the back button: activate the page at the next child
					// index, then flip to it.
					View viewSelect = ((ViewSwitcher) parent).getNextView();
					int index = ((ViewSwitcher) parent).indexOfChild(viewSelect);

					((IPentSurface) ((LoginActivity) getContext()).arrayPages[index]).onActivate();

					((ViewSwitcher)parent).showNext();
			}
		});
	}
	
	@Override
	public void onActivate() {
		setControls();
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
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getOrientation() {
		return originalOrientation;
	}

	/**
	 * Reads the currently selected descriptor each time, so calling onActivate after a new
	 * selection reloads the form.
	 */
	private void setControls() {
		ControllerDescriptor controllerDescriptor = ((LoginActivity)getContext()).
				getSelectedControllerDescriptor();

		setSystemNameEditableParts(controllerDescriptor);

		textNickName.setText(controllerDescriptor.getControllerNickName());
		textPassword.setText(controllerDescriptor.getPassword());
		// Focus goes to the first name part, and the soft keyboard is requested for it with
		// SHOW_IMPLICIT, which the system may decline.
		textNamePart1.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(textNamePart1, InputMethodManager.SHOW_IMPLICIT);
	}

	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
	}

	public void setSystemNameEditableParts(ControllerDescriptor controllerDescriptor) {

		// Example: the name "X: AB-CD-EF" gives tokens[1] " AB-CD-EF" and parts " AB", "CD" and
		// "EF", trimmed below to AB, CD and EF. The name must contain text after a ':' or
		// tokens[1] is out of bounds. Any text after a second ':' is dropped.
		String[] tokens = controllerDescriptor.getName().split(":");
		String[] nameParts = tokens[1].split("-");
		// A second segment that does not split into exactly three parts leaves all three fields
		// blank.
		if (nameParts.length != 3) {
			nameParts = new String[] {"", "", ""};
		}
		// Reset on every load so a flag from an earlier entry does not carry over.
		isNameEmpty =false;
		if(controllerDescriptor.isEmptyName()==true) {
			isNameEmpty = true;
		}
		textNamePart1.setText(nameParts[0].trim(), TextView.BufferType.EDITABLE);
		textNamePart2.setText(nameParts[1].trim(), TextView.BufferType.EDITABLE);
		textNamePart3.setText(nameParts[2].trim(), TextView.BufferType.EDITABLE);
	}
}
