/*
 * Feeds a list of offered apps into a loading list, where each row shows an app's name, version,
 * icon, likes and dislikes and a state-dependent action button. A page load runs LoadAppsTask in
 * the background: it fetches all offers, tags each with its state from AppRegistry, then on the
 * main thread replaces items and reports completion. Row clicks either send a like, dislike or
 * remove action to the server in a background task, or download, install or uninstall the app.
 * Background callbacks never touch views directly; they post to the shared handler, which then
 * calls notifyDataSetChanged.
 */
package com.belronix.apps.flow;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.LoadingListAdapter;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.DownloadProgress;
import com.android.carl.carllib.view.FadeAnimation;
import com.belronix.apps.R;
import com.belronix.apps.data.ApkInfo;
import com.belronix.apps.data.AppRegistry;

public class AppFlowAdapter extends LoadingListAdapter {
	/**
	 * Replaced wholesale on each load and shrunk by removeItem; null means nothing has loaded yet.
	 */
	OfferAppInfo[] items;
	Refreshable refreshLayout;
	CLCenterClient client = CLCenterClient.getInstance();
	ImageLoader imageLoader;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter;
	 * every UI update from background tasks goes through it.
	 */
	Handler handler;
	Bitmap defaultIcon;

	/**
	 * Removes every entry that is the same reference as info, keeping order. Example: [A,B,C]
	 * minus B copies C into index 1, so a ends at 2 and the array is trimmed to [A,C]. Nothing is
	 * removed if no reference matches.
	 */
	private void removeItem(OfferAppInfo info) {
		if (items == null || items.length == 0) {
			return;
		}
		// compact the array over the removed entry, then trim it
		int a = 0;
		for (int i = 0, len = items.length; i < len; i++) {
			if (items[i] == info) {
				continue;
			}
			if (i != a) {
				items[a] = items[i];
			}
			a++;
		}
		if (a != items.length) {
			items = Arrays.copyOf(items, a);
		}
	}

	/**
	 * Action codes: 1 removes the row, 2 adds a like and 3 adds a dislike. The server call runs
	 * off the main thread; the list is changed or a failure toast is shown through the handler.
	 */
	private void performAction(final OfferAppInfo info, final int action) {
		TaskScheduler.getInstance().execute(new Task() {
			@Override
			public void onRun() {
				if (CLCenterClient.getInstance().sendAPPAction(info.appId,
						action)) {
					TagLogger.logError(this, "on action success " + action);
					switch (action) {
					case 1:
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeItem(info);
								notifyDataSetChanged();
							}
						});
						break;
					case 2:
						// The count is bumped on the worker thread and only the redraw is posted;
						// installed is set so isItemReusable forces the row to be rebound.
						info.likeCount++;
						info.installed = true;

						refreshList();
						break;
					case 3:
						info.dislikeCount++;
						info.installed = true;
						refreshList();
						break;
					}
					// Records the vote under a key such as "com.example.app_2", which onClick
					// checks to refuse a second like or dislike for the same package.
					if (action == 2
							|| action == 3)
						PrefsHelper.putBoolean2(context, info.packageName + "_"
								+ action, true);

				} else {
					TagLogger.logError(this, "action fail" + action);
					handler.post(new Runnable() {
						@Override
						public void run() {
							int message = 0;
							switch (action) {
							case 1:
								message = R.string.t_dele_fail;
								break;
							case 2:
								message = R.string.t_say_good_fail;
								break;
							case 3:
								message = R.string.t_say_bad_fail;
								break;
							}
							DiaDD.showToastResource(context, message);
						}
					});
				}
			}

