/*
 * Browses the visible subdirectories of a path, showing each as a clickable text row in a supplied
 * container and the current path in a path view. loadDirectory lists the folder into subFolders
 * and rebuilds the container through refreshViews, which calls getView once per entry. Tapping a
 * row loads that folder, and goToParent climbs upward but stops at the external storage root. The
 * path view must be set before loadDirectory runs, since it is written to even when the path is
 * not a directory.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.Media.R;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class FolderNavigator {

	public FolderNavigator(String path, FolderView pathView, ViewGroup container) {
		setContainer(container);
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		this.pathView = pathView;
		loadDirectory(path);
		// When the path is a directory, loadDirectory has already refreshed the container, so this
		// rebuilds it a second time.
		refreshViews();
	}

	public int getCount() {
		int n = subFolders != null ? subFolders.length : 0;
		return n;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final String item = subFolders[position];
		String tag;
		if (convertView != null) {
			tag = (String) convertView.getTag();
		} else {
			tag = null;
		}
		// Once refreshViews has run, dirty stays true and every call builds a fresh row; before
		// that, a view is reused only if its tag holds the same path. refreshViews always passes a
		// null view, so it always gets newly inflated rows.
		if (dirty) {
		} else if (tag == null) {
		} else if (tag.equals(item)) {
			return convertView;
		}
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		TextView textView = (TextView) inflater.inflate(R.layout.file_item, null);
		textView.setText(getFileName(item));
		textView.setTag(item);
		textView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this row's absolute path, so a tap loads that folder even
				// after subFolders has been replaced.
				loadDirectory(item);
			}
		});
		convertView = textView;
		return convertView;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void loadDirectory(String path) {
		currentDir = new File(path);
		// For a missing path or a plain file, subFolders and the container are left as they were,
		// but the path view still shows the requested path.
		if (currentDir != null && currentDir.exists() && currentDir.isDirectory()) {
			File[] fileList = currentDir.listFiles();
			// listFiles returns null when the directory cannot be read; subFolders then becomes
			// null and getCount reports zero.
			if (fileList == null) {
				subFolders = null;
			} else {
				// collect the visible subdirectories only
				Queue<String> files = new LinkedList<String>();
				for (File f : fileList) {
					boolean isDir = f.isDirectory();
					boolean startWithDot = f.getName().startsWith(".");
					if (isDir && !startWithDot) {
						files.offer(f.getAbsolutePath());
					}
				}
				int n = files.size();
				subFolders = null;
				subFolders = new String[n];
				n = 0;
				while (!files.isEmpty()) {
					subFolders[n++] = files.poll();
				}
			}
			refreshViews();
		}
		pathView.setText(path);
	}

	public void refreshViews() {
		if (container == null) {
			return;
		} else {
			container.removeAllViews();
			int n = getCount();
			for (int i = 0; i < n; i++) {
				View view = getView(i, null, container);
				container.addView(view);
			}
			dirty = true;
		}
	}

	private String getFileName(String path) {
		// Example: "/sdcard/DCIM/Camera" gives "Camera"; a path with no slash comes back whole,
		// because lastIndexOf returns -1.
		String fileName = path != null ? path.substring(path.lastIndexOf("/") + 1) : "";
		return fileName;
	}

	public void goToParent() {
		// The root check compares path strings, so at the storage root nothing happens; getParent
		// is null only at the filesystem root.
		if (!currentDir.getAbsolutePath().equals(rootPath)) {
			String parent = currentDir.getParent();
			if (parent != null) loadDirectory(parent);
		}
	}

	String[] subFolders;
	File currentDir;
	ViewGroup container;
	String rootPath;
	FolderView pathView;
	private boolean dirty;
}
