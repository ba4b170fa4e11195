/*
 * Lets the user browse storage from /sdcard/ and pick files. It returns either one file as the
 * result Uri or, in multi-select mode, an array of paths under KEY_SELE_FILES. onCreate sets up
 * the shared loaders and caches, inflates the layout and calls initFileBrowser. That method reads
 * the type filter and mode from the launching Intent, picks a category tab, wires the action-bar
 * list navigation and the MyNewSpace callback, then loads the first listing. In multi-select mode,
 * selections in the file space are mirrored as duplicates into the MyGallery strip, and tapping a
 * gallery item removes it and resets it in the file space. The current tab decides which options
 * menu is inflated, so each tab change calls invalidateOptionsMenu.
 */
package com.android.carl.Media.files;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.carl.Media.R;
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.ui.MyGallery;
import com.android.carl.Media.ui.MyNewSpace;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.PackageAuthorizer;

import java.io.File;

/**
 * an activity for browsing and selecting files, it can be configured to select either one file or multi files files may be filtered to specified
 * types
 */
public class FileSelectionActivity extends Activity implements View.OnClickListener {

	/** the key to file type filter and value */
	final String KEY_TYPE = "KEY_TYPE";

	/** the key to choose selection mode only support single select or multi select currently */
	final String KEY_SELE_MODE = "KEY_SELE_MODE";

	/** the key to identify the selected files */
	final String KEY_SELE_FILES = "KEY_SELE_FILES";

	/** selected files gallery */
	MyGallery gallery;

	/** navigation titles, make up a list navigation menu if more than one */
	String[] navTitles;

	/**
	 * File area whose callback reports progress, folder changes and file taps back to this
	 * activity.
	 */
	MyNewSpace fileSpace;

	/**
	 * Built from the requested type; setupTabs queries it with hasType, and the navigation
	 * listener maps labels back to types with it.
	 */
	FileTypeClassifier fileTypeHelper;

	/**
	 * Filter type now applied to fileSpace; it starts as the requested type and changes only when
	 * another navigation entry is picked.
	 */
	int currentType;

	/**
	 * Read once from KEY_SELE_MODE; when false, gallery is never looked up and stays null.
	 */
	boolean isMultiSelect;

	/**
	 * Created in onCreate before initFileBrowser runs and passed to each ClickDebouncer in
	 * onClick.
	 */
	Handler handler;

	/**
	 * Activated tab view; onClick ignores taps on it, and onCreateOptionsMenu picks the menu by
	 * its id.
	 */
	View currentTab = null;

	/**
	 * One of the bits 1, 4, 2, 8 or 16 set by setupTabs; switchFilteredType uses it to choose how
	 * fileSpace loads.
	 */
	int currentCategory;

