/*
 * Lists the files of a folder, a media query or a search as grid cells or detail rows, and carries
 * out the actions on them: opening folders, select mode, keyword and type filtering, renaming,
 * processing, copying or moving, and downloading. Loading runs on the TaskScheduler handler,
 * either through taskRunner or postTask, and fills fileList. refreshFolder and displayFiles then
 * copy fileList into the files array under lock, and postAdapterUpdate hands that array to
 * FileAdapter on uiHandler. backupFiles and restoreBackupFiles swap fileList with cachedFiles so
 * search mode can step back to the previous folder. Progress, folder changes, opened files and
 * select-mode changes reach the owner through MyNewSpaceCallback, and selection counts go out
 * through EventDispatcher.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.ColumnSettingKeys;
import com.android.carl.Media.bitmap.CyclicIndex;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.bitmap.MediaFlags;
import com.android.carl.Media.bitmap.RemoteFileHelper;
import com.android.carl.Media.bitmap.SearchCache;
import com.android.carl.Media.bitmap.SortedMediaList;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.thumbnail.AppIconItem;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.ItemInfo;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.thumbnail.TypedItem;
import com.android.carl.Media.thumbnail.VideoItem;
import com.android.carl.Media.ui.adapter.FileViewHolder;
import com.android.carl.Media.ui.adapter.FolderCountHolder;
import com.android.carl.Media.ui.adapter.FolderViewHolder;
import com.android.carl.Media.ui.adapter.ItemClickListener;
import com.android.carl.Media.ui.adapter.PlainFileHolder;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.util.ArrayMerger;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.DebouncedRunner;
import com.android.carl.carllib.util.EventDispatcher;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.PermissionUtil;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.UniquePathHelper;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.DrawerView;
import com.android.carl.remote.ConnectionCallback;
import com.android.carl.remote.DownloadHelper;
import com.app.cache.IndexRange;
import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;
import com.belronix.apps.card.Card;
import com.belronix.apps.cards.BaseCardHolder;
import com.belronix.apps.card.CardActionHandler;

import java.io.File;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Item clicks come back through ItemClickListener, the remote connection is started and stopped
 * through ConnectionCallback, and a surrounding DrawerView asks isAtTop through ScrollTarget.
 * Scrolling itself is left to RecyclerView and its grid layout manager. scrollY and scroller only
 * feed the render-range helpers and the reload that computeScroll triggers.
 */
