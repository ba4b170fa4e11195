/*
 * Drives one upload session over a CLCenterClient connection, with subclasses supplying the hooks
 * called around each step. connect opens the connection, checkRights checks the user's access
 * level, uploadFile or uploadPics send files, and finish2 reports success and closes the
 * connection. A failure goes through fail, which sets failed, drops the connection and posts
 * onError to the main thread; the later steps then return at once. The public steps return failed,
 * so true means the session has failed.
 */
package com.belronix.apps.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.CLCenterClient.ConnectionResult;
import com.android.carl.carllib.offerbar.CLCenterClient.Responce;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.belronix.apps.UserSession;

import java.io.File;

public abstract class UploadTask  {

	protected int progress = 0;


	protected int connection;

	protected boolean failed = false;

	/**
	 * Selects how results are read: 0 reads them straight from the connection, any other value
	 * reads a Responce whose fields 1 and 2 carry the hash code and destination name.
	 */
	protected int mode;

	protected CLCenterClient client = CLCenterClient.getInstance();
	
	UserInfo offerBar;
	
	Handler mainHandler;
	
	public UploadTask(Context context) {
		super();
		offerBar = UserInfo.getCurrentUser(context);
		mainHandler=new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns true when the last reply holds no error; in non-zero mode it also keeps the reply in
	 * response for the reads that follow.
	 */
	protected boolean checkError() {
		if (mode == 0) {
			ConnectionResult result = client.readErroInfo(connection);
			return checkResult(result);
		}
		response = client.getResponce(connection);
		return checkResponse(response);
	}

	
	private boolean checkResponse(Responce rs){
		boolean result=false;
		if(rs==null){
			fail("unknow er: Responce rs is null");
		}else if (rs.isError()) {
			fail(rs.getMessage());
		}else{
			result=true;
		}
		return result;
	}
	
	protected boolean checkResult(ConnectionResult result){
		if (result.hasCode()) {
			fail(result.message);
			return false;
		}
		return true;
	}

	public void connect() {
		failed=false;
		if (!started) {
			started = true;
		}
		// A new connection is opened when none is held or the session was closed; a negative
		// result is stored as is after fail has run.
		if (connection <= 0 || closed) {
			int newConnection = client.connectCLCenter();
			if (newConnection < 0) {
				failed = true;
				closed=true;
				fail("failed in connecting with cl center");
			}
			connection = newConnection;
		}
	}

	Responce response;

	/**
	 * onError is posted to the main looper, so subclasses receive it on the main thread whatever
	 * thread the upload runs on.
	 */
	protected void fail(final String message) {
		failed = true;
		client.disconnectClCenter(connection);
		if (connection > 0) {
			CLCenterClient.getInstance().disconnectClCenter(connection);
			connection = 0;
		}
		TagLogger.logError(this, message);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onError(message);
			}
		});
	
	}

	boolean started;

	boolean closed;

	protected abstract void onFileReady(int resID, String path);

	protected abstract void onUploaded(int resID, String destName);
	
	protected abstract void onSuccess();
	
	protected abstract void onBegin();
	
	protected abstract void onError(String message);
	
	protected String prepareLocalPath(String path){
		return path;
	}

	public boolean uploadFile(int resID, String localPath) {
		if (failed) {
			return failed;
		}
		onFileReady(resID, localPath);
		if (failed) {
			return failed;
		}
		if (checkError()) {
			int hashCode;
			String destName;
			if (mode == 0) {
				hashCode = client.readInt(connection);
				destName = client.readString(connection);
			} else {
				hashCode = response.getInt(1);
				destName = response.getString(2);
			}
			// The server's name keeps its stem but takes the local file's extension: for a server
			// name abc.tmp the stem abc is joined with FileUtil's extension of localPath; a name
			// whose only dot is at index 0 is kept whole.
			if (destName != null) {
				String ext = FileUtil.getFileExtension(localPath);
				int extIndex = destName.lastIndexOf(".");
				if (extIndex > 0) {
					destName = destName.substring(0, extIndex);
				}
				destName = destName + ext;
				String rep = client.writeFile(connection, localPath, destName,
						hashCode);
				if (!checkResult(client.parseConnctionResult(rep))) {
					return failed;
				}
				onUploaded(resID, destName);
				if (failed) {
					return failed;
				}
				if (!checkError()) {
					return failed;
				}
			} else {
				fail("failed to read dest path");
			}
		}
		return failed;
	}

	public boolean uploadPics(int taskId, String[] pics) {
		if (failed) {
			return failed;
		}
		onFileReady(taskId, null);
		if (failed) {
			return failed;
		}
		if (!checkError()) {
			return failed;
		}
		String destimg = null;
		int hashcode;
		if (mode == 0) {
			hashcode = client.readInt(connection);
			destimg = client.readString(connection);
		} else {
			hashcode = response.getInt(1);
			destimg = response.getString(2);
		}
		if (destimg == null) {
			fail("read dest path for upload pics failed");
			return failed;
		}
		// The server answers with one comma-separated name per picture; e.g. pics a.jpg and b.png
		// with n1,n2 upload as n1.jpg and n2.png and are reported to onUploaded as n1.jpg,n2.png.
		String[] picsnames = StringHandle.split(destimg, ",");
		if (picsnames == null || picsnames.length != pics.length) {
			fail("send pics : server set destimg path name not right");
			return failed;
		}
		
		int length = pics.length;
		for (int i = 0; i < length; i++) {
			int dotIndex=pics[i].lastIndexOf(".");
			if(dotIndex>0){
				picsnames[i]+=pics[i].substring(dotIndex);
			}
			String pPath=prepareLocalPath(pics[i]);
			String repStr = client.writeFile(connection, pPath, picsnames[i], hashcode);
			// Reference comparison: only a path that prepareLocalPath replaced with a new string
			// is treated as a temp copy and deleted after sending.
			if(pPath!=pics[i]){
				//delete temp file
				new File(pPath).delete();
			}
			ConnectionResult result = client.parseConnctionResult(repStr);
			if (result.hasCode()) {
				fail("failed in uploading  pics to server");
				return failed;
			}
		}
		StringBuilder builder = new StringBuilder();
		{
			length = picsnames.length;
			for (int i = 0; i < length; i++) {
				builder.append(picsnames[i]);
				if (i + 1 < length) {
					builder.append(',');
				}
			}
		}
		onUploaded(taskId, builder.toString());
		if (failed) {
			return failed;
		}
		if (!checkError()) {
			return failed;
		}
		return failed;
	}

	public boolean checkRights(){
		if (failed) {
			return failed;
		}
		// The result is stored in UserSession.level and read back through isLevelPositive.
		UserSession.level= client.checkAccesRights(
				connection, offerBar.uuid, offerBar.password);
		if(!UserSession.isLevelPositive()){
			fail("no rights to upload apk to server");
		}
		return failed;
	}
	
	/**
	 * Success is posted to the main thread before the connection is closed and reset to 0, so a
	 * later connect opens a fresh one.
	 */
	public void finish2() {
		if(failed){
			return;
		}
		onBegin();
		if (!checkError()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess();
			}
		});
		client.disconnectClCenter(connection);
		closed = true;
		connection = 0;
	}

}