	/** init data file browser with a type of type */
	private void initFileBrowser() {
		// set type for file browser and for gallery
		Intent i = getIntent();
		// A missing extra falls back to FileTypeClassifier.UNKNOWN; a passed 0x25 becomes 0x05
		// after the mask below.
		int type = i.getIntExtra(KEY_TYPE, FileTypeClassifier.UNKNOWN);
		// clear the 0x20 type bit
		type = type & ~0x20;

		// A missing extra means single-select.
		isMultiSelect = i.getBooleanExtra(KEY_SELE_MODE, false);

		// init file space
		fileSpace = (MyNewSpace) findViewById(R.id.file_sele_files);
		fileSpace.setPath("/sdcard/");
		// The gallery is used only in multi-select mode and stays hidden until something is
		// selected.
		if (isMultiSelect) {
			gallery = (MyGallery) findViewById(R.id.file_sele_gallery);
			gallery.setVisibility(View.INVISIBLE);
			// handle item remove
			gallery.setOnItemClickedListener(new MyGallery.OnItemClickListener() {
				@Override
				public void onItemClick(MediaItem item) {
					gallery.removeItem(item);
					if (gallery.getChildCount() == 0) {
						gallery.setVisibility(View.INVISIBLE);
					}
					// Puts the file-space entry back into view mode 10005, the same mode
					// onFileAction uses when a selection is cancelled.
					fileSpace.setItemState(item, 10005);
					// force a redraw of the files space
					fileSpace.invalidate();
				}
			});
		}
		currentType = type;
		// Must exist before setupTabs below, which calls hasType on it.
		fileTypeHelper = new FileTypeClassifier(type);
		if (isMultiSelect) {
			gallery.setType(type);
		}
		// show tabs
		setupTabs();

		fileTypeHelper.setDefaultType(~0x20);
		navTitles = fileTypeHelper.getFilterLabels(FileSelectionActivity.this);
		ActionBar actionBar = getActionBar();

		// List navigation is set up only when there are at least two labels; with zero or one
		// label the action bar keeps its default mode.
		if (actionBar != null && navTitles != null && navTitles.length > 1) {
			// init action bar
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			if (navTitles != null && navTitles.length > 0) {
				actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(FileSelectionActivity.this, android.R.layout.simple_spinner_item,
						navTitles), new ActionBar.OnNavigationListener() {

					@Override
					public boolean onNavigationItemSelected(int index, long id) {
						// The index is bounds-checked, and re-picking the current type does
						// nothing, so the file space refilters only on a real change.
						if (index >= 0 && index < navTitles.length) {
							int type = fileTypeHelper.typeFromLabel(FileSelectionActivity.this, navTitles[index]);
							if (type != currentType) {
								fileSpace.setFilteredType(type);
								currentType = type;
							}
						}
						return true;
					}
				});

			}
		}

		fileSpace.setCallBack(new MyNewSpace.MyNewSpaceCallback() {

			@Override
			public void onSelectionChanged(boolean hasItemSelected) {
			}

			@Override
			public void onReload() {
				Toast.makeText(FileSelectionActivity.this, getString(R.string.txt_root), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int cur, int count) {
				Log.e("calback :", "pro:" + cur + "   " + count);
				// Forwards scan progress to the progress bar as a percentage.
				showProgress(cur, count);
			}

			@Override
			public void onFolderChanged(String newFolder) {
				((TextView) findViewById(R.id.file_sele_curfolder)).setText(newFolder);
			}

			@Override
			public void onFileAction(String action, MediaItem file, int pos) {
				// In multi-select, a tap toggles the file. An active file is set to mode 10005 and
				// removed from the gallery by path; any other file is set to mode 10007 and its
				// duplicate is added.
				if (isMultiSelect) {
					if (file.isActive()) {
						// cancel selection
						file.setViewMode(10005);
						gallery.removeItemByPath(file.path);
						// The strip is hidden once its last item is gone.
						if (gallery.getChildCount() == 0) {
							gallery.setVisibility(View.INVISIBLE);
						} else {
							gallery.invalidate();
						}
					} else {
						// select it ,add to gallery

						file.setViewMode(10007);
						if (gallery.getVisibility() != View.VISIBLE) {
							gallery.setVisibility(View.VISIBLE);
						}
						// The gallery holds what duplicate() returns, so deselection above looks
						// entries up by path.
						gallery.addItem(file.duplicate());
					}
				} else {
					// In single-select, a null file ends with RESULT_CANCELED; otherwise the path
					// is returned as a file Uri in the result data.
					if (file == null) {
						// no file, cancel
						setResult(RESULT_CANCELED);
						FileSelectionActivity.this.finish();
					} else {
						// return it and finish
						Intent data = new Intent();
						Uri uri = Uri.fromFile(new File(file.getPathOrEmpty()));
						data.setData(uri);
						setResult(RESULT_OK, data);
						FileSelectionActivity.this.finish();
					}
				}
			}
		});

		// Runs after the callback is installed, so progress and folder reports from this first
		// load reach the activity.
		switchFilteredType(currentType);
	}

