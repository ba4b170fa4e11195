package com.belronix.apps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.cropepics.EditActivity;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.FileChooser;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;

import java.io.File;

/**
 * 设置 User
 */
public class UserInfoAC extends BaseAC implements View.OnClickListener {

	public static boolean hideLogin;
	EditText nameInput, pswdInput, descInput;

	TextView loginButton;

	ImageView avatarView;

	boolean saved, registered;

	CenterWorker worker;

	UserInfo user;

	FileChooser picker;

	String newPswd, oldPswd;

	TextView titleView;

	float density;

	String capturedPath, cropPath;

	boolean retried = false;

	final int cmdSetInfo = 16;

	private void showPasswordDialog(int title, int hint) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(AppResources.layout.pswd_input, null, false);
		TextView msg = (TextView) view.findViewById(AppResources.id.pswd_input_msg);
		if (msg != null) {
			msg.setText(hint);
		}

		DiaDD.showResDialogWithViewOnly(this, null, title, AppResources.string.txt_ok, null, AppResources.string.txt_cancel, null, view);
		DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
			@Override
			public boolean onButtonClick(int button) {
				boolean dismiss = false;
				if (button == -1) {
					dismiss = true;
				} else {
					EditText pswd = (EditText) view.findViewById(AppResources.id.setting_pswd);
					pswd.getText();
					String pswdStr = pswd.getText().toString();

					if ("".equals(pswdStr)) {
						DiaDD.showToastResource(UserInfoAC.this, AppResources.string.warn_invalid_uname_pswd);
					} else {
						dismiss = true;
						if (!newPswd.equals(pswdStr)) {
							int res = registered ? AppResources.string.warn_pswd_fail : AppResources.string.warn_new_pswd_not_match;
							DiaDD.showToastResource(UserInfoAC.this, res);
						} else {
							user.password = newPswd;

							syncToCenter();
						}
					}
				}
				return dismiss;
			}
		});
	}

	private void loadUserInfo() {
		nameInput.setText(user.name);
		pswdInput.setText(user.password);
		descInput.setText(user.description);

		if (user.icon != null) {
			loadAvatar(user.icon);
		}
	}

	private void refreshViews() {
		titleView.setCompoundDrawablesWithIntrinsicBounds(AppResources.mipmap.super_man, 0, 0, 0);

		UserInfo info = UserInfo.getCurrentUser(this);

		nameInput.setText(info.name);
		pswdInput.setText(info.password);
	}

	private void upgradeRights() {
		final String name = nameInput.getText().toString();
		if ((name == null) || "".equals(name)) {
			showMessage("name cant be empty");
			return;
		}

		final String pswd = pswdInput.getText().toString();

		if ((pswd == null) || "".equals(pswd)) {
			showMessage("pswd cant be empty");
			return;
		}

		final TaskScheduler scheduler = TaskScheduler.getInstance();
		scheduler.execute(new Task() {

			@Override
			public void onRun() {
				CLCenterClient client = CLCenterClient.getInstance();
				int connection = client.connectCLCenter();
				if (connection > 0) {
					final int FIELD_PASSWORD = 4;

					final UserInfo user = UserInfo.getCurrentUser(getActivity());

					int[] batchCmds = new int[] { 16, 7 };

					client.writeArgCmds(connection, batchCmds);

					client.writeArgLong(connection, 1, user.uid);
					client.writeArgString(connection, 3, name);
					client.writeArgString(connection, FIELD_PASSWORD, pswd);

					client.writeChar(connection, '\0');

					CLCenterClient.Responce r = client.getResponce(connection);

					if (r.isSuccess()) {
						final int rights = r.getInt(1);
						TagLogger.logError(this, "i got new rights " + rights);

						UserSession.level = rights;

						postAlert("upgrade rights success");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshViews();
							}
						});
					} else {
						postAlert("failed in upgrade rights");
					}

					client.disconnectClCenter(connection);
				} else {
					postAlert("failed to login super manager");
				}
			}

			@Override
			public boolean isFront() {
				return true;
			}
		});
	}

	private void loadAvatar(String path) {
		path = (this.user.providerKey > 0) ? StringHandle.withSchemeAndPort(path, 1, this.user.providerKey) : StringHandle.withSchemeAndPort(path, 3, 0);

		ImageLoader.getInstance().display(avatarView, path, new ImageLoader.LoadCallback() {

			@Override
			public void onLoadFailed(ImageView view) {
				avatarView.setVisibility(View.GONE);
			}
		});
	}

	private void submit() {
		final String name = this.nameInput.getText().toString();

		if ((name != null) && !"".equals(name)) {
			this.user.name = name;
		}

		if (superManagerMode) {
			this.user.uuid = name;
			this.registered = false;
		} else {
			this.user.uuid = UserSession.getUuid(this);
		}

		final String desc = this.descInput.getText().toString();
		if ((desc != null) && !"".equals(desc)) {
			this.user.description = desc;
		}

		final String pswd = this.pswdInput.getText().toString();

		if ((pswd == null) || "".equals(pswd)) {
			DiaDD.showToastResource(this, AppResources.string.txt_pswd_cant_be_null);
			return;
		}

		newPswd = pswd;
		oldPswd = user.password;

		if (registered) {
			if (pswd.equals(user.password)) {

				if (pswd.equals("111111")) {
					String strFormat = getResources().getString(AppResources.string.initial_pswd);
					DiaDD.showToastText(this, strFormat + "111111");
				}

				showPasswordDialog(AppResources.string.txt_input_pswd_quanquan, AppResources.string.txt_input_pswd_p);
			} else {
				showChangePasswordDialog();
			}
		} else {
			this.user.password = "111111";

			syncToCenter();
		}

	}

	private void logoutAndFinish() {
		UserSession.logout(this);

		setResult(RESULT_OK);
		finish();
	}

	private void showChangePasswordDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(AppResources.layout.user_ac_edit_pswd_change, null, false);
		DiaDD.showResDialogWithViewOnly(this, null, AppResources.string.txt_pswd_check, AppResources.string.txt_ok, null, AppResources.string.txt_cancel, null, view);
		DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
			@Override
			public boolean onButtonClick(int button) {
				boolean dismiss = false;
				if (button == -1) {
					dismiss = true;
				} else {
					EditText pswdFormer = (EditText) view.findViewById(AppResources.id.setting_pswd_former);
					EditText pswdNew = (EditText) view.findViewById(AppResources.id.setting_pswd_new);
					String pswdFormerStr = pswdFormer.getText().toString();
					String pswdNewStr = pswdNew.getText().toString();

					if ("".equals(pswdFormerStr) || "".equals(pswdNewStr)) {
						DiaDD.showToastResource(UserInfoAC.this, AppResources.string.warn_invalid_uname_pswd);
					} else {
						dismiss = true;
						if (!user.password.equals(pswdFormerStr)) {
							DiaDD.showToastResource(UserInfoAC.this, AppResources.string.warn_pswd_fail);
						} else if (!newPswd.equals(pswdNewStr)) {
							DiaDD.showToastResource(UserInfoAC.this, AppResources.string.warn_new_pswd_not_match);
						} else {
							user.password = newPswd;

							syncToCenter();
						}
					}
				}
				return dismiss;
			}
		});
	}

	private void syncToCenter() {
		this.worker.connect();
		this.worker.sendUserInfo(this.user.toJson());
		if (cropPath != null)
			this.worker.uploadAvatar(cropPath);
		this.worker.finish3();
	}

	private void finishRegistration() {

		if (registered) {
			showAlert(AppResources.string.txt_edit_user_success);
		} else {
			showAlert(AppResources.string.txt_register_user_success);

			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onBackPressed();
				}
			}, 10);
		}

		saved = true;

		CLCenterClient.getInstance().setUnamePswd(user.name, user.password);

		UserInfo.saveUser(getActivity(), user);
		UserInfo.getCurrentUser(this).copyFrom(user);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		this.handler = new Handler();

		ImageLoader.init(this);

		this.setContentView(AppResources.layout.ac_user_info);

		nameInput = (EditText) this.findViewById(AppResources.id.user_ac_name);
		pswdInput = (EditText) this.findViewById(AppResources.id.user_ac_pswd);

		descInput = (EditText) this.findViewById(AppResources.id.user_ac_desc);

		loginButton = (TextView) this.findViewById(AppResources.id.user_ac_login);

		avatarView = (ImageView) this.findViewById(AppResources.id.user_ac_header);
		if (hideLogin) {
			loginButton.setVisibility(View.GONE);
		}

		this.picker = new FileChooser(this);

		titleView = (TextView) this.findViewById(AppResources.id.user_ac_title);
		if (UserSession.isLevelAtLeast15()) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(AppResources.mipmap.super_man, 0, 0, 0);
		}

		this.findViewById(AppResources.id.user_ac_edit_submit).setOnClickListener(this);
		this.findViewById(AppResources.id.user_ac_title).setOnClickListener(this);
		loginButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		this.worker = new CenterWorker();

		this.density = this.getResources().getDisplayMetrics().density;

		this.registered = getIntent().getBooleanExtra("isRegistered", false);

		UserInfo user = UserInfo.getCurrentUser(this);
		this.user = new UserInfo(user);
		if (registered) {
			loadUserInfo();
		} else {
			this.findViewById(AppResources.id.user_ac_top).setVisibility(View.GONE);
			this.findViewById(AppResources.id.user_ac_top_sepa).setVisibility(View.GONE);

			loginButton.setBackground(getResources().getDrawable(AppResources.drawable.dr_round_blue_bg));
			loginButton.setText(getString(AppResources.string.txt_register));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestPick) {
			if (resultCode == RESULT_OK) {
				String path = this.picker.getFilePath(resultCode, data);

				capturedPath = path;

				String cropPath = FileUtil.randomLetters(10) + FileUtil.getFileExtension(path);

				cropPath = FileUtil.getExternalCachePath(this, cropPath);
				// starts system crop action
				Intent intent = new Intent("com.android.camera.action.CROP");
				Uri uri = FileUtil.getFileUri(new File(cropPath), intent);

				intent.setDataAndType(uri, "image/*");

				intent.putExtra("scale", true);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 340);
				intent.putExtra("outputY", 340);

				this.cropPath = cropPath;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				try {
					startActivityForResult(intent, requestCrop);
				} catch (Exception e) {
					// not able to handle crop on this device
					// custom edit and crop
					intent = new Intent(this, EditActivity.class);

					intent.putExtra("EDIT_PICTURE_PATH_KEY", path);
					intent.putExtra("EDIT_PICTURE_PAPER_TYPE_KEY", 1.0f);
					intent.putExtra("EDIT_PICTURE_OUTPUT_PATH_KEY", cropPath);

					this.cropPath = cropPath;

					startActivityForResult(intent, requestEdit);
				}

			} else {
				DiaDD.showToastResource(this, AppResources.string.txt_sele_avator_fail);
			}
		} else if (requestCode == requestEdit || requestCode == requestCrop) {

			if (resultCode == RESULT_OK || requestCode == requestEdit) {
				if (cropPath != null && new File(cropPath).exists()) {
					user.icon = this.cropPath;
					loadAvatar(StringHandle.withScheme(this.cropPath, 0));
				}
			} else if (requestCode == requestCrop) {
				// try customer edit at this point
				String path = capturedPath;

				String cropPath = "user_avator" + FileUtil.getFileExtension(path);
				cropPath = FileUtil.getExternalCachePath(this, cropPath);

				Intent intent = new Intent(this, EditActivity.class);

				intent.putExtra("EDIT_PICTURE_PATH_KEY", path);
				intent.putExtra("EDIT_PICTURE_PAPER_TYPE_KEY", 1.0f);
				intent.putExtra("EDIT_PICTURE_OUTPUT_PATH_KEY", cropPath);

				this.cropPath = cropPath;

				startActivityForResult(intent, requestEdit);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (saved) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	Runnable resetClicks = new Runnable() {

		@Override
		public void run() {
			clicksLeft = 7;
		}
	};

	int clicksLeft = 7;

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == AppResources.id.user_ac_login) {
			if (registered) {
				logoutAndFinish();
			} else {
				submit();
			}
		} else if (id == AppResources.id.user_ac_edit_submit) {

			if (superManagerMode) {
				upgradeRights();
			} else {
				submit();
			}
		} else if (id == AppResources.id.user_ac_header) {
			picker.openFilePicker(this, requestPick);
		} else if (id == AppResources.id.user_ac_title) {

			// repeated quick taps on the title switch to super manager login
			handler.removeCallbacks(resetClicks);

			if (clicksLeft-- > 0) {

				showFadeOut(view);
				handler.postDelayed(resetClicks, 1000);
			} else if (clicksLeft < 0) {
				DiaDD.showToastText(this, "input super manager name & pswd");

				nameInput.setHint("manager name");
				nameInput.setText("");

				this.titleView.setText(AppResources.string.txt_supe_manager_login);

				pswdInput.setText("");
				pswdInput.setHint("manager pswd");

				this.superManagerMode = true;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (worker != null) {
			worker.release();
		}
	}

	boolean superManagerMode;

	final int requestPick = 2;
	final int requestEdit = 3;

	final int requestCrop = 4;

	class CenterWorker {
		CLCenterClient client;
		int connection;

		Handler handler;

		HandlerThread handlerThread;
		boolean closed = false;

		boolean threadStarted;

		boolean hadError;

		public CenterWorker() {
			this.client = CLCenterClient.getInstance();
			this.handlerThread = new HandlerThread(" apk upload helper");
		}

		private boolean checkResult(CLCenterClient.ConnectionResult result) {
			if (!result.hasCode())
				return true;

			if (result.code == 502 && !retried) {
				// retry once with the registration flag flipped
				retried = true;

				registered = registered ? false : true;

				UserInfoAC.this.handler.post(new Runnable() {

					@Override
					public void run() {
						syncToCenter();
					}
				});
			}

			fail(result.message);

			return false;
		}

		private boolean uploadFile(final int type, final String path) {
			if (closed)
				return false;

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (closed)
						return;

					client.writeInt(connection, cmdSetInfo);

					client.writeInt(connection, type);

					client.writeChar(connection, '\u0004');
					client.writeStringVerified(connection, user.uuid);

					client.writeChar(connection, '\0');

					if (!readErrorCheck())
						return;

					int cmd = client.readInt(connection);
					String dest = client.readString(connection);

					if (dest == null) {
						fail("failed to read dest path");
						return;
					}

					String ext = FileUtil.getFileExtension(path);

					int li = dest.lastIndexOf(".");
					String name = li > 0 ? dest.substring(0, li) : dest;
					name = name + ext;

					String writeResult = client.writeFile(connection, path, name, cmd);

					CLCenterClient.ConnectionResult cresult = client.parseConnctionResult(writeResult);

					if (checkResult(cresult)) {
						TagLogger.logDebug(this, "upload uci success");
						client.writeInt(connection, cmdSetInfo);

						client.writeInt(connection, type + 1);

						client.writeChar(connection, '\u0004');
						client.writeStringVerified(connection, user.uuid);

						client.writeChar(connection, '\u0005');
						client.writeStringVerified(connection, name);

						client.writeChar(connection, '\0');
					}
				}
			});

			return true;
		}

		private void connect() {

			if (!threadStarted) {
				threadStarted = true;

				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}

			if (connection > 0 && !hadError)
				return;

			// Cleared here, before the steps queued after this call test it.
			closed = false;
			handler.post(new Runnable() {

				@Override
				public void run() {
					int connection = client.connectCLCenter();
					if (connection < 0) {
						closed = true;
						hadError = true;
						fail("failed in connecting with cl center");
					}
					CenterWorker.this.connection = connection;
				}
			});
		}

		private void fail(String message) {
			closed = true;

			client.disconnectClCenter(connection);

			decrementLoading();

			if (connection > 0) {
				CLCenterClient client = CLCenterClient.getInstance();
				client.disconnectClCenter(connection);

				connection = 0;
			}

			TagLogger.logError(this, message);

			DiaDD.showToastText(getActivity(), message);
		}

		private boolean readErrorCheck() {
			CLCenterClient.ConnectionResult errtag = client.readErroInfo(connection);
			return checkResult(errtag);
		}

		public void release() {
			if (handler != null && handler.getLooper() != null) {
				handler.getLooper().quit();
			}
		}

		public boolean sendUserInfo(final String userinfo) {
			if (closed)
				return false;

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (closed)
						return;

					if (registered) {
						client.sendUserInfo(connection, 1, userinfo, oldPswd, user.uuid);
					} else {
						client.sendUserInfo(connection, 0, userinfo, null, user.uuid);
					}

					CLCenterClient client = CLCenterClient.getInstance();
					CLCenterClient.Responce r = client.getResponce(connection);

					if (r.isSuccess()) {
						user.uid = r.getLong(1);

						UserSession.level = r.getInt(2);

					} else {
						fail(r.getMessage());
					}
				}
			});
			return true;
		}

		public void finish3() {
			if (this.closed)
				return;

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (closed)
						return;

					TagLogger.logError(this, "finished is called ");

					UserInfoAC.this.handler.post(new Runnable() {

						@Override
						public void run() {
							finishRegistration();
						}
					});

					client.disconnectClCenter(connection);
					hadError = true;

					UserInfo.saveUser(getActivity(), user);
				}
			});
		}

		public boolean uploadAvatar(String path) {
			return uploadFile(3, path);
		}
	}
}