public class MyNewSpace extends RecyclerView implements ItemClickListener<FileViewHolder>,
        ConnectionCallback, DrawerView.ScrollTarget {

    /**
     * What codes for uiHandler: SWITCH_MD runs applyPendingToggle and SHOW_PROGRESS forwards arg1
     * and arg2 to callback.onProgress.
     */
    private static final int SWITCH_MD = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * The two view modes used both for viewMode and for each item's own mode. selectAll also
     * writes 10007 into items it selects.
     */
    private static final int VIEW_FOLDERS = 10005;
    private static final int VIEW_SELECT_FILES = 10006;

    int verticalSpacing;
    /**
     * While true, applyPendingToggle does nothing, so a long press cannot switch modes.
     */
    boolean busy;
    /**
     * Set on ACTION_DOWN and cleared by movement past the touch slop or by any other action, so
     * longPressCheck toggles only for a press that stays in place.
     */
    boolean pendingToggle;
    boolean needsRefresh;
    int overscrollDistance;
    boolean searchMode;
    SearchCache pathIndexer;
    long lastMessageTime;
    /**
     * The array the adapter is fed from. Most writers replace it under lock, and
     * FileAdapter.setItems copies it, so clearing its slots later does not change what is shown.
     */
    MediaItem[] files;
    MyNewSpaceCallback callback;
    FileTypeClassifier typeFilter;
    boolean moveOperation;
    /**
     * Sources for copyOrMoveItems, filled by setMoveSource. getSrcFiles expands them into plain
     * file paths.
     */
    MediaItem[] pendingFiles;
    String savedPath;
    int savedPosition;
    /**
     * Set before the reload that computeScroll triggers and cleared when a load finishes. While it
     * is set in select mode, refreshFolder copies each item's mode from the matching entry in
     * cachedFiles.
     */
    boolean needsReload;
    boolean scrollPending;
    int connectMode;
    int transportMode;
    Refreshable refreshCallback;
    boolean privateMode;
    String searchKeyword;
    AnimationSet transAnimation;
    /**
     * Non-null only while a startTransition animation runs. During that time displayFiles stores
     * its snapshot here instead of publishing it, and the animation end installs it.
     */
    TransitionState transState;
    int lastMediaType;
    private String currentFolder;
    /**
     * Holds the previous folder's list while browsing in search mode. It always has a different
     * list object than fileList, because backup and restore swap the two.
     */
    private SortedMediaList cachedFiles;
    private EdgeEffect edgeEffect;
    SortedMediaList fileList;
    RemoteFileHelper folderLoader;
    int selectCount;
    PointF startPoint;
    PointF lastPoint;
    int maxScrollY;
    Scroller scroller;
    VelocityTracker velocityTracker;
    int folderIndex;
    /**
     * folderIndex shifted left by 17 and added to each item's layer to make its flags. For example
     * folder index 3 gives 393216, so item 5 gets 393221, which keeps folders apart as long as a
     * folder has fewer than 131072 items.
     */
    int idOffset;
    String rootPath;
    Handler uiHandler;
    Handler loaderHandler;
    FileIconCache cacheManager;
    RotateAnimation rotateAnim;
    DebouncedRunner taskRunner;
    int scrollVelocity;
    boolean needsUpdate;
    String rootFolder;
    boolean detailMode;
    int itemWidth;
    int horizontalSpacing;
    /**
     * Own vertical offset used by applyOverScroll and the render-range helpers. It is set to 0
     * whenever a new list is displayed.
     */
    int scrollY = 0;
    int columnCount = 3;
    final String gridModeKey = "my_new_s_col_md";
    final String saveFolderKey = "carl_meadia_save_folder";
    Object lock = new Object();
    final int firstMode = 1;
    final int secondMode = 2;
    /**
     * computeScroll treats 2 as a horizontal settle that animates scrollX back to 0, and 1 as
     * vertical scrolling that updates scrollY.
     */
    int scrollState = 1;
    int scrollX = 0;
    int viewMode = VIEW_FOLDERS;
    final int delayFrame = 800;
    Object syncLock = new Object();
    /**
     * Layer of the last item finishDelete removed, or -1. refreshAfterDelete uses it for a
     * single-item removal animation.
     */
    int restoreIndex = -1;
    /**
     * Posted by reloadOrFilter to the loader thread. It empties the lists, rescans currentFolder
     * into fileList with the current typeFilter, filters and displays the result, and then gives
     * the progress counter to BitmapLoader so its work keeps reporting through sendProgress.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            clearFiles();
            // The counter has a maximum of 6000 and sends each step through the throttled
            // sendProgress.
            final CyclicIndex progressIndex = new CyclicIndex(0, 6000) {
                @Override
                public void onIndexChanged(int current, int max) {
                    sendProgress(current, max);
                }
            };
            folderLoader.scanFolder(getContext(), currentFolder, fileList, 0, progressIndex, typeFilter);
            refreshFolder();
            progressIndex.reset();
            // The counter is reset before BitmapLoader takes it, so the second phase counts from 0
            // again.
            BitmapLoader.getInstance().setCallback(progressIndex);
        }
    };
    /**
     * Milliseconds that must pass between two progress messages, except those with position 0.
     */
    int minInterval = 100;
    int filterType = 0;
    final int kindOne = 1;
    final int kindTwo = 2;
    final int kindThree = 3;
    int thumbSize = 64;
    Paint paint = new Paint();
    FileAdapter adapter = new FileAdapter();
    boolean canScroll = true;
    Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);

    public MyNewSpace(Context context) {
        super(context);
        initView();
    }

    public MyNewSpace(Context context, AttributeSet set) {
        super(context, set);
        initView();
    }

    /**
     * Switches between folder browsing and select mode. setFoldersSTT writes the mode field on
     * every item first; enterSelectMode or exitSelectMode then apply it through setViewMode and
     * reset selectCount. The callback gets false on entering and true on leaving.
     */
    private void toggleViewMode() {
        if (viewMode == VIEW_FOLDERS) {
            viewMode = VIEW_SELECT_FILES;
            setFoldersSTT(viewMode);
            enterSelectMode();
            if (callback != null) {
                callback.onSelectionChanged(false);
            }
        } else if (viewMode == VIEW_SELECT_FILES) {
            viewMode = VIEW_FOLDERS;
            setFoldersSTT(viewMode);
            exitSelectMode();
            if (callback != null) {
                callback.onSelectionChanged(true);
            }
        }
        // refreshItems calls release on every current item once the mode has changed.
        needsRefresh = true;
        refreshItems();
    }

    /**
     * Index -1 makes FileAdapter.setItems call notifyDataSetChanged rather than animate a single
     * removal.
     */
    private void refreshAdapter() {
        postAdapterUpdate(-1);
    }

    /**
     * Runs on the loader thread after a load and then displays fileList, or only its keyword
     * matches if a search keyword is set. Filtering runs only for a local loader, so remote
     * listings are shown as loaded.
     */
    private void refreshFolder() {
        TagLogger.logDebug(this, "before refresh folder ,size is " + fileList.size());
        if (folderLoader.isLocal()) {
            final CyclicIndex iterateCIndex = new CyclicIndex(0, fileList.size()) {
                @Override
                public void onIndexChanged(int current, int max) {
                    sendProgress(current, max);
                }
            };
            // In every removeIf call in this class, returning Integer.MAX_VALUE drops the item and
            // 2 keeps it; finishDelete's before and after size check depends on this. Here the
            // pass also steps the progress counter once per item.
            fileList.removeIf(new KeyComparator<MediaItem>() {
                @Override
                public int compare(Object keyValue, MediaItem fileSet) {
                    iterateCIndex.next();
                    if (fileSet != null) {
                        if (fileSet instanceof FolderItem) {
                            FolderItem folder = (FolderItem) fileSet;
                            // A folder is dropped when loadFolderInfo finds nothing for it under a
                            // non-default filter.
                            if (loadFolderInfo(folder)) {
                                return Integer.MAX_VALUE;
                            }
                        }
                        // keep the selection state of items that were shown before the reload
                        if (needsReload && viewMode == VIEW_SELECT_FILES) {
                            fileSet.setViewMode(cachedFiles.addOrGet(fileSet).viewMode);
                        }
                        // This runs after the copied state, so in select mode every item leaves
                        // with the plain select mode.
                        if (viewMode == VIEW_SELECT_FILES) {
                            fileSet.setViewMode(VIEW_SELECT_FILES);
                        }
                    } else {
                        TagLogger.logError(this, "erro:iterate cfile is null.  y not removed? " +
                                "refreshFolders");
                    }
                    return 2;
                }
            });
        }
        // searchKeyword stays set until resetSearch, so each later load shows only matches.
        if (searchKeyword == null) {
            displayAllFiles();
        } else {
            searchFiles(searchKeyword);
        }
    }

    private void displayAllFiles() {
        displayFiles(-1);
    }

    /**
     * Acts only when typeFilter is not at its default for the current private mode. Filter type 32
     * loads from CarlRecordStore and names the folder with the txt_all string; other types rescan
     * currentFolder through refreshTask on the loader thread.
     */
    private void reloadOrFilter() {
        if (!typeFilter.isDefault(privateMode)) {
            if (filterType == 32) {
                loadPrivateFiles(false);
                if (callback != null) {
                    callback.onFolderChanged(getResources().getString(R.string.txt_all));
                }
            } else {
                // Removes an earlier copy first so it is not queued twice.
                removeCallbacks(refreshTask);
                postTask(refreshTask);
                notifyPathChanged();
            }
        }
    }

    /**
     * Loader-thread code calls this too, so the callback is posted to run on the UI thread and
     * reads currentFolder when it runs, not when it is posted.
     */
    private void notifyPathChanged() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFolderChanged(currentFolder);
                }
            }
        });
    }

    /**
     * Narrows the loaded list to the new type without rescanning: folders always stay, and other
     * items stay only when typeFilter.detectType does not return -1 for their path. An empty list
     * returns at once and leaves files as it is.
     */
    private void applySearchFilter() {
        if (fileList.size() == 0) {
            return;
        }
        KeyComparator<MediaItem> itemKeyComparator = new KeyComparator<MediaItem>() {
            @Override
            public int compare(Object keyValue, MediaItem item) {
                // Uses an exact class match, so a subclass of FolderItem is tested like a plain
                // file.
                return item.getClass() != FolderItem.class && typeFilter.detectType(item.path) == -1
                        ? Integer.MAX_VALUE : 2;
            }
        };
        this.fileList.removeIf(itemKeyComparator);
        // files is rebuilt here and then again by refreshFolder through displayFiles, which also
        // numbers the items.
        synchronized (lock) {
            this.files = null;
            this.files = new MediaItem[this.fileList.size()];
            this.fileList.toArray(this.files);
            needsUpdate = true;
            refreshFolder();
        }
    }

    /**
     * Undoes backupFiles. With current list A and backup B, A is cleared and becomes the new
     * backup, B becomes fileList, and the saved path and folder index come back before the
     * snapshot is published.
     */
    private void restoreBackupFiles() {
        SortedMediaList z = null;
        if (fileList != null) {
            fileList.clear();
            z = fileList;
        }
        if (cachedFiles != null) {
            fileList = cachedFiles;
        }
        // If cachedFiles was null, fileList keeps the same cleared list A and the backup slot also
        // points to A.
        cachedFiles = z;
        if (fileList == null) {
            fileList = new SortedMediaList();
        }
        currentFolder = savedPath;
        notifyPathChanged();
        this.folderIndex = savedPosition;
        synchronized (lock) {
            this.files = null;
            this.files = new MediaItem[this.fileList.size()];
            this.fileList.toArray(this.files);
            needsUpdate = true;
            scrollY = 0;
            refreshAdapter();
        }
    }

    /**
     * Called before search mode leaves a folder. The current list becomes cachedFiles and the old
     * backup is cleared and reused as the next fileList, so items are never copied between lists.
     */
    private void backupFiles() {
        savedPath = currentFolder;
        savedPosition = folderIndex;
        SortedMediaList z = null;
        if (cachedFiles != null) {
            cachedFiles.clear();
            z = cachedFiles;
        }
        cachedFiles = fileList;
        fileList = z;
        if (fileList == null) {
            fileList = new SortedMediaList();
        }
    }

    /**
     * Calls release on each non-null item of the current snapshot, and does nothing while files is
     * null.
     */
    private void refreshSelection() {
        MediaItem[] items = files;
        if (items == null) {
            return;
        }
        for (MediaItem item : items) {
            if (item != null) {
                item.release();
            }
        }
    }

    private void refreshItems() {
        refreshSelection();
    }

    /**
     * Rebuilds the layout manager for the current mode and must run again after detailMode or
     * columnCount changes. Detail mode fits one column per 250dp: 1080 px at density 3 gives 1080
     * / 750 = 1, and 1440 px at density 2 gives 2. Zero is raised to 1.
     */
    private void setupLayoutManager() {
        MediaFlags.setEnabled(detailMode);
        if (detailMode) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int colCount = (int) (dm.widthPixels / (dm.density * 250.0f));
            if (colCount == 0) {
                colCount = 1;
            }
            MainGridLayoutManager lm = new MainGridLayoutManager(getContext(), colCount);
            lm.setItemAdapter(adapter);
            setLayoutManager(lm);
        } else {
            // Only the grid mode clears the background; detail mode keeps whatever was set before.
            setBackgroundColor(Color.TRANSPARENT);
            MainGridLayoutManager lm = new MainGridLayoutManager(getContext(), columnCount);
            lm.setItemAdapter(adapter);
            setLayoutManager(lm);
        }
    }

    /**
     * Clamps scrollY into 0..maxScrollY and adds the excess to overscrollDistance. For example
     * scrollY -30 adds -30 and sets scrollY to 0; any in-range value sets overscrollDistance back
     * to 0.
     */
    private void applyOverScroll(float deltaY) {
        if (scrollY < 0) {
            overscrollDistance += scrollY;
            scrollY = 0;
        } else if (scrollY > maxScrollY) {
            overscrollDistance += scrollY - maxScrollY;
            scrollY = maxScrollY;
            TagLogger.logError(this, "sb  over scroll  b");
        } else {
            overscrollDistance = 0;
        }
    }

    // Progress messages are throttled to one per minInterval milliseconds, except for the first one.
    private void sendProgress(int pos, int total) {
        // Messages go through uiHandler, so callback.onProgress runs on that handler's thread even
        // when a loader reports. lastMessageTime moves only when a message is sent, so with
        // minInterval 100, calls at 0, 50 and 120 ms send the first and third.
        long now = System.currentTimeMillis();
        if (now - lastMessageTime >= minInterval || pos == 0) {
            Message msg = new Message();
            msg.arg1 = pos;
            msg.arg2 = total;
            msg.what = SHOW_PROGRESS;
            uiHandler.sendMessage(msg);
            lastMessageTime = now;
        }
    }

    /**
     * Opens a promoted card (an ad or plugin card) through its own action.
     */
    public void openFile(Card card) {
        com.belronix.apps.card.model.Card model = (com.belronix.apps.card.model.Card) card.getData();
        CardActionHandler.handleAction(getContext(), model.eventType, model);
    }

    /**
     * Ignores null items and items without a path. Folders open in place; any other item is passed
     * to the callback together with currentFolder.
     */
    private void openFile(MediaItem fileset) {
        if (fileset != null && fileset.path != null) {
            // Takes the progress counter away from BitmapLoader before leaving, so the old listing
            // stops reporting.
            BitmapLoader.getInstance().setCallback(null);
            if (fileset instanceof FolderItem) {
                openFolder((FolderItem) fileset);
            } else {
                notifyItemSelected(currentFolder, fileset);
            }
        }
    }

    private void openFolder(FolderItem fileset) {
        if (fileset != null && fileset.path != null) {
            loadFolder(fileset.path);
        }
    }

    /**
     * Walks the tree depth first and pushes only regular file paths, so empty folders add nothing.
     * listFiles returns null for a directory that cannot be read, and that directory is skipped.
     */
    private void collectFiles(LinkedChain<String> treeChain, File parentNode) {
        if (parentNode != null && parentNode.exists()) {
            File[] fList = parentNode.listFiles();
            if (fList != null) {
                for (File fcur : fList) {
                    if (fcur.isDirectory()) {
                        collectFiles(treeChain, fcur);
                    } else {
                        treeChain.push(fcur.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Runs the task on the TaskScheduler handler thread. taskRunner is built on the same handler.
     */
    private void postTask(Runnable task) {
        loaderHandler.post(task);
    }

    private void notifyItemSelected(String title, MediaItem fs) {
        // + binds tighter than <<, so this is ((folderIndex << 1) + 1) << 16, which equals
        // idOffset + 65536. Folder index 3 gives 458752.
        int index = (folderIndex << 1) + 1 << 16;
        if (callback != null) {
            callback.onFileAction(title, fs, index);
        }
    }

    // Binary search over the rows for one whose bounds overlap [start, end].
    private IndexRange findRenderRange(int start, int end) {
        // Returns the row index of one row that overlaps the window, paired with the total row
        // count. getRenderintids then widens this to the full visible run.
        int low = 0;
        int size;
        synchronized (lock) {
            if (files == null) {
                return null;
            }
            size = files.length;
        }
        // Row count is rounded up: 10 items in 3 columns give 4 rows.
        int whole = size / columnCount;
        if (size % columnCount != 0) {
            whole++;
        }
        int high = whole;
        while (low < high) {
            // + binds tighter than >>, so this is (low + high) / 2.
            int middle = low + high >> 1;
            Bounds bounds;
            synchronized (lock) {
                if (files == null) {
                    return null;
                }
                // Only the first item of a row is probed, because items in one row share its
                // vertical bounds. The lock is held just while reading, so each probe checks files
                // for null again.
                MediaItem item = files[columnCount * middle];
                if (item == null) {
                    high = middle - 1;
                    continue;
                }
                bounds = item.bounds;
            }
            if (bounds == null) {
                return null;
            }
            if (bounds.bottom < start) {
                low = middle + 1;
                continue;
            }
            if (bounds.top <= end) {
                // The probe row ends at or below start and begins at or above end, so it overlaps
                // the window.
                return new IndexRange(middle, whole);
            }
            high = middle - 1;
        }
        return null;
    }

    /**
     * Fills the folder's counters from ImageLoader.countFiles for the current filter. It returns
     * true, meaning drop the folder, only when both the page number and the total are 0 and the
     * filter is not the default.
     */
    private boolean loadFolderInfo(FolderItem folder) {
        ItemInfo info = ImageLoader.getInstance().countFiles(folder.path, typeFilter);
        // Search mode forces the page number to 0, so there the drop test depends only on
        // pageTotal.
        if (searchMode) {
            folder.pageNumber = 0;
        } else {
            folder.pageNumber = info.rowSpan;
        }
        folder.badgeCount = info.left;
        folder.pageTotal = info.top + info.left;
        folder.cachePath = info.label;
        return folder.pageNumber == 0 && folder.pageTotal == 0 && !typeFilter.isDefault(privateMode);
    }

    /**
     * Deletes and removes every active item from fileList, then either shows a confirmation dialog
     * whose button refreshes the list, or refreshes directly. Nothing is refreshed when no item
     * was removed.
     */
    private void finishDelete(boolean animated) {
        final Context context = getContext();
        final int before = fileList.size();
        restoreIndex = -1;
        fileList.removeIf(new KeyComparator<MediaItem>() {
            @Override
            public int compare(Object keyValue, MediaItem fileSet) {
                int index;
                if (fileSet.isActive()) {
                    // With several active items this ends up holding the layer of the last one
                    // visited. refreshAfterDelete uses it only when the count dropped by exactly
                    // one.
                    restoreIndex = fileSet.layer;
                    fileSet.deleteFile(typeFilter);
                    index = Integer.MAX_VALUE;
                } else {
                    index = 2;
                }
                return index;
            }
        });
        final int after = fileList.size();
        TextView hintView = new TextView(context);
        hintView.setTextSize(20.0f);
        hintView.setTextColor(Color.BLACK);
        hintView.setText(context.getString(R.string.txt_dele_finished));
        // The dialog path also tells the callback that select mode ended; the direct path only
        // leaves select mode.
        if (animated) {
            DiaDD.showResDialogSimple(context, uiHandler, R.string.txt_dele, R.string.txt_ok, new Runnable() {
                @Override
                public void run() {
                    if (after != before) {
                        exitSelectMode();
                        if (MyNewSpace.this.callback != null) {
                            MyNewSpace.this.callback.onSelectionChanged(true);
                        }
                        refreshAfterDelete(before - after);
                    }
                }
            }, hintView);
        } else if (after != before) {
            exitSelectMode();
            refreshAfterDelete(before - after);
        }
    }

    /**
     * Returns the selected items followed by the given extra items. With no extras it returns
     * getSelectedFiles as it is, which is null when nothing is selected.
     */
    private MediaItem[] mergeSelection(MediaItem[] files) {
        MediaItem[] fsels = getSelectedFiles();
        if (files != null) {
            // The subclass supplies MediaItem arrays through newArray, and the cast of concat's
            // result to MediaItem[] relies on that.
            fsels = (MediaItem[]) new ArrayMerger() {
                protected MediaItem[] newMediaArray(int i) {
                    return new MediaItem[i];
                }

                @Override
                protected Object[] newArray(int i) {
                    return newMediaArray(i);
                }
            }.concat(fsels, files);
        }
        return fsels;
    }

    /**
     * An index of 0 or more animates the removal of that one item; -1 reloads everything.
     */
    private void postAdapterUpdate(final int index) {
        Runnable mediaUpdate = new Runnable() {
            @Override
            public void run() {
                // Reads files when the runnable runs on uiHandler, not when it is posted, so a
                // snapshot that replaced it in the meantime is the one that gets shown.
                adapter.setItems(files, index);
            }
        };
        uiHandler.post(mediaUpdate);
    }

    // A single removed item keeps its position so the adapter can animate the removal.
    private void refreshAfterDelete(int count) {
        // For 10 items with one removed at layer 4, displayFiles(4) leaves 9 items and the adapter
        // animates position 4, or 5 when a header card is shown.
        if (count == 1 && restoreIndex >= 0) {
            displayFiles(restoreIndex);
        } else {
            displayFiles(-1);
        }
    }

    /**
     * Copies fileList into a new array under lock, renumbers the items and publishes the array.
     * The position is passed on to postAdapterUpdate unchanged.
     */
    private void displayFiles(int position) {
        synchronized (lock) {
            MediaItem[] files = new MediaItem[fileList.size()];
            fileList.toArray(files);
            TagLogger.logDebug(this, "do display called sz:: " + fileList.size());
            // Layers count only non-null items from 0, and flags add idOffset. In folder 2, the
            // fifth item gets layer 4 and flags 262148.
            int layer = 0;
            for (MediaItem item : files) {
                if (item != null) {
                    item.layer = layer++;
                    item.flags = item.layer + idOffset;
                }
            }
            scrollY = 0;
            needsUpdate = true;
            // During a transition the snapshot waits in transState and is installed when the
            // animation ends; files keeps the old array until then.
            if (transState != null) {
                transState.items = files;
            } else {
                this.files = files;
                postAdapterUpdate(position);
            }
        }
    }

    /**
     * Turns the one row from findRenderRange into an item range covering every row that overlaps
     * scrollY to scrollY plus the view height. It reads files and item bounds without the lock.
     */
    private IndexRange getRenderintids() {
        getPaddingTop();
        int a = scrollY;
        int b = a + getMeasuredHeight();
        IndexRange range = findRenderRange(a, b);
        if (range != null) {
            int start = range.start;
            int end = range.end - 1;
            int startIndex;
            // Walks up while the row above still reaches the window's top edge.
            while (start > 0) {
                if (files[(start - 1) * columnCount].bounds.bottom < a) {
                    break;
                }
                start--;
            }
            startIndex = range.start;
            // Walks down while the next row starts before the window's bottom, but only up to the
            // last row.
            while (startIndex < end) {
                if (files[(startIndex + 1) * columnCount].bounds.top > b) {
                    break;
                }
                startIndex++;
            }
            int finalEnd = startIndex + 1;
            // The range is in item indexes. Rows 2 to 5 in 3 columns give 6 to 18, and on a
            // partial last row the end can pass files.length.
            range.setRange(start * columnCount, finalEnd * columnCount);
            return range;
        }
        return null;
    }

    /**
     * A linear version of the visible-row search that also subtracts the top padding. It returns
     * the first and last visible row numbers, -1 and -1 when nothing overlaps or files is null,
     * and an end of -1 when the visible run reaches the last row.
     */
    private IndexRange getRenderintids_() {
        if (files != null) {
            int rowCount = files.length / columnCount;
            if (files.length % columnCount != 0) {
                rowCount++;
            }
            int top = getPaddingTop();
            int a = scrollY - top;
            int b = a + getMeasuredHeight();
            int startIndex = -1;
            int endIndex = -1;
            int i = 0;
            int j = 0;
            while (i < rowCount && j < files.length) {
                Bounds bounds = files[j].bounds;
                if (startIndex == -1) {
                    if (bounds.bottom >= a && bounds.top < b) {
                        startIndex = i;
                    }
                } else {
                    if (endIndex != -1) {
                        break;
                    }
                    // Reached only on rows after the start row, so the start row itself is never
                    // tested as the end.
                    if (bounds.top > b) {
                        endIndex = i - 1;
                    }
                }
                i++;
                j += columnCount;
            }
            return new IndexRange(startIndex, endIndex);
        }
        return new IndexRange(-1, -1);
    }

    /**
     * Flattens pendingFiles into file paths; folders are replaced by every file found under them
     * by collectFiles. pendingFiles must be non-null.
     */
    private String[] getSrcFiles() {
        LinkedChain<String> fChain = new LinkedChain<String>();
        for (MediaItem fileset : pendingFiles) {
            if (fileset != null) {
                if (fileset instanceof FolderItem) {
                    collectFiles(fChain, new File(fileset.path));
                } else {
                    fChain.push(fileset.path);
                }
            }
        }
        String[] srcFiles = new String[fChain.size];
        fChain.toArray(srcFiles);
        return srcFiles;
    }

    /**
     * Codes 14, 16, 17 and 18 open an alert with their message; any other code only dismisses the
     * open DiaDD dialog. copyOrMoveItems sends 14 after a copy and 17 after a move.
     */
    private void showResultMessage(int code) {
        int resource;
        switch (code) {
            case 14:
                resource = R.string.txt_copy_done;
                break;
            case 16:
                resource = R.string.txt_nothing_selected;
                break;
            case 17:
                resource = R.string.txt_cut_done;
                break;
            case 18:
                resource = R.string.txt_cant_move_empty_folder;
                break;
            default:
                DiaDD dia = DiaDD.getInstance();
                if (dia != null) {
                    dia.dismiss();
                }
                return;
        }
        DiaDD.showResDialog(getContext(), null, R.string.txt_alert, R.string.txt_ok, null, resource);
    }

    /**
     * Writes the mode straight into each item's field without setViewMode. toggleViewMode then
     * applies it through enterSelectMode or exitSelectMode.
     */
    private void setFoldersSTT(int mode) {
        MediaItem[] items = files;
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].viewMode = mode;
            }
        }
    }

    /**
     * Shared setup for both constructors. The order matters: loaderHandler must exist before
     * folderLoader and taskRunner are built on it, and initColumns must set columnCount before
     * setupLayoutManager reads it.
     */
    private void initView() {
        PackageAuthorizer.init(getContext());
        com.android.carl.carllib.loader.ImageLoader.init(getContext());
        rootFolder = CarlRecordStore.getCameraDir(getContext());
        this.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        loaderHandler = TaskScheduler.getInstance().getHandler();
        folderLoader = new RemoteFileHelper(getContext(), loaderHandler);
        taskRunner = new DebouncedRunner(loaderHandler);
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotate_4_cycle);
        // The no-argument Handler binds to the looper of the thread that builds the view, so
        // progress and toggle messages are handled there.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SWITCH_MD:
                        applyPendingToggle();
                        break;
                    case SHOW_PROGRESS:
                        if (callback != null) {
                            callback.onProgress(msg.arg1, msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        cacheManager = FileIconCache.getInstance();
        initColumns();
        pathIndexer = new SearchCache();
        startPoint = new PointF();
        lastPoint = new PointF();
        scroller = new Scroller(getContext());
        velocityTracker = VelocityTracker.obtain();
        // Falls back to external storage when "/" cannot be listed; File.list gives null or an
        // empty array in that case. goUp compares currentFolder with this path.
        rootPath = "/";
        String[] subFiles = new File(rootPath).list();
        if (subFiles == null || subFiles.length == 0) {
            rootPath = Environment.getExternalStorageDirectory().toString();
        }
        typeFilter = new FileTypeClassifier();
        typeFilter.setDefaultType(FileTypeClassifier.UNKNOWN);
        thumbSize = FileIconCache.getInstance().scale(64);
        fileList = new SortedMediaList();
        cachedFiles = new SortedMediaList();
        setAdapter(adapter);
        // Uses the same key as gridModeKey and toggleDetailMode, so the chosen mode survives a
        // restart.
        detailMode = PrefsHelper.getBoolean2(getContext(), "my_new_s_col_md");
        setupLayoutManager();
    }

    /**
     * Reads the stored column count for the current orientation or derives a default and stores
     * it, then works out the spacing and item width. The orientation flag is true when
     * FileIconCache's selected index is 2.
     */
    private void initColumns() {
        int initColumnCount = 3;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float d = dm.density;
        boolean landscape = FileIconCache.getInstance().getSelectedIndex() == 2;
        int cl;
        if (landscape) {
            cl = CarlRecordStore.getInt2(CLApplication.getAppContext(), ColumnSettingKeys.columnsLandKey, -1);
        } else {
            cl = CarlRecordStore.getInt2(CLApplication.getAppContext(), ColumnSettingKeys.columnsKey, -1);
        }
        if (cl > 0) {
            columnCount = cl;
        } else {
            // fitCount is how many 120dp cells fit the width. At 1080 px and density 3 a cell is
            // 360 px, so fitCount is 3 and scaledCount is 4, which gives min(4, 7) = 4 columns. At
            // 300 px and density 3, scaledCount is 0 and the default of 3 stays.
            int fitCount = dm.widthPixels / (int) (120.0f * d);
            int scaledCount = (int) (1.5 * fitCount);
            // at least 3 columns, at most 4 more than fit the width
            if (scaledCount >= 3) {
                initColumnCount = fitCount + 4;
                if (scaledCount <= initColumnCount) {
                    initColumnCount = scaledCount;
                }
            }
            // The derived count is written both as the current value and as the default for that
            // orientation.
            columnCount = initColumnCount;
            if (landscape) {
                CarlRecordStore.putInt2(CLApplication.getAppContext(), ColumnSettingKeys.columnsLandKey,
                        columnCount);
                CarlRecordStore.putInt2(CLApplication.getAppContext(), ColumnSettingKeys.defaultColumnsLandKey,
                        columnCount);
            } else {
                CarlRecordStore.putInt2(CLApplication.getAppContext(), ColumnSettingKeys.columnsKey,
                        columnCount);
                CarlRecordStore.putInt2(CLApplication.getAppContext(), ColumnSettingKeys.defaultColumnsKey,
                        columnCount);
            }
        }
        horizontalSpacing = (int) (dm.density * 10.0f);
        verticalSpacing = (int) (dm.density * 15.0f);
        // Width left for items after padding and columnCount + 1 gaps. At 1080 px, density 3, 4
        // columns and no padding, the gaps use 150 px, so each item is 232 px wide; a negative
        // result is set to 0.
        int usedWidth = getPaddingLeft() + getPaddingRight() + (columnCount + 1) * horizontalSpacing;
        itemWidth = (dm.widthPixels - usedWidth) / columnCount;
        if (itemWidth < 0) {
            itemWidth = 0;
        }
        FileIconCache.getInstance().loadFolderIcon(getContext(), itemWidth);
    }

    /**
     * Empties fileList and the current snapshot under lock. The adapter keeps its own copy, so
     * cells already shown stay until the next update.
     */
    private void clearFiles() {
        synchronized (lock) {
            fileList.clear();
            if (files != null) {
                // Nulls the old array's slots, which any code still holding that array will then
                // see.
                for (int i = 0, len = files.length; i < len; i++) {
                    files[i] = null;
                }
                files = null;
            }
        }
    }

    /**
     * With currentFolder null, loadFolder lets the loader pick the starting folder.
     */
    public void reloadFolder() {
        loadFolder(currentFolder);
    }

    /**
     * Puts the item count in place of %s in the template; only the OK button runs finishDelete,
     * with its dialog.
     */
    public void confirmDelete(int size) {
        Runnable onDeleteProc = new Runnable() {
            @Override
            public void run() {
                finishDelete(true);
            }
        };
        String template = getResources().getString(R.string.txt_dele_token);
        DiaDD.showResDialogWithText(getContext(), uiHandler, R.string.txt_alert, R.string.txt_ok, onDeleteProc,
                R.string.txt_cancel, null, template.replace("%s", "" + size));
    }

    /**
     * Applies the state to whatever fileList.addOrGet returns for the item; a null result is
     * ignored.
     */
    public void setItemState(MediaItem file, int state) {
        MediaItem f = fileList.addOrGet(file);
        if (f != null) {
            f.setViewMode(state);
        }
    }

    /**
     * Clicks outside the two known view modes are ignored, as are null holders.
     */
    @Override
    public void onItemClick(FileViewHolder holder) {
        if (holder != null) {
            MediaItem fileSet = holder.getFile();
            if (viewMode == VIEW_FOLDERS) {
                openFile(fileSet);
            } else if (viewMode == VIEW_SELECT_FILES) {
                // holder.getCount is added to the running total, and event 1000 is dispatched
                // while the total is positive, 1001 otherwise. selectAll sends the same pair.
                selectCount += holder.getCount();
                if (selectCount > 0) {
                    EventDispatcher.dispatch(1000);
                } else {
                    EventDispatcher.dispatch(1001);
                }
            }
        }
    }

    /**
     * Slides and fades this view over 350 ms. targetViews get delayInfo as their visibility and
     * the drawer's layout is reset when it ends. delayInfo goes straight to View.setVisibility, so
     * it must be VISIBLE, INVISIBLE or GONE.
     */
    public void startTransition(DrawerView drawer, int startOffset, int endOffset, int
            delayInfo, View... targetViews) {
        // Only one transition at a time: a call made while transState is set is logged and
        // dropped.
        if (transState != null) {
            TagLogger.logError(this, "former animation not finished");
            return;
        }
        if (transAnimation != null && !transAnimation.hasEnded() && transAnimation.hasStarted()) {
            TagLogger.logDebug(this, "before call trans cancel");
            transAnimation.cancel();
        }
        // Each set gets a new translate animation but reuses the single fadeAnimation instance.
        transAnimation = new AnimationSet(true);
        TranslateAnimation transOffset = new TranslateAnimation(0.0f, 0.0f, startOffset, endOffset);
        transAnimation.addAnimation(transOffset);
        transAnimation.addAnimation(fadeAnimation);
        TagLogger.logDebug(this, "before new delay info");
        if (transState != null) {
            transState.clearTransition();
        }
        // From here on displayFiles stores its snapshot in this state instead of publishing it.
        transState = new TransitionState();
        transState.views = new View[targetViews.length];
        transState.delayOffset = delayInfo;
        transState.drawer = drawer;
        int i = 0;
        for (View view : targetViews) {
            transState.views[i++] = view;
        }
        // On end the stored items replace files, a full adapter refresh is posted, and transState
        // is cleared so later loads publish directly again.
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                TagLogger.logDebug(this, "trans ani end called");
                if (transState != null) {
                    transState.applyTransition();
                    refreshAdapter();
                    transState = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                TagLogger.logDebug(this, "ani started trans");
            }
        });
        transAnimation.setDuration(350L);
        startAnimation(transAnimation);
        TagLogger.logError(this, "invoked to start trans ani");
    }

    /**
     * The header card is only passed on while the view has a parent; FileAdapter.setHeader then
     * refreshes every row.
     */
    public void setHeader(Card header) {
        if (adapter != null && getParent() != null) {
            adapter.setHeader(header);
        }
    }

    /**
     * Lists a folder on the loader thread, or the loader's own starting folder when uri is null.
     * currentFolder changes to uri at once, while the list arrives later through refreshFolder.
     */
    public void loadFolder(final String uri) {
        // Without storage read permission, the refresh indicator is stopped on the UI thread, a
        // toast is shown and nothing loads.
        if (!PermissionUtil.requestPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE",
                MainActivity.storagePermissionCode)) {
            if (refreshCallback != null) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCallback.setRefreshing(false);
                    }
                });
            }
            DiaDD.showToast(getContext(), "not right to read storeage");
            return;
        }
        if (uri != null) {
            // Compares against the old currentFolder, which is only overwritten at the end of this
            // method, so reloading the same folder does not back it up.
            if (searchMode && !uri.equals(currentFolder)) {
                backupFiles();
            }
            // The index for this path comes from pathIndexer and also sets idOffset, so items in
            // different folders get different flags.
            folderIndex = pathIndexer.lookupValue(uri);
            idOffset = folderIndex << 17;
        }
        TagLogger.logDebug(this, "requested loadFolder  99SISD folder..." + currentFolder);
        // A newer post to taskRunner can cancel this one, which is why isCancelled is checked
        // after each long step; a load cancelled after resolve leaves fileList empty.
        taskRunner.post(new DebouncedRunner.CancelableRunnable() {
            @Override
            public void run() {
                CyclicIndex progressIndex = new CyclicIndex(0, 500) {
                    @Override
                    public void onIndexChanged(int pos, int max) {
                        sendProgress(pos, max);
                    }
                };
                TagLogger.logDebug(this, "loading current folder 99SISD on progresing...");
                if (!isCancelled()) {
                    fileList.clear();
                    // The last argument is the opposite of searchMode. The list is cleared first
                    // because resolve adds into it.
                    String folder = folderLoader.resolve(getContext(), uri, fileList,
                            progressIndex, typeFilter, !searchMode);
                    if (isCancelled()) {
                        fileList.clear();
                        return;
                    }
                    // currentFolder has already been set to uri by the time this runs, so it is
                    // null only for a null uri, and then the folder resolve chose is adopted.
                    if (currentFolder == null) {
                        currentFolder = folder;
                        notifyPathChanged();
                    }
                    refreshFolder();
                    progressIndex.reset();
                    if (isCancelled()) {
                        return;
                    }
                    if (refreshCallback != null) {
                        MyNewSpace.this.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshCallback.setRefreshing(false);
                            }
                        });
                    }
                    // Cleared after the first display, so refreshFolder copies old selection
                    // states only once after a scroll-triggered reload.
                    needsReload = false;
                    BitmapLoader.getInstance().setCallback(progressIndex);
                }
            }
        });
        // Runs right after posting, before the load finishes, so listeners see the new path first.
        currentFolder = uri;
        notifyPathChanged();
    }

    /**
     * Renames, on the loader thread, the selected items plus extraFiles by replacing oldPart with
     * newPart in their paths. A progress dialog is shown first and dismissed on the UI thread when
     * done.
     */
    public void renameFiles(final String oldPart, final String newPart, final MediaItem[] extraFiles) {
        DiaDD.showProgress(getContext(), R.string.txt_rename_files, -1);
        // Runs on the loader thread, so mergeSelection reads the selection there.
        postTask(new Runnable() {
            @Override
            public void run() {
                // bit 0: renamed, bit 1: folder skipped, bit 2: private item skipped
                int errorFlag = 0;
                MediaItem[] items = mergeSelection(extraFiles);
                if (items != null && items.length != 0) {
                    UniquePathHelper resolver = new UniquePathHelper();
                    for (MediaItem fileSet : items) {
                        if (fileSet instanceof FolderItem) {
                            errorFlag |= 2;
                        } else if (fileSet.badgeCount > 0) {
                            errorFlag |= 4;
                        } else {
                            errorFlag |= 1;
                            resolver.renameFileParts(fileSet.path, oldPart, newPart);
                        }
                    }
                }
                final int resultFlags = errorFlag;
                MyNewSpace.this.post(new Runnable() {
                    @Override
                    public void run() {
                        DiaDD instance = DiaDD.getInstance();
                        if (instance != null) {
                            instance.dismiss();
                        }
                        // Shifting drops the renamed bit and leaves the two skip bits: 1 shows the
                        // folder warning, 2 the badge warning and 3 both. Flags 0b111 show both
                        // toasts and then reload.
                        switch (resultFlags >> 1) {
                            case 1:
                                DiaDD.showToastRes(getContext(), R.string.warn_rename_fail_folder, 2200);
                                break;
                            case 2:
                                DiaDD.showToastRes(getContext(), R.string.warn_rename_fail_carl, 2200);
                                break;
                            case 3:
                                DiaDD.showToastRes(getContext(), R.string.warn_rename_fail_folder, 1000);
                                DiaDD.showToastRes(getContext(), R.string.warn_rename_fail_carl, 2200);
                                break;
                            default:
                                break;
                        }
                        // When something was renamed, the mode is set straight to folders and the
                        // folder is reloaded; otherwise exitSelectMode resets the items in place.
                        // Both tell the callback that select mode ended.
                        if ((resultFlags & 1) == 1) {
                            viewMode = VIEW_FOLDERS;
                            reloadFolder();
                            if (callback != null) {
                                callback.onSelectionChanged(true);
                            }
                        } else {
                            exitSelectMode();
                            if (callback != null) {
                                callback.onSelectionChanged(true);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Ends in select mode in both branches. With no files, only a toast is shown and the mode
     * stays as it was.
     */
    public void selectAll(boolean isAll) {
        if (files == null) {
            DiaDD.showToastResource(getContext(), R.string.txt_empty_content);
            return;
        }
        // Select-all writes 10007 into every non-header item and counts them. Clearing puts every
        // item back to the plain select mode and sets the count to 0.
        if (isAll) {
            EventDispatcher.dispatch(1000);
            this.selectCount = 0;
            for (MediaItem fs : files) {
                // type headers are not files to select
                if (fs != null && !(fs instanceof TypedItem)) {
                    fs.setViewMode(10007);
                    this.selectCount++;
                }
            }
        } else {
            EventDispatcher.dispatch(1001);
            for (MediaItem fs : files) {
                if (fs != null) {
                    fs.setViewMode(VIEW_SELECT_FILES);
                }
            }
            this.selectCount = 0;
        }
        viewMode = VIEW_SELECT_FILES;
        refreshItems();
    }

    /**
     * Collects the active items of the current snapshot into pendingFiles and records whether
     * copyOrMoveItems will move or copy. this.files must be non-null, because the loop reads it
     * directly.
     */
    public void setMoveSource(boolean status, MediaItem[] files) {
        moveOperation = status;
        LinkedChain<MediaItem> chain = new LinkedChain<MediaItem>();
        // This loop reads the field; the parameter with the same name is only used in the merge
        // below.
        for (MediaItem fs : this.files) {
            if (fs != null && fs.isActive()) {
                chain.push(fs);
            }
        }
        this.pendingFiles = new MediaItem[chain.size];
        chain.toArray(pendingFiles);
        // isRootFolder compares with the camera folder, so there the extra items are left out.
        if (!isRootFolder()) {
            this.pendingFiles = (MediaItem[]) new ArrayMerger() {
                protected MediaItem[] newMediaArray(int i) {
                    return new MediaItem[i];
                }

                @Override
                protected Object[] newArray(int i) {
                    return newMediaArray(i);
                }
            }.concat(this.pendingFiles, files);
        }
    }

    /**
     * Processes the active items plus fesSrc on the loader thread, showing a numbered arc progress
     * dialog, then leaves select mode and redisplays the list. files must be non-null.
     */
    public void deleteItems(MediaItem[] fesSrc) {
        // A stack pops the last added item first, so the extra items are handled before the
        // selected ones.
        final Stack<MediaItem> pendingStack = new Stack<MediaItem>();
        for (int i = 0, len = files.length; i < len; i++) {
            MediaItem fileSet = files[i];
            if (fileSet != null && fileSet.isActive()) {
                pendingStack.add(fileSet);
            }
        }
        if (fesSrc != null && fesSrc.length > 0) {
            for (MediaItem fs : fesSrc) {
                pendingStack.add(fs);
            }
        }
        final Context c = getContext();
        final ProgressArcView pView = new ProgressArcView(c);
        pView.setTextRight(c.getString(R.string.txt_dele_ri).replace("%d", "" + pendingStack.size()));
        DiaDD.setCancelOverride(false);
        DiaDD.showDialogWithView(c, null, c.getString(R.string.txt_coding), null, null, null, null, pView);
        // Runs on the loader thread. The dialog cannot be cancelled, because
        // setCancelOverride(false) was called before it was shown.
        postTask(new Runnable() {
            @Override
            public void run() {
                int index = 1;
                while (!pendingStack.isEmpty()) {
                    String template = c.getString(R.string.txt_dele_le);
                    pView.setTextLeft(template.replace("%d", "" + index));
                    // Folders go through loadPages with the progress view. Any other item is taken
                    // out of fileList only when getIndent(true) returns 6.
                    MediaItem item = pendingStack.pop();
                    if (item instanceof FolderItem) {
                        ((FolderItem) item).loadPages(pView, c);
                    } else if (item.getIndent(true) == 6) {
                        pView.setProgress(1, 1);
                        fileList.removeByValue(item);
                    }
                    index++;
                }
                pView.stop();
                // The finishing steps touch views and the callback, so they are posted to
                // uiHandler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        exitSelectMode();
                        displayAllFiles();
                        DiaDD.showResDialog(c, null, R.string.txt_alert, R.string.txt_ok, null,
                                R.string.txt_encro_done);
                        if (callback != null) {
                            callback.onSelectionChanged(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only a local loader's folder is stored, under the same key as saveFolderKey.
     */
    public void saveCurrentFolder() {
        if (currentFolder != null && isLoaderReady()) {
            CarlRecordStore.putString2(getContext(), "carl_meadia_save_folder", currentFolder);
        }
    }

    /**
     * Replaces the list with up to 2000 recent media paths of one kind, built on the loader
     * thread: type 2 video, type 1 image, any other value audio. The type is remembered for
     * reloadMediaType.
     */
    public void loadByType(final int type) {
        taskRunner.post(new DebouncedRunner.CancelableRunnable() {
            @Override
            public void run() {
                MediaItem[] tmpFiles;
                lastMediaType = type;
                String[] paths;
                // The path query runs before the first cancellation check, so a superseded load
                // still performs it.
                if (type == 2) {
                    paths = ImageUtils.getRecentVideoPaths(getContext(), 2000);
                } else if (type == 1) {
                    paths = ImageUtils.getRecentImagePaths(getContext(), 2000);
                } else {
                    paths = ImageUtils.getRecentAudioPaths(getContext(), 2000);
                }
                if (paths != null && paths.length > 0) {
                    boolean active = isSelectMode();
                    Context context = getContext();
                    // The array's element type matches the objects stored in each branch, so no
                    // ArrayStoreException can come from the loop below.
                    if (type == 2) {
                        tmpFiles = new VideoItem[paths.length];
                    } else if (type == 1) {
                        tmpFiles = new ImageItem[paths.length];
                    } else {
                        tmpFiles = new MediaItem[paths.length];
                    }
                    for (int i = 0; i < paths.length; i++) {
                        if (type == 2) {
                            tmpFiles[i] = new VideoItem(context, paths[i]);
                        } else if (type == 1) {
                            tmpFiles[i] = new ImageItem(context, i, paths[i]);
                        } else {
                            tmpFiles[i] = new MediaItem(context, paths[i]);
                        }
                        tmpFiles[i].layer = i;
                        // Same numbering as displayFiles: layer is the position and flags add
                        // idOffset.
                        tmpFiles[i].flags = idOffset + i;
                        if (active) {
                            tmpFiles[i].setViewMode(VIEW_SELECT_FILES);
                        }
                    }
                } else {
                    tmpFiles = null;
                }
                if (!isCancelled()) {
                    fileList.clear();
                    needsUpdate = true;
                    if (tmpFiles != null) {
                        for (MediaItem fs : tmpFiles) {
                            fileList.addOrGet(fs);
                        }
                    }
                    if (isCancelled()) {
                        return;
                    }
                    // files is replaced directly, without going through displayFiles. A null path
                    // list leaves files null and the adapter empty.
                    files = tmpFiles;
                    // During a transition only the post is skipped: applyTransition keeps this
                    // array because transState.items stays null, and the animation end's
                    // refreshAdapter shows it.
                    if (transState == null) {
                        refreshAdapter();
                    }
                    if (refreshCallback != null) {
                        MyNewSpace.this.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshCallback.setRefreshing(false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Creates the folder and any missing parents under the current folder. mkdirs returns false
     * when the folder already exists as well as on failure, so both cases show the failure toast.
     */
    public void createFolder(String name) {
        if (name == null || currentFolder == null) {
            return;
        }
        // A name containing slashes creates nested folders.
        if (new File(currentFolder + "/" + name).mkdirs()) {
            DiaDD.showToast(getContext(), getResources().getString(R.string.txt_create_folder_successr));
        } else {
            DiaDD.showToast(getContext(), getResources().getString(R.string.txt_create_folder_fail));
        }
    }

    /**
     * Loads the entries stored by CarlRecordStore for the current filter, with type 32 while
     * loading when replace is true, and then shows them through refreshFolder.
     */
    public void loadPrivateFiles(final boolean replace) {
        // Emptied on the caller's thread right away and again on the loader before loading.
        fileList.clear();
        TagLogger.logDebug(this, "to load private files ...");
        taskRunner.post(new DebouncedRunner.CancelableRunnable() {
            @Override
            public void run() {
                TagLogger.logDebug(this, "to load private files  on loading...");
                int oldFilterType = typeFilter.getFileType();
                // The filter's type is restored after loadCarlFiles so the later refreshFolder
                // filters with the caller's type.
                if (replace) {
                    typeFilter.setFileType(32);
                }
                fileList.clear();
                CarlRecordStore.loadCarlFiles(getContext(), fileList, typeFilter);
                if (isCancelled()) {
                    return;
                }
                typeFilter.setFileType(oldFilterType);
                refreshFolder();
                if (refreshCallback != null) {
                    MyNewSpace.this.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCallback.setRefreshing(false);
                        }
                    });
                }
                needsReload = false;
            }
        });
    }

    /**
     * Works like deleteItems, but folders go through unloadPages and files leave fileList when
     * getMargin(true) returns 3; the callback is told before the list is redisplayed.
     */
    public void unlockItems(MediaItem[] files) {
        final Stack<MediaItem> pendingStack = new Stack<MediaItem>();
        for (int i = 0, len = this.files.length; i < len; i++) {
            MediaItem mi = this.files[i];
            if (mi != null && mi.isActive()) {
                pendingStack.add(mi);
            }
        }
        if (files != null && files.length > 0) {
            for (MediaItem fs : files) {
                pendingStack.add(fs);
            }
        }
        final Context context = getContext();
        final ProgressArcView view = new ProgressArcView(context);
        view.setTextRight(context.getString(R.string.txt_dele_ri).replace("%d", "" + pendingStack.size()));
        DiaDD.setCancelOverride(false);
        DiaDD.showDialogWithView(context, null, context.getString(R.string.txt_uncoding), null, null, null, null,
                view);
        postTask(new Runnable() {
            @Override
            public void run() {
                int i = 1;
                while (!pendingStack.isEmpty()) {
                    String template = context.getString(R.string.txt_dele_le);
                    view.setTextLeft(template.replace("%d", "" + i));
                    MediaItem fesTmp = pendingStack.pop();
                    // An exact class comparison, so a subclass of FolderItem takes the file
                    // branch.
                    if (fesTmp.getClass() == FolderItem.class) {
                        ((FolderItem) fesTmp).unloadPages(view, context);
                    } else if (fesTmp.getMargin(true) == 3) {
                        view.setProgress(1, 1);
                        fileList.removeByValue(fesTmp);
                    }
                    i++;
                }
                view.stop();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        exitSelectMode();
                        if (callback != null) {
                            callback.onSelectionChanged(true);
                        }
                        displayAllFiles();
                        DiaDD.showResDialog(context, null, R.string.txt_alert, R.string.txt_ok, null,
                                R.string.txt_decro_done);
                    }
                });
            }
        });
    }

    public void notifyChanged() {
        refreshItems();
    }

    public void setTypeFilter(int type) {
        typeFilter.setFileType(type);
    }

    /**
     * Shows only the items of fileList whose path contains the keyword, ignoring case. A null or
     * empty keyword changes nothing, not even the stored keyword.
     */
    public void searchFiles(String keyword) {
        if (keyword == null || "".equals(keyword)) {
            return;
        }
        // Stored in lower case so refreshFolder applies the same search after every later load.
        final String lower = searchKeyword = keyword.toLowerCase();
        final MediaItem[] files = new MediaItem[fileList.size()];
        final int[] index = {0};
        // Always returns 2, so removeIf serves only as an iteration that collects matches without
        // removing any.
        KeyComparator<MediaItem> comparator = new KeyComparator<MediaItem>() {
            @Override
            public int compare(Object keyValue, MediaItem fileSet) {
                if (fileSet != null) {
                    if (fileSet.getPathOrEmpty().toLowerCase().contains(lower)) {
                        files[index[0]++] = fileSet;
                    }
                } else {
                    TagLogger.logError(this, "erro:iterate cfile is null.  y not removed? " +
                            "refreshFolders");
                }
                return 2;
            }
        };
        // For the keyword IMG, /dcim/img_01.jpg is kept and /music/a.mp3 is not, because both
        // sides are lower-cased with the default locale.
        fileList.removeIf(comparator);
        synchronized (lock) {
            this.files = null;
            this.files = new MediaItem[index[0]];
            for (int i = 0; i < index[0]; i++) {
                this.files[i] = files[i];
            }
            scrollY = 0;
            needsUpdate = true;
            refreshAdapter();
        }
    }

    /**
     * Downloads the selected items plus extraFiles through DownloadHelper. It throws
     * IllegalStateException if the helper is not connected.
     */
    public void downloadFiles(MediaItem[] extraFiles) {
        // transport mode 0 needs a remote loader, any other mode a local one
        if (transportMode == 0 ? !isLoaderReady() : isLoaderReady()) {
            MediaItem[] items = mergeSelection(extraFiles);
            if (items != null && items.length != 0) {
                DownloadHelper helper = DownloadHelper.getInstance(getHandler(), getContext(), 3);
                // The check runs only after at least one item is found.
                if (!helper.isConnected()) {
                    throw new IllegalStateException("start download beform connected");
                }
                for (MediaItem item : items) {
                    if (item == null) {
                        TagLogger.logError(this, "erro null  f ptr");
                    }
                    if (helper == null) {
                        TagLogger.logError(this, "erro null  dh ptr");
                    }
                    // Transport mode 0 uses downloadInParts with the item's size; any other mode
                    // uses downloadFile with the path alone.
                    if (transportMode == 0) {
                        helper.downloadInParts(item.getPathOrEmpty(), item.getSize());
                    } else {
                        helper.downloadFile(item.getPathOrEmpty());
                    }
                }
            }
        }
    }

    /**
     * Called for each frame while scroller runs. It updates scrollX or scrollY and, when a pending
     * scroll reaches its final Y, posts a single reload.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Once the horizontal position reaches 0 the state goes back to vertical and the
            // animation stops.
            if (scrollState == 2) {
                scrollX = scroller.getCurrX();
                if (scrollX == 0) {
                    scrollState = 1;
                    scroller.abortAnimation();
                }
            } else if (scrollState == 1) {
                // applyOverScroll clamps the new value, so the scrollY == getFinalY check below
                // fails when the target lies outside 0..maxScrollY.
                scrollY = scroller.getCurrY();
                applyOverScroll((float) scrollVelocity);
                // scrollPending is cleared first, so only one reload is posted. In select mode the
                // list is backed up so refreshFolder can carry item modes over through
                // needsReload.
                if (scrollPending && scrollY == scroller.getFinalY()) {
                    scrollPending = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isSelectMode()) {
                                backupFiles();
                            }
                            needsReload = true;
                            reloadFolder();
                        }
                    });
                    scroller.abortAnimation();
                }
            }
            refreshItems();
        }
    }

    /**
     * Called by longPressCheck and by the SWITCH_MD message. It toggles only if the press is still
     * pending and busy is false.
     */
    public void applyPendingToggle() {
        if (pendingToggle && !busy) {
            toggleViewMode();
        }
    }

    /**
     * Like loadByType, but the paths come from CarlRecordStore.queryMediaPaths for the given kind.
     */
    public void loadByKind(final int filteredType) {
        taskRunner.post(new DebouncedRunner.CancelableRunnable() {
            @Override
            public void run() {
                MediaItem[] tmpFiles = null;
                String[] paths = CarlRecordStore.queryMediaPaths(getContext(), 2000, filteredType);
                if (paths != null && paths.length > 0) {
                    boolean isSelectMode = isSelectMode();
                    Context context = getContext();
                    MediaItem[] items = new MediaItem[paths.length];
                    // Kinds 1, 2, 4 and 8 build image, video, plain and app-icon items into one
                    // MediaItem array. Any other kind leaves tmpFiles null and the list empty.
                    switch (filteredType) {
                        case 1:
                            for (int i = 0; i < paths.length; i++) {
                                items[i] = new ImageItem(context, i, paths[i]);
                                items[i].layer = i;
                                items[i].flags = idOffset + i;
                                if (isSelectMode) {
                                    items[i].setViewMode(VIEW_SELECT_FILES);
                                }
                            }
                            tmpFiles = items;
                            break;
                        case 2:
                            for (int i = 0; i < paths.length; i++) {
                                items[i] = new VideoItem(context, paths[i]);
                                items[i].layer = i;
                                items[i].flags = idOffset + i;
                                if (isSelectMode) {
                                    items[i].setViewMode(VIEW_SELECT_FILES);
                                }
                            }
                            tmpFiles = items;
                            break;
                        case 4:
                            for (int i = 0; i < paths.length; i++) {
                                items[i] = new MediaItem(context, paths[i]);
                                items[i].layer = i;
                                items[i].flags = idOffset + i;
                                if (isSelectMode) {
                                    items[i].setViewMode(VIEW_SELECT_FILES);
                                }
                            }
                            tmpFiles = items;
                            break;
                        case 8:
                            for (int i = 0; i < paths.length; i++) {
                                items[i] = new AppIconItem(context, paths[i]);
                                items[i].layer = i;
                                items[i].flags = idOffset + i;
                                if (isSelectMode) {
                                    items[i].setViewMode(VIEW_SELECT_FILES);
                                }
                            }
                            tmpFiles = items;
                            break;
                        default:
                            break;
                    }
                }
                if (!isCancelled()) {
                    fileList.clear();
                    needsUpdate = true;
                    if (tmpFiles != null) {
                        for (MediaItem fs : tmpFiles) {
                            fileList.addOrGet(fs);
                        }
                    }
                    if (isCancelled()) {
                        return;
                    }
                    // As in loadByType, files is replaced even during a transition, and the
                    // animation end's refreshAdapter publishes it.
                    files = tmpFiles;
                    if (transState == null) {
                        refreshAdapter();
                    }
                    if (refreshCallback != null) {
                        MyNewSpace.this.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshCallback.setRefreshing(false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * canScroll turns false when a nested scroll consumed nothing and had upward distance left
     * over, so the drawer can take over through isAtTop; any other nested scroll sets it back to
     * true.
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int
            dyUnconsumed, int[] offsetInWindow) {
        if (dyConsumed == 0 && dyUnconsumed < 0) {
            canScroll = false;
        } else {
            canScroll = true;
        }
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    /**
     * Tracks long presses for the mode toggle without consuming events; every event still goes to
     * RecyclerView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canScroll = true;
                // A press held still for the long-press time toggles select mode.
                pendingToggle = true;
                startPoint.set(ev.getX(), ev.getY());
                // Cancels an earlier check so only one is pending.
                removeCallbacks(longPressCheck);
                postDelayed(longPressCheck, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - startPoint.x, ev.getY() - startPoint.y)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    pendingToggle = false;
                }
                break;
            // ACTION_UP, ACTION_CANCEL and pointer actions all clear the flag, so a delayed check
            // after a release does nothing.
            default:
                pendingToggle = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs once per press after the long-press timeout, and toggles only if the press is still
     * held in place.
     */
    private final Runnable longPressCheck = new Runnable() {
        @Override
        public void run() {
            applyPendingToggle();
        }
    };

    /**
     * Resets selectCount, puts every item into select mode and releases them. With no files, only
     * a toast is shown and viewMode stays as it was.
     */
    public void enterSelectMode() {
        selectCount = 0;
        if (files == null) {
            DiaDD.showToastResource(getContext(), R.string.txt_empty_content);
            return;
        }
        for (MediaItem fs : files) {
            if (fs != null) {
                fs.setViewMode(VIEW_SELECT_FILES);
            }
        }
        viewMode = VIEW_SELECT_FILES;
        refreshSelection();
    }

    /**
     * Does nothing while already browsing folders.
     */
    public void exitSelectMode() {
        selectCount = 0;
        if (viewMode == VIEW_FOLDERS) {
            return;
        }
        // viewMode changes even when files is null, although the items then keep their own mode.
        viewMode = VIEW_FOLDERS;
        if (files == null) {
            DiaDD.showToastResource(getContext(), R.string.txt_empty_content);
            return;
        }
        for (MediaItem fs : files) {
            if (fs != null) {
                fs.setViewMode(VIEW_FOLDERS);
            }
        }
        refreshSelection();
    }

    /**
     * Steps back one level after leaving select mode. A null folder reloads the starting folder,
     * rootPath asks the callback to reload, search mode with a backup restores it, and otherwise
     * the parent folder is loaded.
     */
    public void goUp() {
        if (scroller != null) {
            scroller.abortAnimation();
        }
        if (viewMode == VIEW_SELECT_FILES) {
            exitSelectMode();
            if (callback != null) {
                callback.onSelectionChanged(true);
            }
        }
        if (currentFolder == null) {
            reloadFolder();
        } else if (currentFolder != null && currentFolder.equals(rootPath)) {
            if (callback != null) {
                callback.onReload();
            }
        } else if (searchMode && cachedFiles != null && cachedFiles.size() > 0) {
            scrollY = 0;
            restoreBackupFiles();
        } else {
            TagLogger.logError(this, "CURRENT_PATH null?" + currentFolder);
            // getParentFile returns null for a filesystem root, and then nothing happens.
            File parent = new File(currentFolder).getParentFile();
            if (parent != null) {
                scrollY = 0;
                currentFolder = parent.getAbsolutePath();
                if (searchMode) {
                    reloadOrFilter();
                } else {
                    loadFolder(currentFolder);
                }
            }
        }
    }

    /**
     * Uses an exact class match, so ImageItem subclasses are left out. files and all its entries
     * must be non-null.
     */
    public ImageItem[] getAllIMGS() {
        LinkedList<ImageItem> list = new LinkedList<ImageItem>();
        for (MediaItem item : files) {
            if (item.getClass() == ImageItem.class) {
                list.add((ImageItem) item);
            }
        }
        ImageItem[] images = new ImageItem[list.size()];
        list.toArray(images);
        return images;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 0.5f;
    }

    @Override
    public int getConnectionType() {
        return 3;
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Returns 0 outside select mode, even if some items are still marked active.
     */
    public int getSelectedCount() {
        int size = 0;
        if (files != null && files.length != 0 && isSelectMode()) {
            for (MediaItem fs : files) {
                if (fs != null && fs.isActive()) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Returns null, not an empty array, when nothing is selected; mergeSelection passes that null
     * on.
     */
    public MediaItem[] getSelectedFiles() {
        int size = getSelectedCount();
        MediaItem[] selects;
        if (size == 0) {
            selects = null;
        } else {
            selects = new MediaItem[size];
            int j = 0;
            for (MediaItem fs : files) {
                if (fs != null && fs.isActive()) {
                    selects[j++] = fs;
                }
            }
        }
        return selects;
    }

    public FileTypeClassifier getTypeFilter() {
        return typeFilter;
    }

    /**
     * Returns true only when search mode was switched on. Leaving it cancels any running scan and
     * reloads the current folder.
     */
    public boolean toggleSearchMode() {
        boolean toggled = false;
        if (searchMode) {
            searchMode = false;
            folderLoader.cancelScan();
            loadFolder(currentFolder);
        } else {
            searchMode = true;
            if (filterType == 32) {
                loadPrivateFiles(false);
            } else {
                reloadOrFilter();
            }
            toggled = true;
        }
        return toggled;
    }

    public boolean isSelectMode() {
        return this.viewMode == VIEW_SELECT_FILES;
    }

    public boolean isSearchMode() {
        return this.searchMode;
    }

    public boolean isSelectionActive() {
        return this.viewMode != VIEW_FOLDERS;
    }

    /**
     * Copies or moves pendingFiles into currentFolder on the loader thread behind a progress
     * dialog, then shows the result and reloads. It does nothing when there is nothing pending.
     */
    public void copyOrMoveItems() {
        if (pendingFiles == null || pendingFiles.length == 0) {
            return;
        }
        final ProgressArcView progressView = new ProgressArcView(getContext());
        this.post(new Runnable() {
            @Override
            public void run() {
                DiaDD.setCancelOverride(false);
                if (moveOperation) {
                    DiaDD.showResDialogSimple(getContext(), null, R.string.txt_move, -1, null, progressView);
                } else {
                    DiaDD.showResDialogSimple(getContext(), null, R.string.txt_copy, -1, null, progressView);
                }
            }
        });
        // A one-element array so the listener and the later folder deletion share the flag.
        final boolean[] exportFailed = {false};
        final FileHelper helper = new FileHelper();
        helper.setListener(new FileHelper.ProgressListener() {
            @Override
            public void onProgress(int finished, int total) {
                progressView.setTextLeft("" + finished);
                progressView.setTextRight("" + total);
            }

            @Override
            public void onByteProgress(long finished, long total) {
                progressView.setProgress(finished, total);
            }

            @Override
            public void onFileStart(String path) {
                progressView.setTextButtom(path);
            }

            @Override
            public void onFileDone(String fullPath, int errCode) {
                final Context c = getContext();
                // Error code 3 sets the flag and shows the copy-error toast; code 1 shows the
                // not-found toast; other codes are silent.
                if (errCode == 3) {
                    exportFailed[0] = true;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DiaDD.showToast(c, c.getString(R.string.txt_copy_erro));
                        }
                    });
                } else if (errCode == 1) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DiaDD.showToast(c, c.getString(R.string.txt_copy_not_exist));
                        }
                    });
                }
            }
        });
        postTask(new Runnable() {
            @Override
            public void run() {
                // This runs on the loader thread. On a move, folder sources are deleted after the
                // export, and only when no copy error was reported.
                helper.exportItems(currentFolder, pendingFiles, typeFilter, moveOperation, false);
                int messageCode = 14;
                // After a move, MainActivity.messageHandler is also told through
                // refresh_latest_pic_grid, and code 17 replaces the copy code 14.
                if (moveOperation) {
                    for (MediaItem f : pendingFiles) {
                        if (f instanceof FolderItem && !exportFailed[0]) {
                            ((FolderItem) f).deleteFile();
                        }
                    }
                    MainActivity.messageHandler.sendEmptyMessage(R.id.refresh_latest_pic_grid);
                    messageCode = 17;
                }
                final int msgCode = messageCode;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResultMessage(msgCode);
                        reloadFolder();
                    }
                });
            }
        });
    }

    @Override
    public void startConnect() {
        folderLoader.connectRemote();
    }

    /**
     * True when folderLoader works on local storage. saveCurrentFolder and downloadFiles check it.
     */
    public boolean isLoaderReady() {
        return folderLoader.isLocal();
    }

    @Override
    public void stopConnect() {
        folderLoader.markCancelled();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Clears the keyword so later loads show everything, and shows the whole current list again.
     */
    public void resetSearch() {
        this.searchKeyword = null;
        displayAllFiles();
    }

    /**
     * Reloads the current view the way toggleSearchMode would, but without switching search mode.
     */
    public void refreshCurrent() {
        if (searchMode) {
            if (filterType == 32) {
                loadPrivateFiles(false);
            } else {
                reloadOrFilter();
            }
        } else {
            folderLoader.cancelScan();
            loadFolder(currentFolder);
        }
    }

    @Override
    public boolean isAtTop() {
        return this.canScroll;
    }

    /**
     * Compares with the camera folder from CarlRecordStore, not with rootPath. A null
     * currentFolder gives false.
     */
    public boolean isRootFolder() {
        return rootFolder.equals(currentFolder);
    }

    public void setAsSeachMD(boolean type) {
        this.searchMode = type;
    }

    public void setCallBack(MyNewSpaceCallback callback) {
        this.callback = callback;
    }

    /**
     * Changes only when the mode differs. Mode 0 disconnects and loads external storage, mode 1
     * lets the loader pick a folder, and other values are stored without loading. The rotate
     * animation plays on every change.
     */
    public void setConetMD(int connetMode) {
        if (connetMode != connectMode) {
            if (connetMode == 0) {
                folderLoader.disconnect();
                loadFolder(Environment.getExternalStorageDirectory().toString());
            } else if (connetMode == 1) {
                loadFolder((String) null);
            }
            connectMode = connetMode;
            startAnimation(rotateAnim);
        }
    }

    /**
     * Applies a new file type filter. Compatible types on a non-empty list are narrowed in place
     * through applySearchFilter; other cases reload the folder or search.
     */
    public void setFilteredType(int filterType) {
        if (this.filterType != filterType) {
            boolean shouldTurnOffSearch = filterType == 32 && searchMode;
            // Switching to type 32 while searching always takes the reload path.
            if (fileList.size() > 0 && FileTypeClassifier.isCompatible(this.filterType, filterType)
                    && !shouldTurnOffSearch) {
                this.filterType = filterType;
                typeFilter.setFileType(filterType);
                if (typeFilter.isDefault(privateMode) && searchMode) {
                    searchMode = false;
                    DiaDD.showToastResource(getContext(), R.string.txt_all_search_md_warning);
                }
                applySearchFilter();
            } else {
                this.filterType = filterType;
                typeFilter.setFileType(filterType);
                if (typeFilter.isDefault(privateMode) && searchMode) {
                    searchMode = false;
                    DiaDD.showToastResource(getContext(), R.string.txt_all_search_md_warning);
                }
                if (currentFolder != null) {
                    if (searchMode) {
                        reloadOrFilter();
                    } else {
                        reloadFolder();
                    }
                }
            }
        }
    }

    public void setLatestView(QYImageGridView view) {
    }

    /**
     * Keeps only edgeEffect in step with the mode: it is created once for any mode except
     * OVER_SCROLL_NEVER and dropped for that mode.
     */
    @Override
    public void setOverScrollMode(int overScrollMode) {
        if (overScrollMode != View.OVER_SCROLL_NEVER) {
            if (edgeEffect == null) {
                Context context = getContext();
                edgeEffect = new EdgeEffect(context);
            }
        } else {
            edgeEffect = null;
        }
    }

    /**
     * Changes the path only; nothing is loaded until reloadFolder or loadFolder.
     */
    public void setPath(String path) {
        this.currentFolder = path;
    }

    public void setPrivateMD(boolean isPrivateMD) {
        this.privateMode = isPrivateMD;
    }

    public void setRefreshCallBack(Refreshable callback) {
        this.refreshCallback = callback;
    }

    public void setTransportMD(int transportMode) {
        this.transportMode = transportMode;
    }

    public void setTypeAll(int type) {
        typeFilter.setDefaultType(type);
    }

    /**
     * Copies the mode of f to the first current item whose path matches and releases the items; f
     * must be non-null, and so must every entry of files.
     */
    public void setUpdateFileSelectionState(MediaItem f) {
        boolean found = false;
        if (files != null) {
            for (MediaItem fileset : files) {
                if (fileset.matches(f.path)) {
                    fileset.setViewMode(f.getViewMode());
                    found = true;
                    break;
                }
            }
            if (found) {
                refreshSelection();
            }
        }
    }

    /**
     * lastMediaType starts at 0, so before any loadByType this loads the audio list.
     */
    public void reloadMediaType() {
        loadByType(lastMediaType);
    }

    /**
     * Recomputes columns and item width, for example after the stored column count changed, then
     * rebuilds the layout manager.
     */
    public void resetColumns() {
        initColumns();
        setupLayoutManager();
    }

    /**
     * Stores the new mode and rebuilds the layout manager. FileAdapter's view types then shift by
     * one, so new holders are created.
     */
    public void toggleDetailMode() {
        detailMode = !detailMode;
        PrefsHelper.putBoolean2(getContext(), "my_new_s_col_md", detailMode);
        setupLayoutManager();
    }

    public boolean isDetailMode() {
        return detailMode;
    }

    /**
     * Holds what a running startTransition applies at its end: the postponed snapshot, the views
     * and the visibility to give them, and the drawer to reset.
     */
    class TransitionState {
        public View[] views;
        MediaItem[] items;
        int delayOffset;
        DrawerView drawer;

        /**
         * Installs the items only if displayFiles stored some, so a direct write to files during
         * the animation survives.
         */
        public void applyTransition() {
            if (items != null) {
                MyNewSpace.this.files = this.items;
            }
            if (views != null) {
                for (View v : views) {
                    // delayOffset is used as a View visibility constant.
                    v.setVisibility(delayOffset);
                }
                for (int i = 0; i < views.length; i++) {
                    views[i] = null;
                }
                views = null;
            }
            if (drawer != null) {
                drawer.requestLayoutReset();
                drawer = null;
            }
        }

        /**
         * Drops every reference without applying anything.
         */
        public void clearTransition() {
            items = null;
            if (views != null) {
                for (int i = 0; i < views.length; i++) {
                    views[i] = null;
                }
                views = null;
            }
            drawer = null;
        }
    }

    /**
     * Feeds the snapshot to the RecyclerView, with an optional header card at position 0. View
     * types come from the item's exact class and shift by one in detail mode.
     */
    class FileAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        MediaItem[] items;
        Card headerAdapter;
        boolean hasHeader;

        /**
         * Header 10, FolderItem 4, VideoItem 6, TypedItem 8, anything else 0. The position is
         * shifted back by one past a header, and the item there must be non-null.
         */
        private int getViewType(int position) {
            if (hasHeader) {
                if (position == 0) {
                    return 10;
                }
                position--;
            }
            Class clazz = getItem(position).getClass();
            if (clazz == FolderItem.class) {
                return 4;
            } else if (clazz == VideoItem.class) {
                return 6;
            } else if (clazz == TypedItem.class) {
                return 8;
            }
            return 0;
        }

        /**
         * Every grid type uses cfile_item; folders also get the folder_item_text overlay. Holders:
         * FolderCountHolder for folders, PlainFileHolder for videos, FileViewHolder for the rest.
         */
        private FileViewHolder createListHolder(ViewGroup parent, int type) {
            View v;
            if (type == 4) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfile_item, parent,
                        false);
                RelativeLayout relLayout = (RelativeLayout) v;
                relLayout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .folder_item_text, relLayout, false));
            } else if (type == 6) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfile_item, parent,
                        false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfile_item, parent,
                        false);
            }
            // Inflating with the RecyclerView as root but not attached gives the view params made
            // by RecyclerView, which is what this cast expects.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            // Each side gets half a gap, so two neighbours together make one full gap: at density
            // 3 that is 15 px on each side of the 30 px spacing.
            int hSp = horizontalSpacing >> 1;
            int vSp = verticalSpacing >> 1;
            lp.leftMargin = hSp;
            lp.rightMargin = hSp;
            lp.topMargin = vSp;
            lp.bottomMargin = vSp;
            FileViewHolder holder;
            if (type == 4) {
                holder = new FolderCountHolder(v);
            } else if (type == 6) {
                holder = new PlainFileHolder(v);
            } else {
                holder = new FileViewHolder(v);
            }
            holder.setClickListener(MyNewSpace.this);
            return holder;
        }

        /**
         * Detail rows put the thumbnail on the left and the info view to its right, both inside a
         * new RelativeLayout. Types 5 and 7 are the folder and video types shifted by detail mode.
         */
        private FileViewHolder createDetailHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .cfile_item_detail, parent, false);
            // The info view is placed RIGHT_OF this id, so it must be set before the rule is
            // added.
            v.setId(R.id.file_thumb_box);
            if (type == 5) {
                FrameLayout frameLayout = (FrameLayout) v;
                frameLayout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .folder_item_text, frameLayout, false));
            }
            RelativeLayout relLayout = new RelativeLayout(MyNewSpace.this.getContext());
            relLayout.addView(v);
            View info = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_detail_info,
                    relLayout, false);
            ((RelativeLayout.LayoutParams) info.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF,
                    R.id.file_thumb_box);
            relLayout.addView(info);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
                    .WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // One pixel of bottom margin separates the rows.
            lp.bottomMargin = 1;
            relLayout.setLayoutParams(lp);
            FileViewHolder holder;
            if (type == 5) {
                holder = new FolderCountHolder(relLayout);
            } else if (type == 7) {
                holder = new PlainFileHolder(relLayout);
            } else {
                holder = new FileViewHolder(relLayout);
            }
            holder.setClickListener(MyNewSpace.this);
            return holder;
        }

        /**
         * Returns null for positions outside the array or while no items are set.
         */
        public MediaItem getItem(int position) {
            return items != null && position >= 0 && position < items.length ? items[position] : null;
        }

        /**
         * Types 8 and 9 get the tag holder, and 10 and 11 the header card's holder, taken from the
         * view's tag, or an error view when no card is set.
         */
        public BaseViewHolder createHolder(ViewGroup parent, int model) {
            BaseViewHolder holder;
            if (model == 8 || model == 9) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .main_file_tag, parent, false);
                holder = new FolderViewHolder(v);
            } else if (model == 10 || model == 11) {
                if (headerAdapter != null) {
                    View ha = headerAdapter.createView(parent);
                    ha.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = (BaseViewHolder) ha.getTag(R.id.view_holder_tag_id);
                } else {
                    holder = new BaseViewHolder<>(Card.createErrorView(parent), 1);
                }
            } else if (detailMode) {
                holder = createDetailHolder(parent, model);
            } else {
                holder = createListHolder(parent, model);
            }
            return holder;
        }

        /**
         * Binds the header only when the holder is a BaseCardHolder; other rows shift back by one
         * past the header and need a FileViewHolder.
         */
        public void bindItem(BaseViewHolder holder, int position) {
            if (hasHeader) {
                if (position == 0) {
                    if (headerAdapter != null && holder instanceof BaseCardHolder) {
                        ((BaseCardHolder) holder).bind((com.belronix.apps.card.model.Card) headerAdapter.getData(), 0);
                    }
                    return;
                }
                position--;
            }
            MediaItem item = getItem(position);
            ((FileViewHolder) holder).bind(item, position);
        }

        public void setHeader(Card adapter) {
            this.headerAdapter = adapter;
            hasHeader = adapter != null;
            notifyDataSetChanged();
        }

        /**
         * Copies the array so clearFiles nulling MyNewSpace.files does not affect the rows shown.
         * A non-negative index must be the position of exactly one item removed since the last
         * update.
         */
        public void setItems(MediaItem[] items, int index) {
            if (items == null) {
                this.items = null;
            } else {
                this.items = new MediaItem[items.length];
                int i = 0;
                for (MediaItem item : items) {
                    this.items[i++] = item;
                }
            }
            if (index < 0) {
                notifyDataSetChanged();
            } else {
                // The position is shifted by one when the header card is shown.
                notifyItemRemoved(hasHeader ? index + 1 : index);
            }
        }

        @Override
        public int getItemCount() {
            // With no items the count is 0, so the header row is not shown either.
            return items == null ? 0 : (hasHeader ? items.length + 1 : items.length);
        }

        @Override
        public int getItemViewType(int position) {
            int type = getViewType(position);
            // Detail mode adds one to each type so grid and detail holders are never mixed.
            return detailMode ? type + 1 : type;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * setCallBack stores this. loadFolder and reloadOrFilter send onFolderChanged through a post,
     * uiHandler sends onProgress, and onReload comes from goUp at rootPath.
     */
    public interface MyNewSpaceCallback {
        void onReload();

        void onProgress(int finished, int total);

        void onFolderChanged(String path);

        /**
         * flags come from notifyItemSelected and equal idOffset + 65536.
         */
        void onFileAction(String folderPath, MediaItem fs, int flags);

        /**
         * toggleViewMode sends false when select mode starts; true is sent after most paths that
         * end it.
         */
        void onSelectionChanged(boolean hasSelection);
    }
}