	/**
	 * handle menu item selected
	 * 
	 * @param itemId
	 */
	private void handleMenuAction(int itemId) {
		switch (itemId) {
		case R.id.select_all:
			selectAllFiles(true);

			break;
		case R.id.select_all_un:
			selectAllFiles(false);
			break;
		case R.id.sele_file_switch:
			// Detail mode can change the switch icon, so the menu is rebuilt.
			fileSpace.toggleDetailMode();
			invalidateOptionsMenu();
			break;
		case R.id.sele_file_up:
			fileSpace.goUp();
			break;
		case R.id.sele_file_done:
			// collect selected files and finish
			Intent data = new Intent();
			MediaItem[] files = gallery.getData();
			// The array length comes from the gallery's child count; three items in the gallery
			// give a three-element array under KEY_SELE_FILES.
			final int fileSum = gallery.getChildCount();
			String[] filesArr = new String[fileSum];

			for (int i = 0; i < filesArr.length; i++) {
				filesArr[i] = files[i].getPathOrEmpty();
			}
			data.putExtra(KEY_SELE_FILES, filesArr);
			setResult(RESULT_OK, data);
			FileSelectionActivity.this.finish();
			break;
		}
	}

	private void showProgress(int curvale, int maxvale) {
		ProgressBar progb = (ProgressBar) findViewById(R.id.sele_file_progress);
		if (progb != null) {
			// Integer math gives the percentage: cur 3 of 8 gives 300 / 8 = 37.
			progb.setProgress((int) (curvale * 100 / maxvale));
		}
	}