			@Override
			public boolean isFront() {
				return false;
			}
		});
	}

	private void showMessageRes(final int msgRes) {

		showMessage(context.getString(msgRes));
	}

	private void showMessage(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				DiaDD.showToastText(context, msg);
			}
		});
	}

	/**
	 * Builds the download target as <cache>/download/<packageName>.apk and returns null when the
	 * canonical path falls outside that directory, so a package name such as "../x" cannot place
	 * the file elsewhere. Resolution errors also give null.
	 */
	private String getApkPath(String packageName) {
		String base = FileUtil.getExternalCachePath(context, "download/");
		String path = base + packageName + ".apk";
		try {
			String baseDir = new File(base).getCanonicalPath();
			String apk = new File(path).getCanonicalPath();
			if (!apk.startsWith(baseDir + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	public AppFlowAdapter(Context context, boolean showFooter) {
		super(context, showFooter);
		ImageLoader.init(context);
		imageLoader = ImageLoader.getInstance();
		// Must run on a thread with a looper, such as the main thread, or the Handler cannot be
		// created.
		handler = new Handler();
		setFailMessage("Your may on the Mars");
		setEmptyMessage("We are prepareing sth new");
		// Shown by the image loader callback whenever an icon fails to load.
		defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
	}

	private void refreshList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * A null path from getApkPath ends the call with no message; otherwise the APK is opened with
	 * the package-archive MIME type.
	 */
	private void installApp(String packageName) {
		String apkPath = getApkPath(packageName);
		if (apkPath == null) {
			return;
		}
		new FileUtil(context).openFileWithType(apkPath, "application/vnd.android.package-archive", 0);
	}
	private void refresh2(){
		this.refresh();
	}

	
	private void animateView(View view) {
		FadeAnimation an = new FadeAnimation(view) {
			@Override
			public void onShownChanged(boolean shown) {
				
			}
			
			@Override
			public void onAnimationStateChanged(boolean animating) {

			}
		};
		an.setAnimDuration(800);
		an.showSnapshot();
	}

	/**
	 * Starts the platform uninstall prompt for the package through an ACTION_DELETE intent with a
	 * package: URI.
	 */
	private void uninstallApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ packageName));

		context.startActivity(intent);
	}

	@Override
	protected int getDataCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	protected View newItemView(int loadType, int type, Context context,
			ViewGroup parent) {
		View view = getInflater().inflate(R.layout.app_flow_item, parent,
				false);
		// Type 3 matches getItemType, so bindItem can always cast the tag to ViewHolder.
		view.setTag(new ViewHolder(view, 3));
		return view;
	}

	@Override
	protected View newHeaderView(int loadType, Context context, ViewGroup parent) {
		return null;
	}

	@Override
	protected View createFooterView(Context context, ViewGroup parent) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.item_footer, null);
		view.setTag(new BaseViewHolder(view, 2));
		return view;
	}
	
	/**
	 * Maps the state held in OfferAppInfo.position to button text: 0 download, 1 update, 2
	 * install, 3 remove, 4 downloading. Any other value gives an empty string.
	 */
	public String getStateText(Context context,int state){
		String msg ="";
		switch (state) {
		case 0:
			msg = context.getString(R.string.t_download);
			break;
		case 1:
			msg = context.getString(R.string.t_state_update);
			break;
		case 2:
			msg = context.getString(R.string.t_state_install);
			break;
		case 3:
			msg = context.getString(R.string.t_state_remove);
			break;
		case 4:
			msg = context.getString(R.string.t_state_downloading);
			break;
		}
		return msg;
		
	}
			

	/**
	 * Holds one row's views and its bound item2. The action, good and bad views all share onClick.
	 */
	class ViewHolder extends BaseViewHolder<OfferAppInfo> implements
			View.OnClickListener {
		OfferAppInfo item2;

		TextView nameView = (TextView) root.findViewById(R.id.flow_item_name);
		TextView versionView = (TextView) root
				.findViewById(R.id.flow_item_version_info);
		TextView pkgView = (TextView) root.findViewById(R.id.flow_item_pkg);

		ImageView iconView = (ImageView) root
				.findViewById(R.id.flow_item_app_icon);
		TextView descView = (TextView) root.findViewById(R.id.flow_item_desc);
		TextView actionView = (TextView) root
				.findViewById(R.id.flow_item_action);
		TextView goodView = (TextView) root.findViewById(R.id.flow_item_good);
		TextView badView = (TextView) root.findViewById(R.id.flow_item_bad);
		DownloadProgress progressView = (DownloadProgress) root
				.findViewById(R.id.flow_item_prgress);


		public ViewHolder(View itemView, int type) {
			super(itemView, type);
			actionView.setOnClickListener(this);
			goodView.setOnClickListener(this);
			badView.setOnClickListener(this);

		}

		/**
		 * A non-null downloadProgress marks a download in progress, so a second click does
		 * nothing. The row switches to state 4 before the transfer starts. On failure the earlier
		 * state is restored; on success the state comes from parsing the downloaded APK.
		 */
		private void startDownload(final OfferAppInfo info) {
			if (info.downloadProgress == null) {
				final String apkPath = getApkPath(info.packageName);
				if (apkPath == null) {
					showMessageRes(R.string.warn_fail_connect);
					return;
				}
				FileUtil.ensureFile(apkPath);
				final int oldState = info.position;
				info.downloadProgress = new DownloadProgress.ProgressCallback() {

					@Override
					public void onFail() {
						setProgressBar(null);
						info.downloadProgress = null;
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessageRes(R.string.warn_fail_connect);
								// The restore and the redraw happen together on the handler, so
								// the button text and the state stay in step.
								info.position = oldState;
								info.installed = true;
								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onComplete() {
						setProgressBar(null);
						info.downloadProgress = null;
						TagLogger.logError(this, "download finished");
						// The finished file is parsed and registered under the package name read
						// from the APK itself, and its status becomes the row's new state.
						ApkInfo apkInfo = new ApkInfo(context, apkPath);
						AppRegistry.put(apkInfo.packageName, apkInfo);
						info.position = apkInfo.status;
						handler.post(new Runnable() {
							@Override
							public void run() {
								TagLogger.logError(this, "on success  notify");
								info.installed = true;
								notifyDataSetChanged();
							}
						});
					}
				};

				String url = StringHandle.withSchemeAndPort(info.downloadUrl, 1, OfferManager.contentProviderKey);
				info.position = 4;
				info.installed = true;
				notifyDataSetChanged();
				progressView
						.startDownload(url, apkPath, info.downloadProgress);

			}
		}

		public void bind(OfferAppInfo info) {

			item2 = info;
			// Clearing installed marks the row as drawn from current data; any change that sets it
			// again makes isItemReusable reject this view.
			item2.installed = false;
			nameView.setText(info.name);
			versionView.setText("" + info.versionCode);
			pkgView.setText(info.packageName);
			descView.setText(StringHandle.isEmpty(info.updateInfo) ? info.info
					: info.updateInfo);
			TagLogger.logDebug(this, "loader update data called "+info.iconUrl);
			String iconUrl = StringHandle.withSchemeAndPort(info.iconUrl, 1, OfferManager.contentProviderKey);
			actionView.setText(getStateText(context,item2.position));
			imageLoader.display(iconView, iconUrl, new ImageLoader.LoadCallback() {
				
				@Override
				public void onLoadFailed(ImageView view) {
					view.setImageBitmap(defaultIcon);
				}
			});
			
			goodView.setText("" + item2.likeCount);
			badView.setText("" + item2.dislikeCount);
			// Reattaches a running download's callback, so a recycled or rebuilt row keeps showing
			// that download's progress.
			progressView.bindCallback(item2.downloadProgress);
		}

		@Override
		public void onItemBound() {
			// Needs an earlier bind call, since item2 stays null until then.
			bind(item2);
		}

		@Override
		public void onClick(View v) {
			new ClickDebouncer(handler, v);
			int id = v.getId();
			if (id == R.id.flow_item_bad) {
				if (PrefsHelper.getBoolean2(context, item2.packageName + "_3")) {
					DiaDD.showToastResource(context,
							R.string.t_already_say_bad);
				} else {
					animateView(v);
					performAction(item2, 3);
				}
			} else if (id == R.id.flow_item_good) {
				if (PrefsHelper.getBoolean2(context, item2.packageName + "_2")) {
					DiaDD.showToastResource(context,
							R.string.t_already_say_good);
				} else {
					animateView(v);
					performAction(item2, 2);
				}
			} else if (id == R.id.flow_item_action) {
				// States 0 and 1 download, 2 installs the cached APK and 3 uninstalls. State 4,
				// downloading, ignores clicks.
				if(item2.position == 0||item2.position==1){	
					startDownload(item2);
				}else if(item2.position == 2){
					installApp(item2.packageName);
				}else if(item2.position == 3){
					uninstallApp(item2.packageName);
				}
			}
		}
	}

	/**
	 * The page number is only passed back to onLoadComplete; getAppsInfo takes no page, so every
	 * load replaces the whole list.
	 */
	class LoadAppsTask extends Task {
		int position;

		public LoadAppsTask(int position) {
			this.position = position;
		}

		@Override
		public void onRun() {
			final OfferAppInfo[] loaded = client.getAppsInfo();
			if (loaded != null&&loaded.length>0) {
				for (OfferAppInfo offerAppInfo : loaded) {
					offerAppInfo.position = AppRegistry.getState(offerAppInfo.packageName);
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {

					if (refreshLayout != null) {
						refreshLayout.setRefreshing(false);
					}
					if (listener != null) {
						listener.onLoaded(OfferManager.appsCount);
					}
					// A null result reports failure, while an empty array counts as a successful
					// load.
					items = loaded;
					if (items != null) {
						onLoadComplete(position, true, false);
					} else {
						onLoadComplete(position, false, false);
					}
				}

			});
		}

		@Override
		public boolean isFront() {
			return false;
		}
	}

	public static interface OnLoadListener {
		public void onLoaded(int totalCount);
	}

	OnLoadListener listener;

	/**
	 * A pull that starts refresh calls refresh() through refresh2; onRefresh only redraws.
	 * LoadAppsTask turns off the refreshing indicator when loading ends.
	 */
	public void setRefreshLayout(Refreshable layout) {
		this.refreshLayout = layout;
		refreshLayout
				.setOnRefreshListener(new Refreshable.OnRefreshListener() {
					@Override
					public void onRefresh() {
						notifyDataSetChanged();
					}

					@Override
					public void onRefreshStart(Refreshable view) {
						refresh2();
					}
					
					@Override
					public void onRefreshEnd(Refreshable view) {
						
					}
				});

	}

	public void setListener(OnLoadListener l) {
		listener = l;
	}

	@Override
	protected void loadPage(int page) {
		TaskScheduler.getInstance().execute(new LoadAppsTask(page));
	}

	@Override
	protected void bindItem(int type, int group, View view) {
		// Rows from newItemView already carry a ViewHolder; a view without a tag gets one here.
		Object item = view.getTag();
		ViewHolder h;
		if (item == null) {
			h = new ViewHolder(view, 3);
			view.setTag(h);
		} else {
			h = (ViewHolder) item;
		}
		
		TagLogger.logDebug(this, "loader update view is called"+type);
		// The type argument is used as the item index passed to getItem.
		h.bind((OfferAppInfo) getItem(type));
	}

	@Override
	protected void bindHeader(View view) {
		throw new IllegalStateException("can not call this method");
	}

	/**
	 * Updates only the first entry with a matching package and also writes the state to
	 * AppRegistry. A null packageName throws here.
	 */
	public void updateState(String packageName, int state) {
		if (items != null) {
			for (OfferAppInfo offerAppInfo : items) {
				if (packageName.equals(offerAppInfo.packageName)) {
					offerAppInfo.installed = true;
					offerAppInfo.position = state;
					AppRegistry.setState(packageName, state);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	protected int getItemType(int position) {
		return 3;
	}

	/**
	 * A view is reused only when its holder is still bound to the same object and that object has
	 * not been marked changed through installed.
	 */
	@Override
	protected boolean isItemReusable(int itemType, int position,
			View convertView) {
		TagLogger.logError(this, "on reusded item called "+position);
		if(convertView == null){
			return false;
		}
		Object item = convertView.getTag();
		if(item ==null){
			return false;
		}
		ViewHolder h = (ViewHolder) item;
		if(h==null){
			return false;
		}
		OfferAppInfo obj = (OfferAppInfo) getItem(position);
		if(obj.installed){
			return false;
		}
		return obj==h.item2 && h.item2 != null; 
	}

	@Override
	public Object getItem(int position) {
		// Throws when position is outside the array; returns null before the first load.
		return items == null ? null : items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
