package com.belronix.apps.player;

import android.app.Activity;
import android.os.Handler;

import com.android.carl.carllib.util.ListenerTask;
import com.belronix.apps.UserSession;
import com.belronix.apps.data.Topic;

import java.io.File;

/**
 * Saves an edited topic to the CL Center over one connection: begin connects, sendPlaybackInfo
 * uploads a newly picked icon, finish2 (UploadTask) sends the name, description and icon. The
 * listener hears the outcome on the main thread.
 */
public class PlaylistProcedure extends UploadTask implements ListenerTask.TaskListener {

	public interface Listener {
		void onSuccess();

		void onFailure(String errMsg);
	}

	static final int CMD_TOPIC = 17;

	final Activity activity;
	final Topic topic;
	final Listener listener;

	public PlaylistProcedure(Activity activity, Topic topic, Handler handler, Listener listener) {
		super(activity);
		this.activity = activity;
		this.topic = topic;
		this.listener = listener;
	}

	public void begin() {
		connect();
	}

	/** Uploads the icon when it is a local file; the server's name for it replaces the path. */
	public void sendPlaybackInfo() {
		if (topic.icon != null && new File(topic.icon).exists()) {
			uploadFile(0, topic.icon);
		}
	}

	private void writeHeader(int step) {
		client.writeInt(connection, CMD_TOPIC);
		client.writeInt(connection, step);
		client.writeChar(connection, (byte) 3);
		client.writeStringVerified(connection, UserSession.getUuid(activity));
		client.writeChar(connection, (byte) 1);
		client.writeIntVerified(connection, topic.tid);
	}

	@Override
	protected void onFileReady(int resID, String path) {
		writeHeader(5);
		client.writeChar(connection, (byte) 0);
	}

	@Override
	protected void onUploaded(int resID, String destName) {
		topic.icon = destName;
	}

	@Override
	protected void onBegin() {
		writeHeader(6);
		client.writeChar(connection, (byte) 2);
		client.writeStringVerified(connection, topic.name);
		client.writeChar(connection, (byte) 4);
		client.writeStringVerified(connection, topic.description);
		if (topic.icon != null) {
			client.writeChar(connection, (byte) 5);
			client.writeStringVerified(connection, topic.icon);
		}
		client.writeChar(connection, (byte) 0);
	}

	@Override
	protected void onSuccess() {
		listener.onSuccess();
	}

	@Override
	protected void onError(String message) {
		listener.onFailure(message);
	}

	@Override
	public void onStart(Object data) {
	}

	@Override
	public void onSuccess(Object data) {
	}

	@Override
	public void onFailure(Object data) {
	}
}
