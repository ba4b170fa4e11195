/*
 * Lets the user pick an APK, or edit an app handed over through PrefsHelper memory, and shows its
 * icon, label, package and version. It also collects update notes, a description and screenshots,
 * then uploads everything to the CL center server. Picking and editing run on the main thread and
 * fill appInfo, apkPath, iconPath and picturePaths; for a new app the submit button appears once
 * stepFlags reaches 7. The inner Uploader queues connect, rights check, registration, file
 * transfers and commit on one HandlerThread, so they run in that order, and a failure sets aborted
 * so later queued steps skip. Deleting an existing app runs on TaskScheduler and closes the screen
 * on success.
 */
package com.belronix.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.ac.DrawerAC;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.ImageLoader.LoadCallback;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.CLCenterClient.ConnectionResult;
import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferHelper;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.offerbar.UuidHelper.OfferLoginCallback;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.FileChooser;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.DrawerView;
import com.android.carl.carllib.view.FadeAnimation;
import com.android.carl.carllib.view.QYImageGridView;
import com.app.cache.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

public class NewAPPAC extends DrawerAC implements View.OnClickListener {

	ImageView iconView;
	TextView nameView;
	TextView packageView;
	TextView versionView;
	TextView updateInfoView;
	TextView descriptionView;
	QYImageGridView picturesView;
	View submitContainer;

	/**
	 * Request codes and edit modes are plain ints; editMode is MODE_DESCRIPTION, MODE_UPDATE_INFO,
	 * or 0 or -1 when no edit overlay is open.
	 */
	final int REQUEST_PICK_APK = 1;
	final int MODE_DESCRIPTION = 2;
	final int MODE_UPDATE_INFO = 3;
	final int REQUEST_PICK_PICTURES = 4;
	
	PackageInfo packageInfo;
	
	Handler mainHandler;
	
	OfferAppInfo appInfo;
	String apkPath;
	String[] picturePaths;
	String appLabel;
	String iconPath;
	/**
	 * These flags decide which files uploadApp sends, so editing an existing app without picking
	 * new files uploads only the JSON and the commit.
	 */
	boolean apkChanged;
	boolean picturesChanged;
	
	FrameLayout rootLayout;
	int editMode;
	View editView;
	FileChooser mediaPicker;
	String updateInfo;
	String description;
	FadeAnimation progressDialog;

	@Override
	public View createTopView(ViewGroup top) {
		return null;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		ImageLoader.init(this);
		mediaPicker = new FileChooser(this);
		// An app handed over under "app_detail_app" opens the screen in edit mode with delete
		// enabled. With none, the APK picker opens at once, and a cancel there finishes the
		// activity (see onActivityResult).
		Object temp = PrefsHelper.removeMemory("app_detail_app");
		if(temp != null){
			appInfo = (OfferAppInfo) temp;
			showAppDetail();
			findViewById(AppResources.id.app_edit_delete).setOnClickListener(this);
		}else{
			mediaPicker.openMediaPicker(this, REQUEST_PICK_APK,8);
			findViewById(AppResources.id.app_edit_delete).setVisibility(View.GONE);
		}
		// Edit overlays from showEditView are added to android.R.id.content, so they cover the
		// whole screen.
		rootLayout = (FrameLayout) findViewById(android.R.id.content);
		mainHandler = new Handler();
		getDrawerView().pinHeader();
	}