	/**
	 * select all files in current displayed folder space
	 * 
	 * @param mode
	 *            true for select and false for un select
	 */
	private void selectAllFiles(boolean mode) {
		if (mode) {
			// selectAll marks everything in the shown folder; the selected items are then read
			// back and copied into the gallery.
			fileSpace.selectAll(mode);
			MediaItem[] files = fileSpace.getSelectedFiles();
			if (files != null && files.length > 0) {
				if (gallery.getVisibility() != View.VISIBLE) {
					gallery.setVisibility(View.VISIBLE);
				}
				for (MediaItem mi : files) {
					// Folders are reset to mode 10005 and kept out of the gallery, so only files
					// can be returned.
					if (mi instanceof FolderItem) {
						// folders are not added to the gallery
						mi.setViewMode(10005);
					} else if (mi != null)
						gallery.addItem(mi.duplicate());
				}
			}
		} else {
			// Unselect clears both the file-space selection and the whole gallery.
			fileSpace.exitSelectMode();
			// clear gallery and hide ,reset
			gallery.reset();
			gallery.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * set up the content tabs for the requested type
	 */
	private void setupTabs() {
		ViewGroup root = (ViewGroup) findViewById(R.id.file_sele_content_bar);
		if (root != null) {
			root.findViewById(R.id.main_ac_private_pics).setVisibility(View.GONE);
			TextView catePicTab = (TextView) root.findViewById(R.id.main_ac_latest_pictures);
			// favTab and catePicTab are the same latest-pictures view, so the label set below is
			// shown on the tab that becomes current.
			View favTab = root.findViewById(R.id.main_ac_latest_pictures);
			View foldersTab = root.findViewById(R.id.main_ac_folders);
			foldersTab.setOnClickListener(this);
			favTab.setOnClickListener(this);
			// type bits: 1 pictures, 4 audio, 2 videos, 8 apk; 16 shows folders only
			if (fileTypeHelper.hasType(1)) {
				// The first matching bit wins, in the order 1, 4, 2, 8; a type with bits 4 and 2
				// shows the audio label. Pictures keep the tab's own label.
				currentCategory = 1;
			} else if (fileTypeHelper.hasType(4)) {
				currentCategory = 4;
				catePicTab.setText(R.string.txt_audeo);
			} else if (fileTypeHelper.hasType(2)) {
				currentCategory = 2;
				catePicTab.setText(R.string.txt_video);
			} else if (fileTypeHelper.hasType(8)) {
				currentCategory = 8;
				catePicTab.setText(R.string.txt_apk);
			} else {
				// With no media bit, the content bar is hidden and the folders view becomes
				// current, so no category tab is ever activated.
				currentCategory = 16;
				root.setVisibility(View.GONE);
				currentTab = foldersTab;
				return;
			}

			favTab.setActivated(true);
			currentTab = favTab;
			invalidateOptionsMenu();
		}
	}

	/**
	 * switch to the selected filtered type
	 * 
	 * @param type
	 *            selected filter type
	 */
	private void switchFilteredType(int type) {
		// The folders category filters the folder listing; pictures load by type 1; any other
		// category loads by kind using its bit.
		if (currentCategory == 16) {
			fileSpace.setFilteredType(type);
		} else if (currentCategory == 1) {
			fileSpace.setTypeFilter(type);
			fileSpace.loadByType(1);
		} else {
			// load special type
			fileSpace.setTypeFilter(type);
			fileSpace.loadByKind(currentCategory);
		}
	}

	@Override
	public void onClick(View v) {
		new ClickDebouncer(handler, v);
		int id = v.getId();
		switch (id) {
		case R.id.main_ac_folders:
			// Tapping the active tab does nothing; otherwise the previous tab is deactivated
			// before this one takes over.
			if (currentTab != null && currentTab != v) {
				currentTab.setActivated(false);
			} else if (currentTab == v) {
				break;
			}
			currentTab = v;
			// The folders tab reloads the folder listing and drops any gallery selections.
			fileSpace.reloadFolder();
			if (gallery != null) {
				gallery.clearAndHide();
			}
			v.setActivated(true);
			invalidateOptionsMenu();
			break;
		case R.id.main_ac_latest_pictures:
			if (currentTab != null && currentTab != v) {
				currentTab.setActivated(false);
			} else if (currentTab == v) {
				break;
			}
			currentTab = v;
			// Reapplies the current filter for the category and empties the gallery.
			switchFilteredType(currentType);
			if (gallery != null) {
				gallery.clearAndHide();
			}
			v.setActivated(true);
			invalidateOptionsMenu();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The cache keeps the last orientation as its selected index; columns are recomputed only
		// when it differs.
		if (newConfig.orientation != FileIconCache.getInstance().getSelectedIndex()) {
			FileIconCache.getInstance().setSelectedIndex(newConfig.orientation);
			fileSpace.resetColumns();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageAuthorizer.init(this);
		ImageLoader.init(this);
		// The handler must exist before any click reaches onClick, and the helpers are ready
		// before the layout is inflated.
		handler = new Handler();
		FileIconCache.getInstance().loadResources(this);
		BitmapRecycler.init(this);
		setContentView(R.layout.ac_select_files);
		initFileBrowser();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// In multi-select, the category tab uses the store menu, and other tabs get the full menu
		// with the search icon when fileSpace is in search mode. In single-select, the category
		// tab inflates no menu. The category tab hides the navigation bar, and other tabs show it.
		if (isMultiSelect) {
			if (currentTab != null && currentTab.getId() == R.id.main_ac_latest_pictures) {
				inflater.inflate(R.menu.activity_file_sele_store, menu);
				ActionBar actionBar = getActionBar();
				if (actionBar != null && navTitles != null && navTitles.length > 1) {
					actionBar.hide();
				}
			} else {
				inflater.inflate(R.menu.activity_file_sele, menu);
				if (fileSpace != null && fileSpace.isSearchMode()) {
					MenuItem itemItem = menu.findItem(R.id.sele_file_switch);
					itemItem.setIcon(R.drawable.d_main_switch_search);
				}
				ActionBar actionBar = getActionBar();
				if (actionBar != null && navTitles != null && navTitles.length > 1) {
					actionBar.show();
				}
			}
		} else {
			if (currentTab != null && currentTab.getId() == R.id.main_ac_latest_pictures) {
				ActionBar actionBar = getActionBar();
				if (actionBar != null && navTitles != null && navTitles.length > 1) {
					actionBar.hide();
				}
			} else {
				inflater.inflate(R.menu.activity_file_sele_single, menu);
				ActionBar actionBar = getActionBar();
				if (actionBar != null && navTitles != null && navTitles.length > 1) {
					actionBar.show();
				}
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Stops the shared bitmap loader before the activity is torn down.
		BitmapLoader.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu selection goes through handleMenuAction and is reported as handled.
		handleMenuAction(item.getItemId());
		return true;
	}

}
