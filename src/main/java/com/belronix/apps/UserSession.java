/*
 * Keeps one static UserInfo as the current user and fills or edits its credentials through
 * dialogs. ensureUser loads that user and must run first, because every other method reads the
 * static field and would throw NullPointerException while it is still null. The two dialogs write
 * accepted input into that shared object and pass it to listener, and logout and clearCredentials
 * blank fields on it.
 */
package com.belronix.apps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.offerbar.UuidHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.view.DiaDD;

public class UserSession extends UuidHelper{

	private static UserInfo currentUser;

	/**
	 * Loads the stored user. If its uuid or password is empty, it gets the device uuid, the
	 * password "111111" and a fixed name, and is saved so later runs find them filled.
	 */
	public static void ensureUser(Activity activity) {
		
		currentUser = UserInfo.getCurrentUser(activity);
		
		if(StringHandle.isEmpty(currentUser.uuid)||StringHandle.isEmpty(currentUser.password)){
			final String uuid = getUuid(activity);
			currentUser.password = "111111";
			currentUser.uuid = uuid;
			currentUser.name = "匿名";
			
			UserInfo.saveUser(activity, currentUser);
		}
	}

	public static void saveUuid(Context context,final String uuid) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(AppResources.layout.pswd_input, null, false);
		DiaDD.showResDialogWithViewOnly(context, null, AppResources.string.txt_alert, AppResources.string.txt_ok, null, AppResources.string.txt_cancel, null,
				view);
		DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {

			@Override 
			public boolean onButtonClick(int button) {
				boolean dismiss = false;
				// Any button other than 1 closes the dialog. For button 1, an empty password keeps
				// the dialog open with a warning; otherwise the uuid and password go into
				// currentUser, which is not saved here.
				if (button != 1) {
					dismiss = true;
				} else {
					EditText pswd = (EditText) view.findViewById(AppResources.id.setting_pswd);
					pswd.getText();
					String pswdStr = pswd.getText().toString();

					if ("".equals(pswdStr)) {
						DiaDD.showToastResource(context, AppResources.string.warn_invalid_uname_pswd);
					} else {
						dismiss = true;
						currentUser.uuid = uuid;
						currentUser.password = pswdStr;

						if (listener != null) {
							listener.onUuidChanged(uuid, pswdStr);
						}
					}
				}

				return dismiss;
			}

		});
	}

	public static boolean hasCredentials(Context context) {
		boolean hasIt = !StringHandle.isEmpty(currentUser.password) && !StringHandle.isEmpty(currentUser.uuid);

		// The prompt is a side effect: the dialog opens and false returns at once, before the user
		// answers.
		if (!hasIt) {
			promptCredentials(context);
		}

		return hasIt;
	}

	public static void promptCredentials(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(AppResources.layout.uname_pswd_input, null, false);
		DiaDD.showStrDialog(context, null, "input uname & pswd", AppResources.string.txt_ok, new Runnable() {
			
			@Override
			public void run() {
				
			}
		}, AppResources.string.txt_cancel, null,
				view);

		DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {

			@Override
			public boolean onButtonClick(int button) {
				boolean dismiss = false;
				if (button != 1) {
					dismiss = true;

				} else {
					EditText uname = (EditText) view.findViewById(AppResources.id.setting_uname);
					EditText pswd = (EditText) view.findViewById(AppResources.id.setting_pswd);
					String unameStr = uname.getText().toString();
					String pswdStr = pswd.getText().toString();

					if ("".equals(unameStr) || "".equals(pswdStr)) {
						DiaDD.showToastResource(context, AppResources.string.warn_invalid_uname_pswd);
					} else {
						dismiss = true;
						// The typed user name goes into name, not uuid, yet listener receives it
						// in its uuid position.
						currentUser.name = unameStr;
						currentUser.password = pswdStr;

						if (listener != null) {
							listener.onUuidChanged(unameStr, pswdStr);
						}
					}
				}

				return dismiss;
			}
		});
	}

	/**
	 * Resets level to 1 and clears the password both in memory and in storage; uuid and name stay.
	 */
	public static void logout(Context context) {
		level=1;
		currentUser.password = null;

		UserInfo.clearPassword(context);
	}

	/**
	 * Changes only the in-memory copy; nothing is saved.
	 */
	public static void clearCredentials() {
		currentUser.uuid = null;
		currentUser.password = null;
	}

}