	/**
	 * load icon drawable from apk file
	 */
	@SuppressWarnings("rawtypes")
	public Drawable loadApkIcon(Context context , String absPath){
		// Reads the APK without installing it through the hidden PackageParser. It then builds a
		// Resources object over a fresh AssetManager pointed at the file, so the APK's own icon
		// and label ids resolve. As side effects it starts saving the icon and sets appLabel. Any
		// exception on this reflective path is printed and null is returned.
		try {
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Class[] typeArgs = {String.class};
			// newer platforms use a no-arg parser and a two-arg parsePackage
			boolean newParser = Build.VERSION.SDK_INT>19;
		    Constructor pkgParserCt;
			if(newParser){
			    pkgParserCt = pkgParserCls.getConstructor();
			}else{
			    pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			}
		    Object[] valueArgs = {absPath};
		    Object pkgParser = newParser ? pkgParserCt.newInstance() : pkgParserCt.newInstance(valueArgs);
		    DisplayMetrics metrics = new DisplayMetrics();
		    metrics.setToDefaults();
		    Object pkg = pkgParserCls.getDeclaredMethod("parsePackage",
		    		newParser ? new Class[]{File.class, int.class}
		    		: new Class[]{File.class, String.class, DisplayMetrics.class, int.class})
		    		.invoke(pkgParser,
		    		newParser ? new Object[]{new File(absPath), Integer.valueOf(0)}
		    		: new Object[]{new File(absPath), absPath, metrics, Integer.valueOf(0)});
			// The icon and label ids in applicationInfo belong to the APK's own resource table, so
			// they are resolved against apkRes and not this app's resources.
			ApplicationInfo info = (ApplicationInfo) pkg.getClass().getDeclaredField("applicationInfo").get(pkg);
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			Object assetMag = assetMagCls.newInstance();
			assetMagCls.getDeclaredMethod("addAssetPath", String.class).invoke(assetMag, absPath);
			Resources res = context.getResources();
			Resources apkRes = (Resources) Resources.class.getConstructor(assetMag.getClass(),
					res.getDisplayMetrics().getClass(), res.getConfiguration().getClass())
					.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());
			// An icon id of 0 means the APK declares no icon; null is then returned and appLabel
			// keeps its old value.
			if (info != null && 0 != info.icon) {
	        	Drawable icon = apkRes.getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XXXHIGH);
	        	// If the XXXHIGH lookup gives null, the loop tries i=5 (XXXHIGH again), 4 XHIGH, 3
	        	// HIGH and 2 MEDIUM. At i=1 it takes getDrawable at the default density and stops.
	        	// It leaves earlier as soon as any lookup returns non-null.
	        	for(int i=5;icon==null;i--){
	        		int dpi = 640;
	        		switch (i) {
					case 5:
						dpi = DisplayMetrics.DENSITY_XXXHIGH;
						break;
					case 4:
						dpi = DisplayMetrics.DENSITY_XHIGH;
						break;
					case 3:
						dpi = DisplayMetrics.DENSITY_HIGH;
						break;
					case 2:
						dpi = DisplayMetrics.DENSITY_MEDIUM;
						break;

					default:
						break;
					}
	        		if(i <= 1){
	        			icon = apkRes.getDrawable(info.icon);
	        			break;
	        		}
	        		icon = apkRes.getDrawableForDensity(info.icon, dpi);
	        	}
	        	// The icon must be a BitmapDrawable here; any other drawable throws on the cast
	        	// and the catch returns null. The file is written later on a background thread.
	        	saveIconToFile(((BitmapDrawable) icon).getBitmap());
	        	// loadApkFile reads appLabel right after this method returns. The label comes from
	        	// the label resource first, then the non-localized label.
	        	if (info.labelRes != 0) {
	        		appLabel = apkRes.getString(info.labelRes);
	        	} else if (info.nonLocalizedLabel != null) {
	        		appLabel = info.nonLocalizedLabel.toString();
	        	}
	        	return icon;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes the icon as PNG into a cache temp file named after packageInfo.packageName, so
	 * packageInfo must already be set; loadApkFile sets it before calling loadApkIcon.
	 */
	private void saveIconToFile(final Bitmap iconBmp) {
		if(iconBmp == null){
			return;
		}
		TagLogger.logDebug(this, "out put apk icon : "+iconBmp.getWidth()+" "+iconBmp.getHeight());
		// The dialog is dismissed on the main thread, whether the write worked or not.
		progressDialog = DiaDD.createProgressDialog(this);
		new Thread() {

			@Override
			public void run() {
				File outputFile = FileUtil.createCacheTempFile(NewAPPAC.this, packageInfo.packageName+"-icon", ".png");
				if(outputFile == null){
					TagLogger.logDebug(this, "create temp file failed");
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							DiaDD.showToastText(NewAPPAC.this,"create temp file to save icon failed ");
							progressDialog.dismiss();
							progressDialog = null;
						}
					});
					return;
				}
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					// PNG is lossless, so the quality argument of 100 has no effect.
					iconBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					// iconPath is set only after a successful write; uploadApp skips the icon
					// while it is null.
					iconPath = outputFile.getAbsolutePath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
						}
					});
				}
			}
		}.start();
	}

	@Override
	public View createMainView(ViewGroup mainContainer) {
		View contentView = getLayoutInflater().inflate(AppResources.layout.new_app_top, mainContainer, false);
		iconView = (ImageView)contentView.findViewById(AppResources.id.new_app_icon);
		// The launcher icon shows until an APK icon or the remote icon of an existing app replaces
		// it.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(AppResources.mipmap.ic_launcher);
		iconView.setImageBitmap(drawable.getBitmap());//default icon
		nameView= (TextView) contentView.findViewById(AppResources.id.app_detail_name);
		packageView = (TextView) contentView.findViewById(AppResources.id.new_app_pkg);
		versionView = (TextView) contentView.findViewById(AppResources.id.new_app_version_info);
		return contentView;
	}

	@Override
	public View createDrawerView(ViewGroup behindContainer) {
		View upWin = getLayoutInflater().inflate(AppResources.layout.new_app_sub_window, behindContainer, false);
		updateInfoView = (TextView) upWin.findViewById(AppResources.id.new_app_update_info);
		descriptionView = (TextView) upWin.findViewById(AppResources.id.new_app_desc_info);
		picturesView = (QYImageGridView) upWin.findViewById(AppResources.id.new_app_imgs);
		upWin.findViewById(AppResources.id.new_app_sub_add_update).setOnClickListener(this);
		upWin.findViewById(AppResources.id.new_app_sub_add_desc).setOnClickListener(this);
		upWin.findViewById(AppResources.id.new_app_sub_add_pics).setOnClickListener(this);
		// The drawer content must implement DrawerView.ScrollTarget, or this cast throws.
		getDrawerView().setScrollView((DrawerView.ScrollTarget) upWin);
		// Submit stays hidden until addStepFlag reaches 7 or showAppDetail reveals it for an
		// existing app.
		submitContainer = upWin.findViewById(AppResources.id.top_title_container);
		submitContainer.setOnClickListener(this);
		submitContainer.setVisibility(View.GONE);
		return upWin;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the APK request, any result other than RESULT_OK finishes the screen with
		// RESULT_CANCELED. An OK result loads the file only when its path ends in ".apk" in any
		// letter case, so "App.APK" passes; any other file is ignored without a message.
		switch (requestCode) {
		case REQUEST_PICK_APK:
			if(resultCode == RESULT_OK){
				String apkSelected = mediaPicker.getFilePath(resultCode, data);
				if(apkSelected != null && apkSelected.toLowerCase().endsWith(".apk")){
					apkChanged = true;
					loadApkFile(apkSelected);
				}
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
			
		case REQUEST_PICK_PICTURES:
			// A new picture selection replaces the earlier one rather than adding to it, and sets
			// step bit 1.
			String[] picSelected = mediaPicker.getSelectedFiles(resultCode, data);
			if(picSelected != null && picSelected.length>0){
				picturePaths = picSelected;
				if(picturesView.getVisibility() != View.VISIBLE){
					picturesView.setVisibility(View.VISIBLE);
				}
				picturesView.setPictures(picturePaths);
				picturesChanged = true;
				addStepFlag(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh OfferAppInfo from the archive's version code, the label loadApkIcon just set,
	 * and any update notes or description already typed, so text entered before picking is kept. A
	 * missing file only shows a toast. An archive the PackageManager cannot parse leaves
	 * everything unchanged.
	 */
	private void loadApkFile(String path) {
		if(new File(path).exists()){
			apkPath = path;
			PackageManager pm = getPackageManager();
			packageInfo =pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if(packageInfo!= null){
				Drawable icon =loadApkIcon(this , apkPath);
				iconView.setImageDrawable(icon);
				// keyId stays -1 until registerApp reads an id from the server.
				OfferAppInfo info =new OfferAppInfo(uploader.keyId, packageInfo.versionCode, appLabel, updateInfo, description);
				info.packageName = packageInfo.packageName;
				if(picturePaths != null && picturePaths.length>0){
					info.largeImageUrl = StringHandle.joinCommas(picturePaths);
				}
				appInfo = info;
				refreshInfo();
				addStepFlag(2);
			}
		}else{
			DiaDD.showToastText(this, "the file does not exsit");
		}
	}

	@Override
	public void onBackPressed() {
		// While an edit overlay is open, Back closes it without saving the typed text.
		if(editMode == MODE_DESCRIPTION || editMode == MODE_UPDATE_INFO){
			rootLayout.removeView(editView);
			editMode=-1;
		}else{
			super.onBackPressed();
		}
	}
	
	private void showEditView(int mode){
		editMode = mode;
		final View editLayout = getLayoutInflater().inflate(AppResources.layout.new_app_edit_text, rootLayout, false);
		editView =editLayout; 
		rootLayout.addView(editLayout);
		String hint = null;
		// The field is prefilled with the current text for that mode, or left empty before any app
		// is loaded.
		if(appInfo ==null){
			hint ="";
		}else if(editMode == MODE_DESCRIPTION){
			hint = appInfo.info;
		}else if(editMode == MODE_UPDATE_INFO){
			hint = appInfo.updateInfo;
		}
		EditText editText = (EditText) editLayout.findViewById(AppResources.id.new_app_edit_text);
		editText.setText(hint);
		editLayout.findViewById(AppResources.id.new_app_edit_text_done).setBackgroundColor(getResources().getColor(AppResources.color.google_green));
		editLayout.findViewById(AppResources.id.new_app_edit_text_done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText editText = (EditText) editLayout.findViewById(AppResources.id.new_app_edit_text);
				String string = editText.getText().toString();
				saveEditedText(string);
				rootLayout.removeView(editLayout);
				// Setting 0 here and -1 elsewhere both count as no open overlay, because
				// onBackPressed only checks the two edit modes.
				editMode = 0;
			}
		});
	}
	
	/**
	 * Acts on the current editMode, so every caller sets editMode first. A non-empty description
	 * sets step bit 4. Update info sets no bit, so submit does not depend on it.
	 */
	private void saveEditedText(String string) {
		if(editMode == MODE_DESCRIPTION){
			description = string;
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
			// appInfo exists only after an APK is loaded or an app is passed in.
			if(appInfo != null){
				appInfo.info = description;
			}
			if(description != null && !"".equals(description)){
				addStepFlag(4);
			}
		}else if(editMode == MODE_UPDATE_INFO){
			updateInfo = string;
			updateInfoView.setText(updateInfo);
			if(appInfo != null){
				appInfo.updateInfo = updateInfo;
			}
			updateInfoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		new ClickDebouncer(mainHandler , v);
		int id = v.getId();
		if (id == AppResources.id.app_edit_delete) {
			// The delete button plays a FadeAnimation snapshot before the delete request starts.
			new FadeAnimation(v){
				
				@Override
				public void onShownChanged(boolean shown) {
				}
				
				@Override
				public void onAnimationStateChanged(boolean animating) {
				}
			}.showSnapshot();
			deleteApp();
		} else if (id == AppResources.id.new_app_sub_add_desc) {
			showEditView( MODE_DESCRIPTION);
		} else if (id == AppResources.id.new_app_sub_add_pics) {
			mediaPicker.openMultiFilePicker(this, REQUEST_PICK_PICTURES);
		} else if (id == AppResources.id.new_app_sub_add_update) {
			showEditView( MODE_UPDATE_INFO);
		} else if (id == AppResources.id.top_title_container || id == AppResources.id.new_app_title) {
			// With stored credentials the upload starts at once. Otherwise a login callback is
			// registered, and the upload runs when the uuid changes.
			if(UserSession.hasCredentials(this)){
				uploadApp();
			}else{
				UserSession.setListener(new OfferLoginCallback() {
					@Override
					public void onUuidChanged(String uuid, String cookieKey) {
						uploadApp();
					}
				});
			}
		}
	}
	
	/**
	 * Each uploader call only posts work, so this returns at once. The steps run in call order on
	 * the worker thread, and every step after registerApp uses the keyId it reads. The loading
	 * count raised here is lowered by fail or onUploadSuccess. Nothing happens while appInfo is
	 * null.
	 */
	private void uploadApp(){
		if(appInfo != null){
			incrementLoading();
			TagLogger.logError(this, "my app key id is " + uploader.keyId);
			// The serialized JSON is the registration payload that registerApp sends with state 1.
			JsonObject app =  OfferHelper.toAppParams(appInfo);
			StringBuilder sb = new StringBuilder();
			app.appendTo(sb);
			uploader.connect();
			uploader.checkRights();
			//register a new app info
			uploader.registerApp(sb.toString());
			//upload apk file
			if(apkPath != null && apkChanged){
				uploader.uploadApk(apkPath);
			}
			//upload app icon
			if(iconPath != null && apkChanged){
				uploader.uploadIcon(iconPath);
			}
			String[] picasPath= picturePaths;
			//upload pictures
			if(picasPath != null && picturesChanged){
				uploader.uploadPictures(picasPath);
			}
			//complete
			uploader.commit();
		}
	}
	
	private void refreshInfo(){
		if(appInfo != null){
			nameView.setText(appInfo.name);
			packageView.setText(appInfo.packageName);
			versionView.setText(""+appInfo.versionCode);
		}
	}
	
	/**
	 * Called from commit's step on the worker thread; it lowers the loading count and closes the
	 * screen with RESULT_OK.
	 */
	private void onUploadSuccess(){
		DiaDD.showToastText(this, "upload success!");
		decrementLoading();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Every request starts with CMD_START (501), followed by a state number and keyId.
	 */
	final int CMD_START = 1+500;
	
	/**
	 * Runs the upload protocol over a single connection, clientId, on its own HandlerThread. Each
	 * step checks aborted twice: when it is queued and again when it runs. The second check lets
	 * one failure cancel every step already queued behind it.
	 */
	class Uploader{
		/**
		 * clientId at or below 0 means no connection.
		 */
		int clientId, keyId = -1;
		boolean aborted = false;
		
		CLCenterClient client = CLCenterClient.getInstance();
		HandlerThread thread = new HandlerThread(" apk upload helper");
		Handler workHandler;
		
		/**
		 * A result carrying a code ends the upload through fail and returns false; code 102 also
		 * clears the stored credentials. Only a result with no code returns true.
		 */
		private boolean handleResult(ConnectionResult result) {
			if(result.hasCode()){
				if(result.code == 102){
					UserSession.clearCredentials();
				}
				fail(result.message);
				return false;
			}else{
				return true;
			}
		}
		
		/**
		 * The thread starts once, guarded by started. A new connection is queued when none exists
		 * or the last upload finished. The connection attempt runs on the worker, so clientId is
		 * valid only for steps queued after this call. On a negative result, aborted and finished
		 * are both set, so the queued steps return and the next submit reconnects.
		 */
		private void connect(){
			if(!started ){
				started = true;
				thread.start();
				workHandler = new Handler(thread.getLooper());
			}
			if(clientId <= 0 || finished){
				// Cleared here, before the steps queued after this call test it.
				aborted = false;
				workHandler.post(new Runnable() {
					
					@Override
					public void run() {
						int ip =client.connectCLCenter();
						if(ip<0){
							aborted = finished=true;
							fail("failed in connecting with cl center");
						}
						clientId = ip;
					}
				});
			}
		}
		
		private boolean checkResult(){
			return handleResult(client.readErroInfo(clientId));
		}
		
		/**
		 * Setting aborted makes every step already queued return early. Resetting clientId to 0
		 * makes the next connect open a new connection. It then lowers the loading count by one
		 * and shows the error as a toast.
		 */
		private void fail(String error){
			aborted = true;
			client.disconnectClCenter(clientId);
			decrementLoading();
			if(clientId > 0){
				CLCenterClient.getInstance().disconnectClCenter(clientId);
				clientId = 0;
			}
			TagLogger.logError(this, error);
			DiaDD.showToastText(NewAPPAC.this, error);
		}

		/**
		 * Two-phase transfer: the request with state asks the server for a destination path, the
		 * file is written there, and state+1 with that path confirms it. For example, uploadApk
		 * uses 2 then 3, and uploadIcon uses 4 then 5. A true return means the step was queued,
		 * not that it was sent.
		 */
		private boolean sendFile(final int state ,final String destName){
			if(aborted){
				return false;
			}
			workHandler.post(new Runnable() { 
				@Override
				public void run() {
					if(aborted){
						return;
					}
					client.writeInt(clientId, CMD_START);
					client.writeInt(clientId, state);
					client.writeInt(clientId, keyId);
					if(checkResult()){
						String apkPathInServer = client.readString(clientId);
						if(apkPathInServer != null){
							String result =client.writeFile(clientId ,destName , apkPathInServer,0);
							if(client.parseConnctionResult(result).hasCode()){
								fail("write file out error"+result);
								return;
							}
							client.writeInt(clientId, CMD_START);
							client.writeInt(clientId, state+1);
							client.writeInt(clientId, keyId);
							client.writeString(clientId, apkPathInServer);
							// The confirmation goes through checkResult, which calls fail if the
							// server returns a code.
							checkResult();
						}else{
							TagLogger.logError(this, "error : get output dir null");
							fail("error : get output dir null");
							return;
						}
					}
				}
			});
			return true;
			
		}
		
		/**
		 * whether has the right to upload apk to server
		 */
		public boolean checkRights(){
			// This step is queued even after an abort; the check when it runs covers that case.
			// The returned level is stored in UserSession.level, and a non-positive level fails
			// the upload.
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if(aborted){
						return;
					}
					UserInfo info = UserInfo.getCurrentUser(getActivity());
					int rights = client.checkAccesRights(clientId, info.uuid, info.password);
					UserSession.level = rights;
					if(!UserSession.isLevelPositive()){
						fail("no rights to upload apk to server");
						return;
					}
				}
			});
			return true;
		}
		
		public boolean registerApp(final String json) {
			if(aborted){
				return false;
			}
			// Sends state 1 with the JSON. On success, keyId becomes the server's value, which
			// sendFile, uploadPictures and commit use when they run after this step.
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if(aborted){
						return;
					}
					client.writeInt(clientId, CMD_START);
					client.writeInt(clientId, 1);
					client.writeInt(clientId, keyId);
					client.writeString(clientId, json);
					if(checkResult()){
						keyId = client.readInt(clientId);
						TagLogger.logError(this, "server returnd key id is "+keyId);
					}
				}
			});
			return true;
		}
		
		public boolean uploadPictures(final String[] paths){
			if(aborted){
				return false;
			}
			// Sends state 6 with the picture count. The server answers with a comma list of
			// destination names, and the upload fails unless that list has exactly paths.length
			// names.
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if(aborted){
						return;
					}
					client.writeInt(clientId, CMD_START);
					client.writeInt(clientId, 6);
					client.writeInt(clientId, keyId);
					client.writeInt(clientId, paths.length);
					if(checkResult()){
						String string = client.readString(clientId);
						if(string != null){
							String[] serverPaths = StringHandle.split(string, ",");
							if(serverPaths != null && serverPaths.length == paths.length){
								for(int i=0,N=paths.length;i<N;i++){
									// Each local extension is added to its server name. For
									// example, local "/sd/a.jpg" with server "p1" gives "p1.jpg".
									// No dot, or a dot only at index 0, leaves the name unchanged.
									int extInd =paths[i].lastIndexOf(".");
									if(extInd>0){
										String ext = paths[i].substring(extInd);
										serverPaths[i] +=ext;
									}
									String ret =client.writeFile(clientId, paths[i] , serverPaths[i], 0); 
									if(client.parseConnctionResult(ret).hasCode()){
										fail("failed in uploading  pics to server");
										return;
									}
								}
								// Once every file is written, state 7 confirms with the count and
								// the final names.
								client.writeInt(clientId, CMD_START);
								client.writeInt(clientId, 7);
								client.writeInt(clientId, keyId);
								client.writeInt(clientId, paths.length);
								StringBuilder sb = new StringBuilder();
								// Joins with commas and no trailing comma; "p1.jpg" and "p2.png"
								// become "p1.jpg,p2.png".
								for(int i=0,N=serverPaths.length;i<N;i++){
									sb.append(serverPaths[i]);
									if(i+1<N){
										sb.append(',');
									}
								}
								client.writeString(clientId, sb.toString());
								ConnectionResult result =client.readErroInfo(clientId);
								handleResult(result);
							}else{
								fail("send pics : server set destimg path name not right");
							}
						}else{
							fail("read dest path for upload pics failed");
						}
					}
				}
			});
			return true;
		}
		
		public boolean uploadApk(final String apkPath){
			return sendFile(2, apkPath);
		}
		
		public boolean uploadIcon(final String iconPath){
			return sendFile(4, iconPath);
		}
		
		/**
		 * complete the client translation and make the server to save all 
		 * uploaded files and info you just set.
		 */
		public void commit(){
			if(aborted){
				return;
			}
			// State 0 asks the server to keep everything sent so far. Success calls
			// onUploadSuccess. Either way the connection is closed and finished is set, so the
			// next connect opens a new connection.
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if(!aborted){
						client.writeInt(clientId, CMD_START);
						client.writeInt(clientId, 0);
						client.writeInt(clientId, keyId);
						// read the result from server
						ConnectionResult err =client.readErroInfo(clientId);
						if(err.hasCode()){
							fail(err.message);
						}else{
							onUploadSuccess();
						}
						client.disconnectClCenter(clientId);
						finished= true;
					}
				}
			});
		}
		
		/**
		 * started guards the one-time thread start; finished makes connect open a new connection.
		 */
		boolean started , finished;
		
		public void release() {
			if(workHandler == null || workHandler.getLooper() == null){
				return;
			}
			// Quitting the looper drops any queued steps that have not run yet.
			workHandler.getLooper().quit();
		}
	}
	
	Uploader uploader = new Uploader();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(uploader != null){
			uploader.release();
		}
	}
	
	private void showAppDetail() {
		// Fills the screen from the app passed in. The remote icon falls back to the launcher icon
		// on failure. Each comma-separated picture name is rewritten through withSchemeAndPort.
		refreshInfo();
		String url = StringHandle.withSchemeAndPort(appInfo.iconUrl, 1, OfferManager.contentProviderKey);
		ImageLoader.getInstance().display(iconView, url, new LoadCallback() {
			@Override
			public void onLoadFailed(ImageView view) {
				view.setImageResource(AppResources.mipmap.ic_launcher);
			}
		});
		String[] pictures = splitCsv(appInfo.largeImageUrl);
		if (pictures != null && pictures.length != 0) {
			for (int i = 0; i < pictures.length; i++) {
				pictures[i] = StringHandle.withSchemeAndPort(pictures[i], 1, OfferManager.contentProviderKey);
			}
			if (picturesView.getVisibility() != View.VISIBLE) {
				picturesView.setVisibility(View.VISIBLE);
			}
			picturesView.setPictures(pictures);
		} else {
			picturesView.setVisibility(View.GONE);
		}
		if (appInfo.updateInfo != null) {
			// Texts are routed through saveEditedText by setting editMode first, so the views and
			// appInfo update the same way as after a manual edit.
			editMode =MODE_UPDATE_INFO;
			saveEditedText(appInfo.updateInfo);
		}
		if (appInfo.info != null) {
			editMode =MODE_DESCRIPTION;
			saveEditedText(appInfo.info);
		}
		// 8 is already at least 7, so any later addStepFlag keeps submit visible; editMode is
		// reset so no overlay counts as open.
		stepFlags =8;
		submitContainer.setVisibility(View.VISIBLE);
		editMode =-1;
	}

	/**
	 * Null passes through as null, which showAppDetail treats like an empty list and hides the
	 * pictures.
	 */
	private String[] splitCsv(String src) {
		if (src == null) {
			return null;
		}
		return StringHandle.split(src, ",");
	}
	
	private void deleteApp() {
		TaskScheduler.getInstance().execute(new Task() {
			
			@Override
			public void onRun() {
				// Runs off the main thread, and the result is posted back through mainHandler.
				// Success shows a toast and closes the screen; failure shows a toast and keeps it
				// open.
				final boolean success = CLCenterClient.getInstance().sendAPPAction(appInfo.appId, 1);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							DiaDD.showToastResource(NewAPPAC.this, AppResources.string.warn_delete_success);
							finish();
						} else {
							DiaDD.showToastResource(NewAPPAC.this, AppResources.string.warn_delete_fail);
						}
					}
				});
			}
			
			@Override
			public boolean isFront() {
				return false;
			}
		});
	}
	
	/**
	 * Bits: 1 pictures chosen, 2 APK loaded, 4 description entered; 7 means all three are done.
	 */
	int stepFlags =0;// finish a step , check for right
	
	private void addStepFlag( int step){
		// Example: loading an APK (2) and then a description (4) gives 6, below 7, so submit stays
		// hidden. Choosing pictures ORs in 1, giving 7, and submit appears. Repeating a step
		// changes nothing because OR is idempotent.
		stepFlags |=step;
		if(stepFlags >=7){
			if(submitContainer.getVisibility() != View.VISIBLE){
				submitContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
