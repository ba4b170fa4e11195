/*
 * Hosts the main file-browser screen. It builds a MyNewSpace file view, a left column of tabs and
 * two action bars, then turns clicks, menu items and handler messages into calls on that file
 * view. Nearly every input ends in handleAction, which switches on a view, menu or string id.
 * currentPage (normal, select, copy, back) decides which options menu onCreateOptionsMenu inflates
 * and, through setPage, which panel sits in the first card of cardsView. browseMode (folders, by
 * type, private) decides what refreshBrowse reloads. setupViews must create messageHandler before
 * any view is built, because listeners, dialogs and coin results post to it.
 */
package com.android.carl.Media;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.CyclicIndex;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.QrScanHandler;
import com.android.carl.Media.bitmap.TransferManager;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.thumbnail.PhotoItem;
import com.android.carl.Media.ui.CLActionBar;
import com.android.carl.Media.ui.DownloadBoxAdapter;
import com.android.carl.Media.ui.MyNewSpace;
import com.android.carl.Media.ui.panel.AboutPanel;
import com.android.carl.Media.ui.panel.PasswordPanel;
import com.android.carl.Media.ui.panel.QrCodePanel;
import com.android.carl.Media.ui.panel.SharePanel;
import com.android.carl.Media.ui.settings.SettingsPanel;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.BasicTask;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.ApkDownloadHelper;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.panel.Panel;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.util.BadgeOverlay;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.EventDispatcher;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.HelpTipManager;
import com.android.carl.carllib.util.HelpWindow;
import com.android.carl.carllib.util.ItemQueue;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.PermissionUtil;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.PrioritizedItem;
import com.android.carl.carllib.util.ResultCallback;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.UniquePathHelper;
import com.android.carl.carllib.view.CLCardsView;
import com.android.carl.carllib.view.CLLinearGridView;
import com.android.carl.carllib.view.CLRadioGroup;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.DrawerView;
import com.android.carl.carllib.view.KeyboardView;
import com.android.carl.carllib.view.MessageNTFView;
import com.android.carl.carllib.view.SwitchButton;
import com.android.carl.coins.CoinsManager;
import com.android.carl.remote.ConnectionNotifier;
import com.android.carl.remote.DownloadHelper;
import com.android.carl.remote.RemoteConnector;
import com.android.carl.server.BundleRegistry;
import com.android.carl.server.MediaBundle;
import com.android.carl.server.ShareServer;
import com.android.carl.zxing.Barcodescan;
import com.belronix.apps.PromotedCardsAC;
import com.belronix.apps.UserSession;
import com.belronix.apps.card.CardParser;
import com.belronix.apps.card.CardProgressCallback;
import com.belronix.apps.card.PluginInstaller;
import com.belronix.apps.card.model.Card;
import com.belronix.apps.card.model.CardList;
import com.belronix.apps.card.model.PluginItem;

import java.io.File;
import java.util.Calendar;

/**
 * Besides clicks, the class takes permission results and EventDispatcher events 1000 and 1001.
 * onCreateOptionsMenu subscribes it to those two events while the screen is in select mode.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseAC implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, EventDispatcher.EventListener {
    /**
     * Static and replaced each time initHandler runs. Click debouncers, dialogs, coin results, the
     * connection listener and delayed runnables all post to it, so it has to exist before any view
     * can be clicked.
     */
    public static Handler messageHandler;
    /**
     * These request codes are matched in onRequestPermissionsResult. The camera code is also
     * passed to PermissionUtil.requestPermission when a QR scan starts.
     */
    public static int storagePermissionCode = 1;
    public static int cameraPermissionCode = 2;
    CLRadioGroup filterGroup;
    DrawerView drawerView;
    SharePanel shareDialog;
    QrCodePanel receiveDialog;
    View leftPanel;
    MessageNTFView transferIndicator;
    ConnectionNotifier.ConnectionListener connectionListener;
    CLActionBar selectionBar;
    CLActionBar fileActionBar;
    TextView tabLocal;
    TextView tabSearch;
    TextView tabDownload;
    TextView tabScan;
    /**
     * The tab TextView that carries the marker drawable. setTabSelected compares it by identity,
     * so selecting the tab that is already current does nothing and returns false.
     */
    TextView selectedTab;
    /**
     * Folder taken from the CL_GOTO_DIR intent extra. At startup it wins over the saved folder and
     * over the storage root.
     */
    String gotoDirectory;
    FileIconCache appConfig;
    /**
     * Cleared when the refresh_latest_pic_grid message arrives.
     */
    boolean latestPicsDirty;
    /**
     * The filter-bar tab that is currently activated. handleAction compares the clicked view
     * against it so that a second click on the same tab does not reload.
     */
    View activeTabView;
    View searchBar;
    View subTypeFilterBar;
    /**
     * 0 while browsing folders, 1 while listing pictures, music or videos by type, 2 while showing
     * private files. refreshBrowse, onCreateOptionsMenu and updateCopyCutVisibility branch on this
     * value.
     */
    int browseMode;
    /**
     * Created in onDelayedInit only when the framework's action bar container id exists. The first
     * home press removes the badge and nulls the field, so the badge is shown at most once per
     * activity instance.
     */
    BadgeOverlay actionBarPadder;
    /**
     * Records whether the last intent's filter had bit 32 set. handleIntent compares the old and
     * new values to decide whether the filter group has to be rebuilt.
     */
    boolean showHidden;
    MyNewSpace fileSpace;
    HelpTipManager helpDialog;
    CLCardsView cardsView;
    ListView listView;
    ViewGroup contentContainer;
    View contentView;
    TextView currentPathView;
    /**
     * Set when the password panel reports result 1 and cleared in releaseResources. While it is
     * true, the private tab opens without asking for the password again.
     */
    boolean privateUnlocked;
    AboutPanel aboutDialog;
    SettingsPanel filterPanel;
    /**
     * True for 1500 ms after a first exit press. A second back press in that window leaves the
     * activity.
     */
    boolean backPressedOnce;
    /**
     * Set by onEvent on event 1000 and cleared by onEvent 1001 and by every setPage. In select
     * mode it chooses between the two select menus.
     */
    boolean selectStateOn;
    View lastClickedView;
    /**
     * Filter labels built by handleIntent with the private bit removed. The position in this array
     * is what itemClickListener uses as a view id.
     */
    String[] filterNames;
    int currentPage;// 0: normal, 1: select, 2: copy, 3: back
    final int scanRequestCode = 100;
    TagLogger logger = new TagLogger("MainAC:");
    /**
     * Uses the clicked view's id as an index into filterNames, so it only suits views whose ids
     * run from 0 to filterNames.length - 1.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String name = filterNames[id];

            applyTypeFilter(name);

            if (!v.isActivated()) {
                v.setActivated(true);
            }

            lastClickedView = v;
        }
    };
    /**
     * handleIntent may store a value that still has bit 0x20 set. applyAllFilters and
     * applyTypeFilter clear that bit before they hand the value to fileSpace.
     */
    int filterType = FileTypeClassifier.UNKNOWN;

    /**
     * The values currentPage takes. They are final so they can serve as case labels in the
     * switches on currentPage.
     */
    final int modeCopy = 2;
    final int modeSelect = 1;
    final int modeNormal = 0;
    final int modeBack = 3;
    int[] switchIcons = new int[] { R.drawable.d_main_switch, R.drawable.d_main_switch,
            R.drawable.choose_off };
    int[] switchLabels = new int[] { R.string.txt_mode_switch, R.string.txt_up, R.string.txt_choose };
    int[] switchIconsSearch = new int[] {R.drawable.d_main_switch,R.drawable.d_main_switch_search,
            R.drawable.choose_off};
    /**
     * actionIcons, actionLabels and actionIds are parallel arrays for fileActionBar: position i
     * gives one item's icon, label and id (detail, delete, remote download). Keep all three the
     * same length and in the same order.
     */
    int[] actionIcons = new int[] {
            R.drawable.ic_detail, R.drawable.ic_delete, R.drawable.ic_dnload,
    };
    int[] actionLabels = new int[] { R.string.txt_file_detail, R.string.txt_dele, R.string.txt_remote_download,
    };
    int[] actionIds = new int[] { R.id._txt_file_detail, R.id._txt_dele, R.id._txt_remote_download,
    };

    /**
     * Parallel arrays for selectionBar, nine entries each. Positions 0 and 3 hold 0 in all three
     * arrays, so an entry added to one array must be added at the same position in the others.
     */
    int[] selectionLabels = new int[] { 0, R.string.txt_coding, R.string.txt_uncoding, 0,
            R.string.txt_copy_files, R.string.txt_cut_files, R.string.txt_rename_files,
            R.string.txt_file_detail, R.string.txt_upload };
    int[] selectionIcons = new int[] { 0, R.drawable.ic_coding, R.drawable.ic_uncoding, 0,
            R.drawable.ic_copy, R.drawable.ic_move, R.drawable.ic_rename,
            R.drawable.ic_detail, R.drawable.ic_upload };

    int[] selectionIds = new int[] { 0, R.id._txt_coding, R.id._txt_uncoding, 0,
            R.id._txt_copy_files, R.id._txt_cut_files, R.id._txt_rename_files,
            R.id._txt_file_detail, R.id._txt_upload };
    // copy mode menu items
    int[] pasteLabels = new int[] { R.string.txt_up, R.string.txt_main_paset, R.string.txt_cancel
    };
    int[] pasteIcons = new int[] { R.drawable.d_main_upfolder, R.drawable.past_file,
            android.R.drawable.ic_menu_revert
    };
    int[] pasteIds = new int[] { R.id._d_main_upfolder, R.id._past_file, R.id._ic_menu_revert
    };

    final int historyLimit = 6;
    final int tabModeFolders = 0;
    final int tabModeLatest = 1;
    final int tabModePrivate = 2;
    /**
     * Used by showAd to install and launch plugin cards.
     */
    PluginInstaller pluginInstaller = new PluginInstaller();

    public MainActivity() {
    }

    /**
     * Takes view out of contentContainer and puts contentView back, then tells fileSpace the new
     * mode (0 local, 1 remote, as passed by the callers). The download list's adapter is
     * unregistered first so it stops getting updates once the list is gone.
     */
    private void swapContentView(View view, final int mode) {
        DownloadBoxAdapter adapter = (DownloadBoxAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.unregister();
        }

        // Animated path. Removing view fires a DISAPPEARING transition; its end adds contentView,
        // which fires APPEARING; the end of that applies the mode. So setConetMD runs only after
        // the file view is visible again.
        LayoutTransition transition = createLayoutTransition();
        if (transition == null) {
            contentContainer.removeView(view);
            contentContainer.addView(contentView);

            fileSpace.setConetMD(mode);
        }
        else {
            contentContainer.setLayoutTransition(transition);
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void endTransition(LayoutTransition transition, ViewGroup arg1, View arg2,
                        int type) {
                    TagLogger.logError(this, "ani end, type:" + type);
                    // contentView is added only after the old view has finished fading out, so
                    // both animations do not run at the same time.
                    if (type == LayoutTransition.DISAPPEARING) {
                        contentContainer.addView(contentView);
                    }
                    else if (type == LayoutTransition.APPEARING) {
                        contentContainer.setLayoutTransition(null);
                        transition.removeTransitionListener(this);
                        fileSpace.setConetMD(mode);
                    }
                }

                @Override
                public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2,
                        int type) {
                    TagLogger.logError(this, "ani start, type:" + type);
                }
            });
            // This removal is what starts the chain above.
            contentContainer.removeView(view);
        }
    }

    private void onFilterChanged(boolean showFilters) {
    }

    /**
     * Selects the remote tab, saves the remote address and state from FileIconCache under the
     * remote ip and port keys, and switches fileSpace to mode 1. If another view, such as the
     * filter panel or the download list, occupies the container, that view is swapped out first.
     */
    private void enableRemoteMode() {
        setTabSelected(1);

        // remember the remote address
        CarlRecordStore.putStringRes(this, R.string.sps_remote_ip,
                FileIconCache.getInstance().downloadPath);
        CarlRecordStore.putIntRes(this, R.string.sps_remote_pt, FileIconCache.getInstance().state);

        // Child 0 is whichever view currently fills the container: contentView, the filter panel
        // or the download list.
        View clv = contentContainer.getChildAt(0);
        if (clv != null) {
            if (clv == contentView) {
                fileSpace.setConetMD(1);
            }
            else {
                swapContentView(clv, 1);
            }
        }
        else {
            TagLogger.logError(this, "erro : clv child at 1 is null");
        }
    }

    /**
     * Mirror of enableRemoteMode for local mode 0. Only the content is restored here; the tab
     * change is made by the caller through setTabSelected(0).
     */
    private void disableRemoteMode() {
        View clv = contentContainer.getChildAt(0);
        if (clv != null) {
            if (clv == contentView) {
                fileSpace.setConetMD(0);
            }
            else {
                swapContentView(clv, 0);
            }
        }
        else {
            TagLogger.logError(this, "erro : clv child at 1 is null");
        }
    }

    /**
     * Replaces the container's first child with the filter panel. With a transition, the panel is
     * shown only after the old child has finished disappearing.
     */
    private void showFilterPanel() {
        LayoutTransition transition = createLayoutTransition();
        if (transition == null) {
            contentContainer.removeView(contentView);
            filterPanel.show();
        }
        else {
            contentContainer.setLayoutTransition(transition);
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void endTransition(LayoutTransition transition, ViewGroup arg1, View arg2,
                        int type) {
                    TagLogger.logError(this, "ani end, type:" + type);
                    if (type == LayoutTransition.DISAPPEARING) {
                        filterPanel.show();
                    }
                    else if (type == LayoutTransition.APPEARING) {
                        cardsView.setLayoutTransition(null);
                        transition.removeTransitionListener(this);
                    }
                }

                @Override
                public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2,
                        int type) {
                    TagLogger.logError(this, "ani start, type:" + type);
                }
            });
            // Removes whatever occupies slot 0, not just contentView, so the panel can also
            // replace the download list.
            contentContainer.removeView(contentContainer.getChildAt(0));
        }
    }

    @SuppressLint("NewApi")
    private LayoutTransition createLayoutTransition() {
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);

        // Disappearing child: alpha goes from 1 to 0 during one full turn. LayoutTransition clones
        // the animator and aims it at the child being removed, so cardsView is only the initial
        // target.
        PropertyValuesHolder va1 = PropertyValuesHolder.ofFloat("Alpha", 1f, 0f);
        PropertyValuesHolder va2 = PropertyValuesHolder.ofFloat("Rotation", 0.0f, 360.0f);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(cardsView, va1, va2);

        // Appearing child: alpha goes from 0 to 1 during one full turn. Each animation lasts 300
        // ms.
        PropertyValuesHolder va3 = PropertyValuesHolder.ofFloat("Alpha", 0f, 1f);
        PropertyValuesHolder va4 = PropertyValuesHolder.ofFloat("Rotation", 0.0f, 360.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(cardsView, va3, va4);

        transition.setDuration(300);

        transition.setAnimator(LayoutTransition.DISAPPEARING, animator1);
        transition.setAnimator(LayoutTransition.APPEARING, animator2);
        return transition;
    }

    /**
     * Two-entry password setup. The first OK stores the typed text as the value to match and asks
     * for it again. The keyboard then reports through onPasswordChecked, which saves the password
     * only when both entries agree.
     */
    private void showPasswordSetup() {
        View view = getLayoutInflater().inflate(R.layout.mkeyboard, null);
        final KeyboardView keyboard = (KeyboardView) view.findViewById(R.id.keyboard_keboard);
        // Clearing the stored password marks the dialog as being on its first entry, which the
        // button callback checks with getPSWD().
        keyboard.setPSWD(null);
        final TextView display = (TextView) view.findViewById(R.id.keyboard_display);
        keyboard.setOnKeyBoardListener(new KeyboardView.KeyboardListener() {

            @Override
            public void onKeyPressed(int keyCode, String string) {
                display.setText(string);
            }

            @Override
            public void onPasswordChecked(boolean match) {
                // On a match the typed text is saved under key_clpp_pswd and shown once more in an
                // alert so the user can note it.
                if (match) {
                    DiaDD.showToast(MainActivity.this,
                            getString(R.string.txt_setting_pswd_success));
                    String pswd = display.getText().toString();
                    CarlRecordStore.putStringRes(MainActivity.this, R.string.key_clpp_pswd, pswd);
                    DiaDD.getInstance().dismiss();

                    String txt = getString(R.string.txt_pswd_remenber) + pswd;
                    DiaDD.showResDialogWithText(MainActivity.this, null, R.string.txt_alert,
                            R.string.txt_ok, null, -1, null, txt);
                }
                else {
                    DiaDD.showToastRes(MainActivity.this, R.string.txt_pswd_not_match, 8500);
                    DiaDD.getInstance().setTitle(getString(R.string.txt_input_pswd));
                    keyboard.setPSWD(null);
                    keyboard.clearInput();
                    display.setText("");
                }
            }
        });

        DiaDD.showResDialogWithViewOnly(this, null, R.string.txt_input_pswd, R.string.txt_ok, null,
                R.string.txt_cancel, null, view);
        // OK with no stored password means this was the first entry: the text becomes the value to
        // match and the dialog stays open (false). OK in any other state counts as a mismatch and
        // restarts. Other buttons return true.
        DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
            @Override
            public boolean onButtonClick(int id) {
                boolean retStatus = true;
                if (id == 1) {
                    if (keyboard.getPSWD() == null) {
                        DiaDD.getInstance().setTitle(getString(R.string.txt_input_pswd_again));
                        keyboard.setPSWDMatch(display.getText().toString());
                        keyboard.clearInput();
                        display.setText("");
                        retStatus = false;
                    }
                    else {
                        DiaDD.showToastRes(MainActivity.this, R.string.txt_pswd_not_match, 8500);
                        DiaDD.getInstance().setTitle(getString(R.string.txt_input_pswd));
                        keyboard.setPSWD(null);
                        keyboard.clearInput();
                        display.setText("");
                        retStatus = false;
                    }
                }
                return retStatus;
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the entries directly inside the external cache
     * directory. File.delete does not remove directories that still contain files, so non-empty
     * subfolders stay. If there is no external cache directory, nothing happens.
     */
    private void clearCacheDialog() {
        DiaDD.showResDialogWithRunnable(this, null, R.string.txt_alert, R.string.txt_ok,
                new Runnable() {
                    @Override
                    public void run() {
                        // delete cache dir...
                        File cacheDir = getExternalCacheDir();
                        String path = cacheDir == null ? null : cacheDir.toString();
                        if (path == null) {
                            return;
                        }
                        else {
                            File cache = new File(path);
                            if (cache.exists() && cache.isDirectory()) {
                                File[] cacheFiles = cache.listFiles();
                                for (File f : cacheFiles) {
                                    f.delete();
                                }
                            }
                        }
                    }
                }, R.string.txt_no, null, R.string.warn_clean_hard_cache);
    }

    /**
     * Reloads according to browseMode: 2 reloads private files, 1 reloads the type listing,
     * anything else refreshes the current folder. Used by pull-to-refresh and after a viewer
     * reports changes.
     */
    private void refreshBrowse() {
        if (browseMode == 2) {
            fileSpace.loadPrivateFiles(true);
        }
        else if (browseMode == 1) {
            fileSpace.reloadMediaType();
        }
        else {
            fileSpace.refreshCurrent();
        }
    }

    private void onRefreshStart() {
    }

    private MediaItem[] getSelectedFiles() {
        return fileSpace.getSelectedFiles();
    }

    /**
     * Switches to the folders tab without a click, as copy and cut need before they enter paste
     * mode. It reloads the folder and sets browseMode to 0.
     */
    private void selectFoldersTab() {
        if (activeTabView != null) {
            activeTabView.setActivated(false);
        }
        activeTabView = findViewById(R.id.main_ac_folders);
        selectTab(activeTabView, R.id.main_ac_folders);
        fileSpace.reloadFolder();

        browseMode = 0;
    }

    /**
     * Picks the bar that setPage would show in select mode, selectionBar when the loader is ready
     * and fileActionBar otherwise. Copy and cut visibility is refreshed only if that bar is
     * attached to a parent.
     */
    private void updateActionBarVisibility() {
        View actionBar;
        if (fileSpace.isLoaderReady()) {
            actionBar = selectionBar;
        }
        else {
            actionBar = fileActionBar;
        }
        if (actionBar.getParent() != null) {
            updateCopyCutVisibility(actionBar);
        }
    }

    /**
     * Reads the stored card list under adCardKey and acts on one card chosen at random. Plugin
     * cards (eventType 202) are installed and launched; any other card is parsed and opened in
     * fileSpace. Nothing happens for a missing or empty list.
     */
    private void showAd() {
        String raw = PrefsHelper.getString2(this, PrefKeys.adCardKey);
        CardList cl = CardParser.parse(raw);
        if (cl != null && cl.cardCount > 0) {
            Card first;
            if (cl.cardCount > 1) {
                // Math.random() is in [0, 1), so for cardCount 3 the product is in [0, 3) and the
                // cast gives 0, 1 or 2.
                first = cl.getCard((int) (cl.cardCount * Math.random()));
            }
            else {
                first = cl.getCard(0);
            }

            if (first.eventType == 202) {
                if (first.data != null && first.data.getClass() == PluginItem.class) {
                    PluginItem plugin = (PluginItem) first.data;
                    pluginInstaller.install(this, plugin, new CardProgressCallback() {
                        @Override
                        public void onComplete() {
                            super.onComplete();

                            // The install may finish after the user has left. The plugin is
                            // launched only if this activity is resumed at that moment.
                            if (MainActivity.this.isActivityResumed()) {
                                PluginItem item = getInfo();
                                if (item != null) {
                                    item.launchPlugin(MainActivity.this.getActivity(), item.theme);
                                }
                            }
                        }

                        @Override
                        public void onProgress(long progress, long full) {
                        }
                    }, plugin.theme);
                }
            }
            else {
                // Non-plugin cards are converted and dismissed, then opened in the file view.
                // fileSpace is checked because this can run from onDelayedInit.
                com.belronix.apps.card.Card card = CardParser.parseFirst(first);
                card.dismiss();
                if (fileSpace != null) {
                    fileSpace.openFile(card);
                }
            }
        }
    }

    /**
     * The result comes back to onActivityResult under scanRequestCode (100).
     */
    private void startScan() {
        Intent intent = new Intent(this, Barcodescan.class);
        startActivityForResult(intent, scanRequestCode);
    }

    /**
     * Acts on CoinsManager.spend. RESULT_OK posts pendingOperation to messageHandler, whose
     * cmd_coding or cmd_decoding case does the work. For any other result the page returns to
     * normal and a dialog opens whose buttons leave select mode; the generic failure dialog also
     * refreshes the coin count.
     */
    private void handleCoinResult(int result, int title, final int pendingOperation) {
        if (result == CoinsManager.RESULT_OK) {
            messageHandler.sendEmptyMessage(pendingOperation);
        }
        else if (result == CoinsManager.RESULT_NO_COINS) {
            setPage(currentPage, 0);
            DiaDD.showResDialog(this, messageHandler, R.string.txt_alert, R.string.txt_ok,
                    getCleanupRunnable(), R.string.warn_spend_coins_fail);
        }
        else {
            setPage(currentPage, 0);
            DiaDD.setCancelOverride(false);
            DiaDD.showResDialogWithRunnable(this, messageHandler, title, R.string.txt_ok,
                    new Runnable() {
                        @Override
                        public void run() {
                            fileSpace.exitSelectMode();
                            CoinsManager.getInstance(MainActivity.this)
                                    .refreshCoins(MainActivity.this);
                        }
                    }, R.string.txt_cancel, getCleanupRunnable(), R.string.warn_fail_coins);
        }
    }

    /**
     * Measures how far the first view is below fileSpace and passes that distance to
     * fileSpace.startTransition together with the target visibility. For example, views[0] at
     * window y 300 and fileSpace at y 180 give a target of 120. At least one view must be passed.
     */
    private void animateViewsOut(int toVis, DrawerView dranger, View... views) {
        int[] anc1 = new int[] { 0, 0 };
        views[0].getLocationInWindow(anc1);
        int[] anc2 = new int[] { 0, 0 };
        fileSpace.getLocationInWindow(anc2);

        int target = anc1[1] - anc2[1];
        fileSpace.startTransition(dranger, 0, target, toVis, views);
    }

    /**
     * Reads the custom prefix and suffix from the rename dialog and renames through fileSpace. The
     * prefix is read only while the custom-name section is visible, and an empty prefix becomes
     * null. The suffix is read only when its own row inside that section is visible as well.
     */
    private void applyRename(View diaView) {
        String pre = null;
        String sur = null;
        if (diaView.findViewById(R.id.folder_rename_name_set).getVisibility() == View.VISIBLE) {
            pre = ((EditText) diaView.findViewById(R.id.folder_rename_prename)).getText()
                    .toString();
            pre = "".equals(pre) ? null : pre;
            if (diaView.findViewById(R.id.folder_rename_suff).getVisibility() == View.VISIBLE) {
                sur = ((EditText) diaView.findViewById(R.id.folder_rename_surffix)).getText()
                        .toString();
            }
        }

        fileSpace.renameFiles(pre, sur, null);
    }

    private void handleAction(View view, int id) {
        // Dispatches menu items, action bar items and button clicks by their id.
        switch (id) {
            // Home removes the startup badge, if any. In normal or back mode it also toggles
            // cardsView between selections 0 and 1; in select and copy modes it does nothing else.
            case android.R.id.home:
                if (actionBarPadder != null) {
                    actionBarPadder.removeBadge();
                    actionBarPadder = null;
                }

                switch (currentPage) {
                    case 0:
                    case modeBack:
                        if (cardsView.getSelection() == 1) {
                            cardsView.setSelection(0);
                        }
                        else {
                            cardsView.setSelection(1);
                        }
                        break;
                    default:
                        break;
                }

                break;
            // file encrypt.
            case R.string.txt_coding:
            case R.id._txt_coding:
            case R.id.coding: {
                // Encrypt selected files. Any open DiaDD dialog is closed first. With nothing
                // selected the screen returns to normal mode and nothing is charged.
                resetSelection();
                int c = fileSpace.getSelectedCount();
                DiaDD b = DiaDD.getInstance();
                if (b != null) {
                    b.dismiss();
                }
                if (c == 0) {
                    setPage(currentPage, 0);
                    fileSpace.exitSelectMode();
                    return;
                }

                // spend takes the price type: 1 is encryption, 2 decryption. The operation itself starts only when
                // handleCoinResult gets RESULT_OK.
                int rt = CoinsManager.getInstance(this).spend(this, 1);
                handleCoinResult(rt, R.string.txt_encro_erro, R.string.cmd_coding);
                break;
            }
            // file decrypt.
            case R.id._txt_uncoding:
            case R.id.uncoding:
            case R.string.txt_uncoding: {
                // Decrypt follows the same steps as encrypt, with price type 2 and the
                // cmd_decoding message.
                resetSelection();

                DiaDD n = DiaDD.getInstance();
                if (n != null) {
                    n.dismiss();
                }
                if (fileSpace.getSelectedCount() == 0) {
                    setPage(currentPage, 0);
                    fileSpace.exitSelectMode();
                    return;
                }

                int rt = CoinsManager.getInstance(this).spend(this, 2);
                handleCoinResult(rt, R.string.txt_decro_erro, R.string.cmd_decoding);
                break;
            }
            // remote uploading
            case R.string.txt_upload:
            case R.id._txt_upload: {
                // setTransportMD(1) marks an upload and setTransportMD(0) a download. Both cases
                // then connect through RemoteConnector with the same DownloadHelper setup.
                fileSpace.setTransportMD(1);
                new RemoteConnector(this, DownloadHelper.getInstance(fileSpace.getHandler(), this,
                        3)).connect();
                break;
            }

            // remote downloading
            case R.string.txt_remote_download:
            case R.id._txt_remote_download: {
                fileSpace.setTransportMD(0);
                new RemoteConnector(this, DownloadHelper.getInstance(fileSpace.getHandler(), this,
                        3)).connect();
                break;
            }

            case R.string.txt_rename_files:
            case R.id._txt_rename_files:
            case R.id.rename_files:
                showRenameDialog();
                break;
            case R.string.txt_copy_files:
            case R.id._txt_copy_files:
            case R.id.copy_files:
                // Copy and cut need a folder as the paste target, so the type and private views
                // switch back to folders first. Page 2 then shows the paste menu, and
                // setMoveSource records whether the paste moves (true) or copies (false).
                if (browseMode != 0) {
                    selectFoldersTab();
                }
                setPage(currentPage, 2);
                fileSpace.setMoveSource(false, null);
                if (fileSpace.isSearchMode()) {
                    fileSpace.toggleSearchMode();
                }
                fileSpace.exitSelectMode();
                break;
            case R.string.txt_cut_files:
            case R.id._txt_cut_files:
            case R.id.move_files:
                if (browseMode != 0) {
                    selectFoldersTab();
                }
                setPage(currentPage, 2);
                fileSpace.setMoveSource(true, null);
                fileSpace.exitSelectMode();
                if (fileSpace.isSearchMode()) {
                    fileSpace.toggleSearchMode();
                }
                break;
            case R.id._txt_main_share:
            case R.string.txt_main_share:
            case R.id.main_share:
                showShareDialog();
                break;
            case R.id.select_all:
                resetSelection();
                fileSpace.selectAll(true);
                break;
            case R.id.select_all_un:
            case R.id._txt_select_all_un:
            case R.string.txt_select_all_un:
                resetSelection();
                fileSpace.selectAll(false);
                break;
            // Acts as a toggle. If a selection is already active, the page returns to normal and
            // the call re-enters handleAction as select_md_un; otherwise the page becomes select
            // and fileSpace enters select mode.
            case R.id.select_md:
                if (fileSpace.isSelectionActive()) {
                    setPage(currentPage, 0);
                    handleAction(view, R.id.select_md_un);
                    break;
                }
                setPage(currentPage, 1);
                resetSelection();
                fileSpace.enterSelectMode();
                break;
            case R.id.select_md_un:
                clearSelectionMode(id);
                resetSelection();
                fileSpace.exitSelectMode();
                break;
            // delete command
            case R.string.txt_dele:
            case R.id._txt_dele:
            // With nothing selected, delete just leaves select mode. Otherwise fileSpace asks for
            // confirmation with the selected count.
            case R.id.dele: {
                DiaDD dd = DiaDD.getInstance();
                if (dd != null) {
                    dd.dismiss();
                }
                int sc = fileSpace.getSelectedCount();
                if (sc == 0) {
                    fileSpace.exitSelectMode();
                    setPage(currentPage, 0);
                    break;
                }
                fileSpace.confirmDelete(sc);
                break;
            }
            // file detail show
            case R.string.txt_file_detail:
            case R.id._txt_file_detail:
            case R.id.detail_files:
                showFileDetail();
                break;
            case R.id.main_upfolder:
                fileSpace.goUp();
                break;
            case R.id.main_ac_info:
                fileSpace.goUp();
                break;
            case R.id.main_new_folder: {
                // The default folder name is built as "<current folder>/<new-folder prefix>",
                // passed through UniquePathHelper to get an unused path, then cut back to its last
                // component for the text box.
                final View diaView = getLayoutInflater().inflate(R.layout.input_folder_name, null);

                String path = fileSpace.getCurrentFolder() + "/"
                        + getString(R.string.txt_pre_new_folder);
                UniquePathHelper pathHelper = new UniquePathHelper();
                path = pathHelper.getUniquePath(path);
                path = FileHelper.getFileName(path);
                ((EditText) diaView.findViewById(R.id.main_new_folder_name)).setText(path);

                DiaDD.showResDialogWithViewOnly(this, null, R.string.txt_title_new_folder,
                        R.string.txt_ok, null, R.string.txt_cancel, null, diaView);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int id) {
                        // Any button other than -1 creates the folder from the edited text and
                        // reloads, so the new entry shows at once. The callback always returns
                        // true.
                        if (id != -1) {
                            DiaDD dd = DiaDD.getInstance();
                            if (dd != null) {
                                String s = ((EditText) dd.findViewById(R.id.main_new_folder_name))
                                        .getText().toString();
                                fileSpace.createFolder(s);
                                fileSpace.reloadFolder();
                            }
                        }
                        return true;
                    }
                });
                break;
            }
            // paste copied or cut files
            case R.id.main_past_files:
                // Leaves copy mode first, then lets fileSpace paste what copy or cut recorded.
                setPage(currentPage, 0);
                fileSpace.copyOrMoveItems();
                break;

            case R.id.main_setting_update_info:
            case R.id.main_left_check_update:
                OfferManager.getInstanceForApp(this, 0).checkUpdate(getActivity());
                break;
            case R.id.main_left_feed_back:
            case R.id.main_setting_responce_info:
                startActivity(new Intent(this, FeedBackAC.class));
                break;
            case R.id.main_left_award:
            case R.id.main_setting_award_info:
                startActivity(new Intent(this, DonateAC.class));
                break;
            case R.id.main_left_about:
                // Created on first use with the password-panel width, then reused.
                if (aboutDialog == null) {
                    int width = (int) getResources().getDimension(R.dimen.main_panel_pswd);
                    aboutDialog = new AboutPanel(this, width);
                }
                aboutDialog.show();
                break;
            case R.id.main_setting_cache:
                clearCacheDialog();
                break;
            case R.id.main_setting_pswd:
                showPasswordSetup();
                break;
            case R.id.main_left_circle: {
                Intent it = new Intent();
                it.setClass(this, PromotedCardsAC.class);
                it.putExtra("title_name", getString(R.string.txt_promoted_circle));
                it.putExtra("hide_user_log_out", true);
                startActivity(it);
                break;
            }

            case R.id.main_left_pic_search:
                ApkDownloadHelper.openUrl(getActivity(), "http://image.baidu.com");
                break;
            case R.id.mbt_download:
                // The download list is swapped in only when the tab actually changed;
                // setTabSelected returns false for the tab that is already current.
                new ClickDebouncer(messageHandler, view);
                if (setTabSelected(2)) {
                    showDownloadView();
                }
                break;
            case R.id.mbt_scan_qr_code:
                // When requestPermission returns false, the scan starts later from
                // onRequestPermissionsResult once the camera permission has been granted.
                if (PermissionUtil
                             .requestPermission(this, "android.permission.CAMERA", cameraPermissionCode)) {
                    startScan();
                }
                break;
            case R.id.mbt_scan_rcv_files: {
                // Gets the upload URL before starting the share server. The QR panel is created on
                // first use and shows that URL only if the server started; otherwise a failure
                // toast appears.
                ShareServer server = ShareServer.getInstance();
                String ipAddress = server.getUploadUrl(getActivity());
                if (server.start(getActivity())) {
                    if (receiveDialog == null) {
                        receiveDialog = new QrCodePanel(getActivity());
                    }
                    receiveDialog.setIpAddress(ipAddress);
                }
                else {
                    DiaDD.showToastResource(getActivity(), R.string.txt_share_fail);
                }
                break;
            }
            case R.id.mbt_1:
                new ClickDebouncer(messageHandler, view);
                // Back to the local tab. The content is restored only when the tab really changed.
                if (setTabSelected(0)) {
                    disableRemoteMode();
                }
                break;
            case R.id.mbt_2:
                new ClickDebouncer(messageHandler, view);
                // Connects to the remote side. On success the connection listener posts
                // action_remote_cc_succ, and the handler then calls enableRemoteMode.
                new RemoteConnector(this, fileSpace).connect();
                break;

            case R.id.mbt_3:
                new ClickDebouncer(messageHandler, view);
                // Scan tab: the filter panel replaces the content only on a real tab change.
                if (setTabSelected(3)) {
                    showFilterPanel();
                }
                break;
            case R.id.main_more:
                cardsView.setSelection(0);
                break;

            case R.id.memu_back:
                // Leaves back mode by resetting currentPage directly and then acting as a click on
                // the local tab.
                currentPage = 0;
                invalidateOptionsMenu();
                handleAction((View) null, R.id.mbt_1);
                break;
            case R.id.memu_cancel:
                setPage(currentPage, 0);
                fileSpace.exitSelectMode();
                break;
            case R.id.main_ac_left: {
                // The left and right title buttons keep the id of their action in their tag, and
                // that id is dispatched again through this switch. A tag that is not an Integer
                // would throw here.
                View vl = findViewById(R.id.main_ac_left);
                handleAction(vl, ((Integer) vl.getTag()).intValue());
                break;
            }
            case R.id.main_ac_right:
                onRightButtonClick();
                break;
            case R.id.main_ac_folders:
                // The menu is rebuilt only when coming from a non-folder mode, because
                // onCreateOptionsMenu picks a different menu when browseMode is not 0. browseMode
                // and the bar visibility are updated even when the tab was already active.
                fileSpace.setPrivateMD(false);
                if (activeTabView != view) {
                    if (browseMode != 0) {
                        invalidateOptionsMenu();
                    }
                    selectTab(view, id);
                    fileSpace.reloadFolder();
                }
                browseMode = 0;
                updateActionBarVisibility();
                break;
            case R.id.main_ac_latest_pictures:
                // The three type tabs (pictures 1, music 0, videos 2 for loadByType) share this
                // pattern. The menu is rebuilt only when leaving folder mode, since all three use
                // the same browseMode 1 menu.
                fileSpace.setPrivateMD(false);
                if (activeTabView != view) {
                    if (browseMode == 0) {
                        invalidateOptionsMenu();
                    }
                    selectTab(view, id);
                    fileSpace.loadByType(1);
                }
                browseMode = 1;
                updateActionBarVisibility();
                break;
            case R.id.main_ac_latest_music:
                fileSpace.setPrivateMD(false);
                if (activeTabView != view) {
                    if (browseMode == 0) {
                        invalidateOptionsMenu();
                    }
                    selectTab(view, id);
                    fileSpace.loadByType(0);
                }
                browseMode = 1;
                updateActionBarVisibility();
                break;
            case R.id.main_ac_latest_videos:
                fileSpace.setPrivateMD(false);
                if (activeTabView != view) {
                    if (browseMode == 0) {
                        invalidateOptionsMenu();
                    }
                    selectTab(view, id);
                    fileSpace.loadByType(2);
                }
                browseMode = 1;
                updateActionBarVisibility();
                break;
            case R.id.main_ac_private_pics:
                openPrivateFolder(view, id);
                break;
            case R.id.main_seach: {
                // The search button and the key field share a parent, so the field is looked up
                // through that parent rather than through the activity.
                View parent = (View) view.getParent();
                view.requestFocus();
                EditText edit = (EditText) parent.findViewById(R.id.main_search_key);
                fileSpace.searchFiles(edit.getText().toString());
                edit.clearFocus();
                break;
            }
            // Empties the search field and lets fileSpace drop the search results.
            case R.id.main_search_clear:
                ((EditText) ((View) view.getParent()).findViewById(R.id.main_search_key))
                        .setText("");
                fileSpace.resetSearch();
                break;

            case R.id.main_switch:
                // The menu is rebuilt because its switch icon depends on isDetailMode.
                fileSpace.toggleDetailMode();
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Turns off private mode and removes the private bit from filterType before passing it to
     * fileSpace. For example, 0x2F & ~0x20 gives 0x0F. The settings argument is not read.
     */
    private void applyAllFilters(ViewGroup settings) {
        fileSpace.setPrivateMD(false);
        int f = filterType & ~0x20;
        this.fileSpace.setTypeAll(f);
        filterType = f;
        this.fileSpace.setFilteredType(filterType);
        this.onFilterChanged(false);

        if (filterNames == null) {
        }
    }

    /**
     * Called by HelpWindow for each step: 0 points at home after opening the home card, 1 at the
     * type filter bar after showing the content card, 2 at the view-switch menu item. Any other
     * step closes the window.
     */
    private void showHelpStep(HelpWindow window, int step) {
        switch (step) {
            case 0:
                handleAction((View) null, android.R.id.home);
                window.show(this, getWindow().getDecorView(), findViewById(android.R.id.home),
                        getString(R.string.txt_help_dias_home));
                break;
            case 1:
                cardsView.setSelection(1);
                window.show(this, getWindow().getDecorView(), subTypeFilterBar,
                        getString(R.string.txt_help_dias_main_3));
                break;
            case 2:
                window.show(this, getWindow().getDecorView(), findViewById(R.id.main_switch),
                        getString(R.string.txt_help_dias_main_2));
                break;
            default:
                window.dismiss();
                break;
        }
    }

    /**
     * Fills the radio group with filterNames. Every label gets the blue text color except the
     * entry whose text equals the type-32 name. A pick passes that label to applyTypeFilter.
     */
    private void setupFilterGroup(CLRadioGroup filterGroup) {
        filterGroup.setData(filterNames);
        int textColor = getResources().getColor(R.color.main_top_text_blue);
        int textColorAc = getResources().getColor(R.color.black_80);
        int arr[] = new int[filterNames.length];
        // the private type is drawn in a different color
        int hidden = StringHandle.indexOfString(filterNames,
                FileTypeClassifier.getTypeName(this, 32));
        for (int i = 0; i < filterNames.length; ++i) {
            arr[i] = hidden == i ? textColorAc : textColor;
        }

        filterGroup.setTextColor(arr);
        // indexs[0] is the chosen position and txts holds the group's labels, so the label at that
        // position is applied. The callback always returns 0.
        filterGroup.setCallBack(new ResultCallback() {
            @Override
            public int onResult(int[] indexs, String[] txts, Object data) {
                String type = txts[indexs[0]];

                applyTypeFilter(type);
                return 0;
            }
        });
    }

    private void setPanelVisible(boolean visible) {
    }

    private void clearSelectionMode(int id) {
        setPage(currentPage, 0);
    }

    /**
     * Moves the tab marker to the requested tab and sets the page it needs: local and remote use
     * page 0, download and scan use back page 3. Returns false without changing anything when the
     * tab is already selected or type is unknown; an unknown type also clears selectedTab.
     */
    private boolean setTabSelected(int type) {// 0 local, 1 remote, 2 download, 3 scan
        TextView tv;
        switch (type) {
            case 0:
                tv = tabLocal;
                if (selectedTab == tv) {
                    return false;
                }
                // Leaving the scan tab releases the filter panel it opened.
                handleScanTab(selectedTab);
                if (currentPage != 0) {
                    currentPage = 0;
                }

                if (filterType == 1) {
                    onFilterChanged(true);
                }
                invalidateOptionsMenu();
                setPanelVisible(false);
                break;
            case 1:
                tv = tabSearch;
                if (selectedTab == tv) {
                    return false;
                }
                handleScanTab(selectedTab);
                if (currentPage != 0) {
                    currentPage = 0;
                }
                invalidateOptionsMenu();
                onFilterChanged(false);
                setPanelVisible(false);
                break;
            case 2:
            case 3:
                tv = type == 2 ? tabDownload : tabScan;
                if (selectedTab == tv) {
                    return false;
                }
                handleScanTab(selectedTab);
                // Download and scan tabs use back mode, so a back press returns through memu_back
                // to the local tab.
                if (currentPage != 3) {
                    currentPage = 3;
                    invalidateOptionsMenu();
                }
                setPanelVisible(true);
                break;

            default:
                selectedTab = null;
                return false;
        }

        // The marker is a right-hand compound drawable: it is cleared on the old tab and set on
        // the new one.
        if (selectedTab != null) {
            selectedTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        selectedTab = tv;
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rit, 0);

        return true;
    }

    /**
     * Second half of setup; it needs cardsView, leftPanel and the MyNewSpace added by
     * initMainViews. It starts reinitCenter on the task scheduler, wires the fileSpace callback,
     * the tab clicks, the connection listener and the transfer counter, and finally loads the
     * first folder.
     */
    private void initContent() {
        TaskScheduler.getInstance().execute(new Task() {
            @Override
            public void onRun() {
                reinitCenter();
            }

            @Override
            public boolean isFront() {
                return false;
            }
        });

        Intent intent = getIntent();
        gotoDirectory = intent.getStringExtra("CL_GOTO_DIR");
        // The list is prepared here but is only attached to the container when the download tab is
        // opened.
        listView = new ListView(this);
        listView.setBackgroundColor(0xffffffff);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        appConfig = FileIconCache.getInstance();
        BitmapRecycler.init(this);

        // Finds the MyNewSpace that initMainViews created and gave the id main_ac_myspace.
        fileSpace = (MyNewSpace) findViewById(R.id.main_ac_myspace);
        appConfig.setSourceMode(1000);
        fileSpace.setCallBack(new MyNewSpace.MyNewSpaceCallback() {

            @Override
            public void onReload() {
                onBackPressed();
            }

            @Override
            public void onProgress(int progress, int full) {
                updateProgress(progress, full);
            }

            @Override
            public void onFolderChanged(String folder) {
                if (currentPathView != null) {
                    currentPathView.setText(folder);
                }
            }

            @Override
            public void onFileAction(String papa, MediaItem media, int fid) {
                if (papa != null) {
                    if (media instanceof ImageItem) {
                        if (media.bannerMode) {
                            Intent it = new Intent(MainActivity.this, PictureViewerAC.class);
                            it.putExtra("RM_FL", ((PhotoItem) media).getPath());
                            startActivity(it);
                            return;
                        }

                        Intent intent = new Intent();
                        // When fileSpace can list all images, the array is put in memory under
                        // key_img_viewer_pics for the viewer; otherwise only the parent folder is
                        // passed.
                        ImageItem[] imgs = fileSpace.getAllIMGS();
                        if (imgs != null) {
                            CarlRecordStore.putMemory("key_img_viewer_pics", imgs);
                        }
                        else {
                            intent.putExtra("EXT_STRING_PAPA", papa);
                        }
                        intent.putExtra("EXT_STRING_PAPA_SHOW", media.path);
                        intent.putExtra("EXT_STRING_FID", fid);
                        intent.setClass(MainActivity.this, ViewerAC.class);

                        startActivityForResult(intent, 10);
                    }
                    else {
                        if (!media.open(MainActivity.this)) {
                            FileHelper fileHelper = new FileHelper(MainActivity.this);
                            // For a positive badgeCount the MIME type comes from the name stored
                            // in CarlRecordStore for this file name, not from the current file
                            // name.
                            if (media.badgeCount > 0) {
                                String path = media.getPathOrEmpty();
                                fileHelper.openFileWithType(path, FileHelper.getMimeType2(CarlRecordStore
                                        .findOrigName(MainActivity.this, FileHelper.getFileName(path))), 0);
                            }
                            else {
                                fileHelper.openFile(media.getPathOrEmpty(), 0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSelectionChanged(boolean selected) {
                if (selected) {
                    setPage(currentPage, 0);
                } else {
                    setPage(currentPage, 1);
                }
            }
        });

        // The left tab column goes into card slot 0, the slot that setPage later replaces with an
        // action bar.
        cardsView.addView(leftPanel, 0);
        applyAllFilters((ViewGroup) leftPanel);

        findViewById(R.id.mbt_1).setOnClickListener(this);
        findViewById(R.id.mbt_2).setOnClickListener(this);
        findViewById(R.id.mbt_3).setOnClickListener(this);
        findViewById(R.id.mbt_download).setOnClickListener(this);
        findViewById(R.id.main_left_circle).setOnClickListener(this);
        findViewById(R.id.main_left_pic_search).setOnClickListener(this);
        findViewById(R.id.main_left_about).setOnClickListener(this);
        findViewById(R.id.mbt_scan_qr_code).setOnClickListener(this);
        findViewById(R.id.mbt_scan_rcv_files).setOnClickListener(this);
        transferIndicator = (MessageNTFView) leftPanel.findViewById(R.id.file_transfer_indicator);
        // removed again in onDestroy, so a closed screen no longer hears connection results
        ConnectionNotifier.getInstance().addListener(connectionListener = new ConnectionNotifier.ConnectionListener() {
            @Override
            public void onConnectResult(boolean isConnected, int extra) {
                TagLogger.logError(this, "on connected is called  " + isConnected + "  " + extra);
                // Extra 3 with a successful connection posts action_remote_cc_succ. Extra 5 starts
                // the downloads on success, and in either case posts action_resume_view_md to
                // leave select mode. Other extras are ignored.
                switch (extra) {
                    case 3: {
                        if (isConnected) {
                            messageHandler.sendEmptyMessage(R.id.action_remote_cc_succ);
                        }
                        break;
                    }
                    case 5: {
                        if (isConnected) {
                            fileSpace.downloadFiles((MediaItem[]) null);
                        }
                        messageHandler.sendEmptyMessage(R.id.action_resume_view_md);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        ItemQueue.getInstance().addItem(new PrioritizedItem() {
            @Override
            public boolean matches(int total) {
                // For totals 1 and 2 the transfer indicator shows the finished count from
                // TransferManager. The method always returns false.
                switch (total) {
                    case 1:
                    case 2:
                        if (transferIndicator != null) {
                            int tr = TransferManager.getInstance().getTotalFinished();
                            transferIndicator.setAmount(tr);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // the folder to show first
        String currentDir = gotoDirectory != null ? gotoDirectory
                : CarlRecordStore.getString2(this, "carl_meadia_save_folder");
        // Order of the starting folder: the intent's CL_GOTO_DIR, then the saved folder, then the
        // external storage root.
        currentDir = currentDir != null ? currentDir : Environment.getExternalStorageDirectory()
                        .toString();
        fileSpace.loadFolder(currentDir);
    }

    /**
     * Creates the static messageHandler. Message ids are resource ids, so string and view ids
     * share one switch. Coin operations, viewer openings, progress, remote connection results and
     * view resets all arrive here.
     */
    private void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Posted by handleCoinResult after a successful encrypt charge. It calls
                    // deleteItems with null and shows a long toast.
                    case R.string.cmd_coding:
                        fileSpace.deleteItems((MediaItem[]) null);
                        DiaDD.showToastDuration(MainActivity.this, getString(R.string.warn_read_carl), 12000);
                        break;
                    case R.string.cmd_current_path:
                        ((TextView) findViewById(R.id.main_current_path))
                                .setText((String) message.obj);
                        break;
                    // Posted after a successful decrypt charge.
                    case R.string.cmd_decoding:
                        fileSpace.unlockItems((MediaItem[]) null);
                        break;
                    case R.string.cmd_invalidate:
                        fileSpace.notifyChanged();
                        break;
                    case R.string.cmd_long_check:
                        fileSpace.applyPendingToggle();
                        break;
                    // Payloads that are not a Pair do nothing.
                    case R.string.cmd_open_folder: {
                        Intent intent = new Intent();
                        // Other payloads are ignored. The pair's first and second go into the viewer extras,
                        // with the folder id taken from arg1.
                        if (message.obj != null && message.obj instanceof com.app.cache.Pair) {
                            com.app.cache.Pair p = (com.app.cache.Pair) (message.obj);
                            int fid = message.arg1;
                            intent.putExtra("EXT_STRING_PAPA", (String) (p.first));
                            intent.putExtra("EXT_STRING_PAPA_SHOW", (String) (p.second));
                            intent.putExtra("EXT_STRING_FID", fid);
                            intent.setClass(MainActivity.this, ViewerAC.class);

                            startActivityForResult(intent, 10);
                        }
                        break;
                    }
                    case R.string.cmd_progress_change:
                        updateProgress(message.arg1, message.arg2);
                        break;
                    case R.string.txt_quit:
                        onBackPressed();
                        break;
                    // A failed remote connection forgets the download path and the saved remote
                    // ip.
                    case R.id.action_remote_cc_fail: {
                        DiaDD.showToastRes(MainActivity.this, R.string.warn_remote_cc_fail, 1200);
                        FileIconCache.getInstance().downloadPath = null;
                        CarlRecordStore.removeRes(MainActivity.this, R.string.sps_remote_ip);
                    }
                        break;
                    case R.id.action_remote_cc_succ:
                        enableRemoteMode();
                        break;
                    // Leaves select mode, shows card 1 and returns the page to normal.
                    case R.id.action_resume_view_md: {
                        fileSpace.exitSelectMode();
                        cardsView.setSelection(1);
                        setPage(currentPage, 0);
                    }
                        break;
                    case R.id.refresh_latest_pic_grid:
                        latestPicsDirty = false;
                        // Filter type 1 also calls onFilterChanged(true), as setTabSelected does
                        // for the local tab.
                        if (filterType == 1) {
                            onFilterChanged(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initBackButton() {
        // The action bar reports home through onMenuItemSelected.
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Work done on the way out: save the current folder, lock private files again, release bitmaps
     * if the setting asks for it, release coins, and send the logout ping from a background task.
     */
    private void releaseResources() {
        fileSpace.saveCurrentFolder();
        privateUnlocked = false;
        if (CarlRecordStore.getBooleanRes(MainActivity.this, R.string.sps_clean_mm_when_quit)) {
            BitmapRecycler.getInstance().release(MainActivity.this);
        }
        CoinsManager.getInstance(this).release(this);
        TaskScheduler.getInstance().execute(new BasicTask() {
            @Override
            public void onRun() {
                CLCenterClient.getInstance().sendPingBackLogout();
            }
        });
    }

    /**
     * Returns true when the share server is running. In that case a dialog is shown instead of
     * leaving, and its quit button stops the server, releases resources and finishes. Returns
     * false when the caller may go on with the normal exit.
     */
    private boolean confirmExitWithFtp() {
        boolean dialogAc = false;
        if (ShareServer.getInstance().isRunning()) {
            dialogAc = true;
            DiaDD.showResDialogWithRunnable(getActivity(), null, R.string.txt_alert,
                    R.string.txt_quit, new Runnable() {
                        @Override
                        public void run() {
                            ShareServer.getInstance().stop();
                            releaseResources();
                            finish();
                        }
                    }, R.string.txt_cancel, null, R.string.txt_quit_when_ftp_open);
        }

        return dialogAc;
    }

    // Perform the action bound to the right button
    private void onRightButtonClick() {
        View mainRight = findViewById(R.id.main_ac_right);
        // The right button's tag holds the action id that is dispatched; a tag that is not an
        // Integer throws.
        handleAction(mainRight, ((Integer) mainRight.getTag()).intValue());
    }

    private void resetSelection() {
    }

    /**
     * Builds the views. filterNames must already be filled, because setupFilterGroup reads its
     * length. It hooks the filter tabs and search, creates the MyNewSpace inside the drawer with
     * pull-to-refresh, inflates the left tab column and builds both action bars.
     */
    private void initMainViews() {
        contentContainer = (ViewGroup) findViewById(R.id.main_container_ms);
        contentView = contentContainer.findViewById(R.id.main_content_view);
        DrawerView headerlessContainer = (DrawerView) findViewById(R.id.main_content_view);
        this.drawerView = headerlessContainer;

        // The filter bar is inflated straight into the drawer (attach true). The returned barView
        // is used to find the path, search and filter views.
        View barView = getLayoutInflater().inflate(R.layout.main_filter_bar, headerlessContainer,
                true);
        View filtersView = findViewById(R.id.main_ac_filter_bar_container);
        activeTabView = filtersView.findViewById(R.id.main_ac_folders);
        activeTabView.setOnClickListener(this);
        activeTabView.setActivated(true);
        filtersView.findViewById(R.id.main_ac_latest_pictures).setOnClickListener(this);
        filtersView.findViewById(R.id.main_ac_latest_music).setOnClickListener(this);
        filtersView.findViewById(R.id.main_ac_latest_videos).setOnClickListener(this);
        filtersView.findViewById(R.id.main_ac_private_pics).setOnClickListener(this);
        // The settings panel gets the content container as its parent, so showFilterPanel can put
        // it where the content view was.
        filterPanel = new SettingsPanel(this, contentContainer, this);
        subTypeFilterBar = findViewById(R.id.main_ac_sub_type_filter_bar);
        searchBar = findViewById(R.id.main_ac_search_bar);
        filterGroup = (CLRadioGroup) barView.findViewById(R.id.main_filter_group);
        setupFilterGroup(filterGroup);
        filterGroup.setTextSize(23);
        filterGroup.setIndicatorColor(getResources().getColor(R.color.google_red));
        int padb = (int) getResources().getDimension(R.dimen.main_filter_pading_btm);
        filterGroup.setPadding(0, 0, 0, padb);

        MyNewSpace fileSpace = new MyNewSpace(this);
        fileSpace.setId(R.id.main_ac_myspace);
        fileSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        headerlessContainer.addView(fileSpace);
        currentPathView = (TextView) barView.findViewById(R.id.main_current_path);
        headerlessContainer.setTitleView(R.id.main_current_path);
        getLayoutInflater().inflate(R.layout.main_progress, headerlessContainer, true);
        // Pull-to-refresh calls refreshBrowse, which reloads according to browseMode.
        headerlessContainer.setOnRefreshListener(new Refreshable.OnRefreshListener() {
            @Override
            public void onRefreshStart(Refreshable caller) {
                refreshBrowse();
            }

            @Override
            public void onRefreshEnd(Refreshable caller) {
            }

            @Override
            public void onRefresh() {
                MainActivity.this.onRefreshStart();
            }
        });

        headerlessContainer.setAlphaCallBack(new DrawerView.AlphaCallback() {
            @Override
            public void onAlphaChanged(int index) {
            }
        });
        headerlessContainer.setScrollView(fileSpace);
        this.fileSpace = fileSpace;
        this.fileSpace.setRefreshCallBack(headerlessContainer);

        // search bar
        barView.findViewById(R.id.main_seach).setOnClickListener(this);
        barView.findViewById(R.id.main_search_clear).setOnClickListener(this);
        ((EditText) barView.findViewById(R.id.main_search_key))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                        boolean b = false;
                        // GO and SEARCH keyboard actions run the same search as the search button
                        // and report the event as handled. Other actions return false.
                        if (action == EditorInfo.IME_ACTION_GO
                                || action == EditorInfo.IME_ACTION_SEARCH) {
                            MainActivity.this.fileSpace.searchFiles(view.getText().toString());
                            view.clearFocus();
                            b = true;
                        }
                        return b;
                    }
                });

        // left panel
        View cover = getLayoutInflater().inflate(R.layout.main_left_bts, null);
        leftPanel = cover;
        // Fixed width from main_lebar_wd; the height wraps the content.
        int vwd = (int) getResources().getDimension(R.dimen.main_lebar_wd);
        cover.setLayoutParams(new FrameLayout.LayoutParams(vwd,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tabSearch = (TextView) cover.findViewById(R.id.mbt_2);
        tabLocal = (TextView) cover.findViewById(R.id.mbt_1);
        tabDownload = (TextView) cover.findViewById(R.id.mbt_download);
        tabScan = (TextView) cover.findViewById(R.id.mbt_3);
        // Marks the local tab at startup. The selected tab is still null here, so this call cannot
        // return early.
        setTabSelected(0);
        // action bars of the select mode
        selectionBar = new CLActionBar(this);
        // Right-aligned three-column bar with the selection arrays. setPage uses it when
        // fileSpace's loader is ready.
        selectionBar.setMenuItems(selectionLabels, selectionIcons, selectionIds);
        selectionBar.setCols(3);
        FrameLayout.LayoutParams mParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParam.gravity = Gravity.RIGHT;
        selectionBar.setLayoutParams(mParam);
        selectionBar.setOnItemClickListener(new CLLinearGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View arg0, int arg1) {
                handleAction(arg0, arg0.getId());
            }
        });

        // Full-width bar (-1 and -2 are MATCH_PARENT and WRAP_CONTENT) with detail, delete and
        // remote download. setPage uses it when the loader is not ready.
        fileActionBar = new CLActionBar(this);
        fileActionBar.setMenuItems(actionLabels, actionIcons, actionIds);
        fileActionBar.setCols(3);
        fileActionBar.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        fileActionBar.setOnItemClickListener(new CLLinearGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View arg0, int arg1) {
                handleAction(arg0, arg0.getId());
            }
        });

        cardsView = (CLCardsView) findViewById(R.id.cl_cards_v);
        cardsView.setGravity(Gravity.LEFT);
    }

    /**
     * Rename dialog. A switch shows or hides the custom name section with slide animations, and an
     * arrow shows or hides the suffix row after its rotation. OK runs applyRename.
     */
    private void showRenameDialog() {
        final View diaView = getLayoutInflater().inflate(R.layout.rename_files_dia, null);
        SwitchButton sb = ((SwitchButton) diaView.findViewById(R.id.folder_rename_switchButton));
        sb.setTextsFromResources(R.string.txt_rename_default, R.string.txt_rename_define);
        sb.setTextSize(28);
        // Turning the switch on shows the section before sliding it in. Turning it off slides the
        // section out and hides it only when the animation ends, so it stays visible while it
        // moves.
        sb.setSelectChangedListener(new SwitchButton.SelectListener() {
            @Override
            public void onSelectChanged(boolean checked) {
                logger.error("check if <>>><<<<<<>> first called");
                final LinearLayout el = (LinearLayout) diaView
                        .findViewById(R.id.folder_rename_name_set);
                Animation anm = null;
                if (checked) {
                    ((TextView) diaView.findViewById(R.id.folder_rename_preview))
                            .setText(getString(R.string.txt_rename_eg_b));
                    el.setVisibility(View.VISIBLE);
                    anm = AnimationUtils.loadAnimation(MainActivity.this,
                            R.anim.new_dync_in_from_right);
                }
                else {
                    ((TextView) diaView.findViewById(R.id.folder_rename_preview))
                            .setText(getString(R.string.txt_rename_eg_a));

                    anm = AnimationUtils.loadAnimation(MainActivity.this,
                            R.anim.new_dync_out_to_left);
                    anm.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            el.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                }
                el.startAnimation(anm);
            }
        });

        final View imgView = diaView.findViewById(R.id.folder_rename_show_suff);
        // The suffix row is toggled at the end of the arrow's rotation. setFillAfter keeps the
        // arrow rotated afterwards. Showing the row also shows a warning toast.
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                final boolean show = (diaView.findViewById(R.id.folder_rename_suff)
                        .getVisibility() == View.GONE);
                Animation anm = null;
                if (show) {
                    anm = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_up2down);
                }
                else {
                    anm = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_d2up);
                }
                anm.setFillAfter(true);
                anm.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if (show) {
                            diaView.findViewById(R.id.folder_rename_suff).setVisibility(View.VISIBLE);
                            DiaDD.showToastRes(MainActivity.this, R.string.txt_warn_rename, 8000);
                        }
                        else {
                            diaView.findViewById(R.id.folder_rename_suff).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }
                });

                p1.startAnimation(anm);
            }
        });

        DiaDD.showResDialogWithViewOnly(this, null,R.string.txt_rename_files, R.string.txt_ok, null,R.string.txt_cancel,null,diaView);
        DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
            @Override
            public boolean onButtonClick(int id) {
                // The rename is posted to messageHandler, so it runs on a later turn of the
                // message loop, after this button callback has returned. The callback always
                // returns true.
                if (id == 1) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyRename(diaView);
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Shows details for the selection one file at a time. With no selection it acts like a back
     * press.
     */
    private void showFileDetail() {
        MediaItem[] selectedFiles = getSelectedFiles();
        if (selectedFiles == null) {
            onBackPressed();
        }
        else {
            FileDetail detail = new FileDetail(selectedFiles);
            detail.showDialog();
        }
    }

    private void showShareDialog() {
        // Created once and reused. The listener runs when the panel leaves and picks the share
        // mode the user chose.
        if (shareDialog == null) {
            shareDialog = new SharePanel(this);
            shareDialog.setListener(new Panel.PanelListener() {
                @Override
                public void onPanelLeaving(Panel p) {
                    SharePanel panel = (SharePanel) p;
                    if (panel.isSharedByClm()) {
                        shareSelected();
                    } else if(panel.isSharedByOthers()) {
                        shareSingleFile();
                    }
                }
            });
        }
        shareDialog.show();
    }

    /**
     * Shares only the first file that is not a folder. For example, [folder, folder, a.jpg, b.jpg]
     * skips two entries, shares a.jpg and shows a toast about folders. If every item is a folder,
     * an alert is shown instead. Select mode is left in every case.
     */
    private void shareSingleFile() {
        MediaItem[] selectionItems = getSelectedFiles();
        if(selectionItems != null && selectionItems.length > 0) {
            int sz = selectionItems.length;
            int index = 0;
            boolean hasFolder = false;
            // folders can't be shared, skip the leading ones
            for(; index < sz && selectionItems[index] instanceof FolderItem; ++index) {
                hasFolder = true;
            }

            if(index == sz) {
                DiaDD.showResDialog(MainActivity.this, null,
                        R.string.txt_alert, R.string.txt_ok, null, R.string.warn_not_share_folder);
                fileSpace.exitSelectMode();
                setPage(currentPage, 0);
                return;
            }

            if(hasFolder) {
                DiaDD.showToastRes(MainActivity.this, R.string.warn_not_share_folder, 8000);
            }

            String uri = selectionItems[index].path;
            File f = new File(uri);
            // The share title is the txt_share_txt text with %s replaced by the file name.
            String title = getString(R.string.txt_share_txt).replace("%s", f.getName());
            FileHelper helper = new FileHelper();
            helper.shareFile(this, uri, title);
        }
        fileSpace.exitSelectMode();
        setPage(currentPage, 0);
    }

    /**
     * Shares the whole selection through the share server as a download bundle, and shows its URL
     * in the QR panel when the server starts.
     */
    private void shareSelected() {
        MediaItem[] selectionItems = getSelectedFiles();
        if(selectionItems != null && selectionItems.length > 0) {
            int sz = selectionItems.length;
            boolean isFolder = false;
            // isFolder stays true only if the first item is a folder, because the loop stops at
            // the first non-folder.
            for(int i = 0; i < sz; ++i) {
                if(selectionItems[i] instanceof FolderItem) {
                    isFolder = true;
                }
                else {
                    break;
                }
            }

            if(isFolder) {
                DiaDD.showToastResource(MainActivity.this, R.string.warn_not_share_folder);
            }
            // Without a network nothing is shared, but select mode is still left. Folders go into
            // no bundle, so a selection of folders only has nothing to share.
            MediaBundle bundle = NetUtils.isNetworkAvailable(getActivity())
                    ? BundleRegistry.getInstance().createBundle(selectionItems) : null;
            if(bundle != null && bundle.getCount() > 0) {
                ShareServer server = ShareServer.getInstance();
                String url = server.getDownloadUrl(getActivity(), bundle);
                // The URL is computed before start; if the server fails to start, only a toast is
                // shown.
                if (server.start(getActivity())) {
                    if(receiveDialog == null) {
                        receiveDialog = new QrCodePanel(getActivity());
                    }
                    receiveDialog.setIpAddress(url);
                }
                else {
                    DiaDD.showToastResource(getActivity(), R.string.txt_share_fail);
                }
            }
        }
        fileSpace.exitSelectMode();
        setPage(currentPage, 0);
    }

    /**
     * Switches currentPage and swaps what occupies card slot 0: the left tabs for normal and copy,
     * an action bar for select. Nothing happens when prev equals curr. Leaving select mode also
     * drops the select event listeners. The options menu is rebuilt at the end.
     */
    void setPage(int prev, int curr) {
        if (prev == curr) {
            return;
        }

        currentPage = curr;
        selectStateOn = false;

        if (curr != 1) {
            EventDispatcher.removeListener(1001, this);
            EventDispatcher.removeListener(1000, this);
        }

        // If the content card is not in front, the slot swap waits until cardsView has finished
        // animating to selection 1, so the card never changes while it is visible. The listener
        // reads currentPage when the animation ends, not when it was set.
        if (cardsView.getSelection() != 1) {
            cardsView.setAniendLis(new CLCardsView.AnimationEndListener() {
                @Override
                public void onFinished() {
                    switch (currentPage) {
                        case 0:
                        case modeCopy:
                            cardsView.setGravity(Gravity.LEFT);
                            cardsView.removeViewAt(0);
                            cardsView.addView(leftPanel, 0);
                            break;
                        case 1: {
                            cardsView.setGravity(Gravity.TOP);
                            cardsView.removeViewAt(0);
                            CLActionBar ls;
                            if (fileSpace.isLoaderReady()) {
                                cardsView.addView(selectionBar, 0);
                                ls = selectionBar;
                            }
                            else {
                                cardsView.addView(fileActionBar, 0);
                                ls = fileActionBar;
                            }

                            updateCopyCutVisibility(ls);

                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            cardsView.setSelection(1);
        }
        else {
            switch (currentPage) {
                case 0:
                case modeCopy:
                    cardsView.setGravity(Gravity.LEFT);
                    cardsView.removeViewAt(0);
                    cardsView.addView(leftPanel, 0);
                    break;
                case modeSelect: {
                    cardsView.setGravity(Gravity.TOP);
                    cardsView.removeViewAt(0);
                    CLActionBar ls;
                    if (fileSpace.isLoaderReady()) {
                        cardsView.addView(selectionBar, 0);
                        ls = selectionBar;
                    }
                    else {
                        cardsView.addView(fileActionBar, 0);
                        ls = fileActionBar;
                    }
                    updateCopyCutVisibility(ls);
                    break;
                }
                default:
                    break;
            }

        }

        invalidateOptionsMenu();
    }

    // Copy and cut are hidden while browsing private files.
    private void updateCopyCutVisibility(View fileCopy) {
        // Without these ids in the bar, copy and cut have no view and nothing is changed.
        View copy = fileCopy.findViewById(R.id._txt_copy_files);
        View cut = fileCopy.findViewById(R.id._txt_cut_files);
        int vis = browseMode == 2 ? View.GONE : View.VISIBLE;
        if (copy != null) {
            copy.setVisibility(vis);
        }

        if (cut != null) {
            cut.setVisibility(vis);
        }
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

        clearResumeCounts();
        CLCenterClient.getInstance().ini(this);
        Intent intent = getIntent();
        int orientation = this.getResources().getConfiguration().orientation;
        FileIconCache.getInstance().setSelectedIndex(orientation);

        setContentView(R.layout.main_ac_n); // Set main layout

        initHandler();

        handleIntent(intent);
        initMainViews();
        initBackButton();
        initContent();
    }

    /**
     * Reads the Type_Filter extra into filterType and takes the private bit 32 out to set
     * showHidden. The labels are built with that bit cleared. Returns true when showHidden
     * changed, so onNewIntent knows it must rebuild the filter group and reload.
     */
    private boolean handleIntent(Intent newIntent) {
        filterType = newIntent.getIntExtra("Type_Filter", FileTypeClassifier.UNKNOWN & ~0x20);
        FileTypeClassifier filterTypes = new FileTypeClassifier(filterType);
        boolean showAll = filterTypes.hasType(32);
        boolean rebuild = (showHidden != showAll);
        showHidden = showAll;
        filterTypes.setFileType(filterTypes.getFileType() & ~0x20);
        filterNames = filterTypes.getFilterLabels(this);
        return rebuild;
    }

    @Override
    public boolean onEvent(int type, Object... data) {
        boolean active = true;
        switch(type){
            case 1000:// onSelect
                selectStateOn=true;
                invalidateOptionsMenu();
                break;
            case 1001:// onUnselect
                selectStateOn=false;
                invalidateOptionsMenu();
                active = false;
                break;
            default: active = false;
        }

        return active;
    }

    /**
     * Starts the help tour. Each step comes back through showHelpStep.
     */
    public void showHelp() {
        HelpWindow window = new HelpWindow(this);
        window.setListener(new HelpWindow.HelpWindowListener() {
            @Override
            public void onStep(HelpWindow window, int step) {
                showHelpStep(window, step);
            }
        });
        window.advance();
    }

    /**
     * Each call returns a new runnable that only leaves select mode; used as the cancel action of
     * the coin dialogs.
     */
    Runnable getCleanupRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                fileSpace.exitSelectMode();
            }
        };
    }

    @Override
    protected boolean shouldRequestFeature() {
        return false;
    }

    /**
     * Runs on the TaskScheduler thread started in initContent: it ensures the user session, then
     * initialises the client again.
     */
    public void reinitCenter() {
        UserSession.ensureUser(this);
        CLCenterClient.getInstance().ini(this, true);
    }

    @Override
    protected void onDelayedInit() {
        int dp = this.dpToPx(4);
        int padding = this.dpToPx(2);
        int id = this.getResources().getIdentifier("action_bar_container", "id", "android");
        if (id > 0) {
            actionBarPadder = new BadgeOverlay(dp, id);
            actionBarPadder.showBadge(findViewById(android.R.id.home), -padding, padding);
        }
        showAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                if (data != null) {
                    data.getStringExtra("INTENT_AC_REFRESH_FOLDERS");
                    boolean hasDelete = data
                            .getBooleanExtra("INTENT_AC_REFRESH_HASDELE", false);
                    boolean hasEncro = data.getBooleanExtra("INTENT_AC_REFRESH_HASENCRO", false);
                    boolean hasAdd = data.getBooleanExtra("INTENT_AC_REFRESH_ADDED", false);
                    if (hasDelete || hasEncro || hasAdd) {
                        refreshBrowse();
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    String contents = data.getStringExtra("RESULT");
                    QrScanHandler.handleScan(this, contents);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!CarlRecordStore.getBooleanRes(this, R.string.sps_help_dias_main)) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CarlRecordStore.putBooleanRes(MainActivity.this, R.string.sps_help_dias_main,
                            true);
                    showHelp();
                }
            }, 300);
        }
        else {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] resources = new int[] { R.string.sps_douno_main_1,
                            R.string.txt_douno_main_1, 0, R.string.sps_douno_main_2,
                            R.layout.help_dia_2, 1 };
                    helpDialog = new HelpTipManager(getActivity(), resources, "mainac");
                    helpDialog.showTip(-1);
                }
            }, 300);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPage == modeBack) {
            handleAction((View) null, R.id.memu_back);
        }
        else if (fileSpace != null && fileSpace.isSelectMode()) {
            fileSpace.exitSelectMode();
            setPage(currentPage, 0);
        }
        else if (currentPage != modeNormal && currentPage != modeBack
                || cardsView.getSelection() != 0) {
            if (!confirmExitWithFtp()) {
                // The exit path needs two presses within 1500 ms. The first shows a toast and sets
                // backPressedOnce, and a delayed runnable clears it. confirmExitWithFtp can take
                // over both presses while the share server runs.
                if (this.backPressedOnce) {
                    super.onBackPressed();

                    this.releaseResources();
                }
                else {
                    Toast.makeText(this, getString(R.string.txt_more_press_quit), Toast.LENGTH_LONG).show();
                    this.backPressedOnce = true;
                    messageHandler.postDelayed(new Runnable() {
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 1500);
                }
            }
        }
        else {
            cardsView.setSelection(1);
        }
    }

    @Override
    public void onClick(View view) {
        new ClickDebouncer(messageHandler, view);
        handleAction(view, view.getId());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newIndex = newConfig.orientation;
        if (newIndex != FileIconCache.getInstance().getSelectedIndex()) {
            FileIconCache.getInstance().setSelectedIndex(newIndex);

            fileSpace.resetColumns();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setTitle("");
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
        MenuInflater inflater = getMenuInflater();
        switch (currentPage) {
            case 0:
                if(browseMode != 0) {
                    inflater.inflate(R.menu.activity_main_ac_single_select, menu);
                } else {
                    if (fileSpace != null) {
                        if (fileSpace.getTypeFilter().isDefault(showHidden) || !fileSpace.isLoaderReady ()) {
                            inflater.inflate(R.menu.activity_main_ac_menus_all, menu);
                        }
                        else {
                            inflater.inflate(R.menu.activity_main_ac_menus, menu);
                        }

                        if (fileSpace != null && fileSpace.isDetailMode()) {
                            menu.findItem(R.id.main_switch).setIcon(R.drawable.d_main_switch_search);
                        } else {
                            menu.findItem(R.id.main_switch).setIcon(R.drawable.d_main_switch);
                        }
                    } else {
                        inflater.inflate(R.menu.activity_main_ac_menus_all, menu);
                    }
                }
                break;
            case 1:
                if(selectStateOn) {
                    inflater.inflate(R.menu.activity_main_select_state_n, menu);
                    EventDispatcher.removeListener(1000, this);
                    EventDispatcher.addListener(1001, this);
                } else {
                    inflater.inflate(R.menu.activity_main_to_select, menu);
                    EventDispatcher.addListener(1000, this);
                    EventDispatcher.removeListener(1001, this);
                }
            break;
            case modeCopy:
                inflater.inflate(R.menu.menu_copy, menu);
                break;
            case modeBack:
                inflater.inflate(R.menu.menu_back, menu);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        BitmapLoader.getInstance().stop();
        String resumeJson = BaseAC.getResumeCountsJson();
        if(!StringHandle.isEmpty(resumeJson)) {
            PrefsHelper.putString2(this, PrefKeys.pvPingDataKey, resumeJson);
        }
        EventDispatcher.removeListener(1000, this);
        EventDispatcher.removeListener(1001, this);
        ConnectionNotifier.getInstance().removeListener(connectionListener);
        PrefsHelper.removeMemory("key_img_viewer_pics");
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        handleAction((View) null, item.getItemId());
        return true;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        boolean diffFilters = handleIntent(newIntent);

        if (diffFilters) {
            setupFilterGroup(filterGroup);
            fileSpace.reloadFolder();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fileSpace != null) {
                    fileSpace.refreshCurrent();
                }
            } else {
                DiaDD.showResDialogWithRunnable(this, null, R.string.txt_alert, R.string.txt_cancel, null, R.string.txt_ok, null, R.string.permission_alert_storage);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int id) {
                        if (id == -1) {
                            PermissionUtil.openAppSettings(MainActivity.this);
                        }
                        return true;
                    }
                });
            }
        } else if (requestCode == cameraPermissionCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                DiaDD.showToastText(getActivity(),"需要相机权限才能进行扫描。");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TagLogger.logError(this, "on resume is called");
        updateProgress(0, 1);

        CyclicIndex indexer = new CyclicIndex(0, 200) {
            @Override
            public void onIndexChanged(int nIndex, int full) {
                MainActivity.this.updateProgress(nIndex, full);
            }
        };

        BitmapLoader.getInstance().setCallback(indexer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BitmapLoader is set to priority 0 whenever the screen starts.
        BitmapLoader.getInstance().setPriority(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Coin handling is paused while the screen is not visible.
        CoinsManager.getInstance(this).pause(this);
    }

    /**
     * Only leaving the scan tab releases the filter panel; other tabs hold nothing to release.
     */
    private void handleScanTab(View origId) {
        if (origId == tabScan) {
            filterPanel.release();
        }
    }

    /**
     * Walks through an array of selected items and shows one detail dialog per item. currentIndex
     * is the next item to show.
     */
    class FileDetail {

        private MediaItem[] files;
        int currentIndex;

        FileDetail(MediaItem[] files) {
            this.files = files;
            currentIndex = 0;
        }

        /**
         * Builds the detail text: name, full path, pixel size for images, byte size with a unit
         * letter, and last-modified date and time. A null item gives "--".
         */
        private String buildDetailText(MediaItem sf) {
            String content = "--";
            if (sf != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.txt_file_name)).append(":");
                File f = new File(sf.path);
                builder.append(f.getName()).append("\n");
                builder.append(getString(R.string.txt_location)).append(":");
                builder.append(sf.path).append("\n");
                if (sf instanceof ImageItem) {
                    // inJustDecodeBounds makes BitmapFactory read only the image size into
                    // outWidth and outHeight, without decoding pixels.
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(sf.getPathOrEmpty(), ops);
                    builder.append(ops.outWidth + " - " + ops.outHeight).append("\n");
                }
                builder.append(getString(R.string.txt_size)).append(":");
                long fl = f.length();
                // scale the size down by 1024 per unit
                long quotation = fl, remaindering = 0;
                // type counts the shifts by 10 bits and picks the unit letter below; -1 means the
                // file is empty. For 5,242,880 bytes the loop sees 5242880 (type 0), 5120 (type 1)
                // and 5 (type 2), so quotation is 5 and the unit is M. The `type < 5` test caps
                // the unit at 5 steps.
                int type = 0 - 1;
                for (long rest = fl; rest > 0 && type < 5; rest >>= 10) {
                    remaindering = rest & 1023;
                    ++type;
                    quotation = rest;
                }

                builder.append(quotation);

                // After the whole number, up to three characters starting at the decimal point of
                // remaindering / 1024 are appended.
                if (remaindering != 0) {
                    String sub = "" + remaindering * 1.0f / 1024.0f + "";
                    int start = sub.indexOf('.');
                    for (int i = 0, sz = sub.length(); start < sz && i < 3; ++i, ++start) {
                        builder.append(sub.charAt(start));
                    }
                }
                switch (type) {
                    case -1:
                        builder.append("B");
                        break;
                    case 0:
                        builder.append("B");
                        break;
                    case 1:
                        builder.append("K");
                        break;
                    case 2:
                        builder.append("M");
                        break;
                    case 3:
                        builder.append("G");
                        break;
                    case 4:
                        builder.append("T");
                        break;
                    default:
                        break;
                }
                builder.append("\n");
                builder.append(getString(R.string.txt_last_modify)).append(":");
                // The date is written as year-month-day; month is 0-based in Calendar, hence the
                // +1.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(f.lastModified());
                builder.append(c.get(Calendar.YEAR)).append("-");
                builder.append(c.get(Calendar.MONTH) + 1).append("-");
                builder.append(c.get(Calendar.DAY_OF_MONTH)).append(",");

                // Hours and minutes are padded to two digits, so 9:05 prints as 09:05.
                int hours = c.get(Calendar.HOUR_OF_DAY);
                if (hours < 10) {
                    builder.append(0);
                }
                builder.append(hours).append(":");
                hours = c.get(Calendar.MINUTE);
                if (hours < 10) {
                    builder.append(0);
                }
                builder.append(hours).append("\n");
                content = builder.toString();
            }
            return content;
        }

        /**
         * Each dialog shows files[currentIndex] and advances the index. The button reads next
         * until the last item, then OK. With two files: index 0 shows "next" and moves to 1;
         * pressing it shows item 1 with "OK" and moves to 2; pressing again finds 2 is not below 2
         * and calls onBackPressed.
         */
        public void showDialog() {
            if (files != null) {
                int resId = currentIndex < files.length - 1 ? R.string.txt_next : R.string.txt_ok;
                DiaDD.showResDialogWithText(MainActivity.this, null, R.string.txt_file_detail,
                        resId, new Runnable() {
                            @Override
                            public void run() {
                                if (currentIndex < files.length) {
                                    showDialog();
                                }
                                else {
                                    MainActivity.this.onBackPressed();
                                }
                            }
                        }, -1, null, buildDetailText(files[currentIndex++]));
            }
        }
    }

    /**
     * Sets the progress bar to k out of n as a percentage. For example, k 50 and n 200 give 25.
     * Nothing happens if the bar is not in the current layout.
     */
    private void updateProgress(int k, int n) {
        ProgressBar progressBar = (ProgressBar) MainActivity.this.findViewById(R.id.main_progress);
        if (progressBar != null) {
            int vl = (k * 100) / n;
            progressBar.setProgress(vl);
        }
    }

    /**
     * The folders tab shows the path line, search bar and type filter bar and slides the drawer
     * down from -full to 0. Other tabs hide those bars and animate them out, but only when they
     * are visible, so moving between two non-folder tabs does not animate again. The activated
     * state then moves to newTab.
     */
    private void selectTab(View newTab, int id) {
        if (id == R.id.main_ac_folders) {
            currentPathView.setVisibility(View.VISIBLE);
            this.searchBar.setVisibility(View.VISIBLE);
            this.subTypeFilterBar.setVisibility(View.VISIBLE);
            this.drawerView.requestLayoutReset();
            int full = (int) this.getResources().getDimension(R.dimen.main_ac_subbar_visi_ht);
            fileSpace.startTransition(drawerView, -full, 0, View.VISIBLE);
            drawerView.setTitleView(R.id.main_current_path);
        }
        else {
            drawerView.setTitleView(0);
            if (searchBar.getVisibility() == View.VISIBLE) {

                currentPathView.setVisibility(View.INVISIBLE);
                this.searchBar.setVisibility(View.INVISIBLE);
                this.subTypeFilterBar.setVisibility(View.INVISIBLE);
                animateViewsOut(View.GONE, null, this.searchBar, this.subTypeFilterBar,
                        currentPathView);
            }
        }

        if (activeTabView != null) {
            activeTabView.setActivated(false);
        }

        activeTabView = newTab;
        if (activeTabView != null) {
            activeTabView.setActivated(true);
        }
    }

    /**
     * Opens the private files at once when they are already unlocked. Otherwise a password panel
     * asks first. The tab view and id wait in activity extras until the panel reports, and the
     * panel destroys itself when closed.
     */
    private void openPrivateFolder(final View viewCurrent, final int id) {
        if (privateUnlocked) {
            openPrivateBrowse(viewCurrent, id);
        }
        else {
            int panelWidth = (int) this.getResources().getDimension(R.dimen.main_panel_pswd);
            PasswordPanel panel = new PasswordPanel(this, panelWidth) {
                @Override
                public void onClosed() {
                    super.onClosed();
                    destroy();
                }
            };
            panel.setFrame(new PasswordPanel.Listener() {
                @Override
                public void onResult(int result) {
                    // Result 1 unlocks. removeExtra takes the stored view out, so a later result
                    // cannot open the private files a second time.
                    if (result == 1) {
                        privateUnlocked = true;
                    }
                    View vl = (View) MainActivity.this.removeExtra("login_v");
                    if (vl != null && result == 1) {
                        int fid = MainActivity.this.getExtraInt("login_id");
                        MainActivity.this.openPrivateBrowse(vl, fid);
                    }
                }
            });
            putExtra("login_v", viewCurrent);
            putExtra("login_id", Integer.valueOf(id));
            panel.show();
        }
    }

    /**
     * Turns on private mode and loads private files only when switching from another tab.
     * browseMode becomes 2 in any case, which hides copy and cut in the action bar.
     */
    private void openPrivateBrowse(View viewCurrent, int id) {
        fileSpace.setPrivateMD(true);
        if (activeTabView != viewCurrent) {
            if (browseMode == 0) {
                invalidateOptionsMenu();
            }
            selectTab(viewCurrent, id);

            fileSpace.loadPrivateFiles(true);
        }
        browseMode = 2;
        updateActionBarVisibility();
    }

    /**
     * Maps the picked label to a type and clears bit 0x20. Nothing happens when the type is
     * unchanged. The menu is rebuilt only when the old or new type equals the classifier's own
     * type, the case onCreateOptionsMenu tests to choose between its two folder menus.
     */
    private void applyTypeFilter(String type) {
        FileTypeClassifier typeClassifier = fileSpace.getTypeFilter();
        int newFilterType = typeClassifier.typeFromLabel(this, type);
        newFilterType &= ~0x20;
        if (newFilterType == filterType) {
            return;
        }

        boolean needInvalidate = newFilterType == typeClassifier.getFileType()
                || filterType == typeClassifier.getFileType();

        if (newFilterType == 32) {
            fileSpace.setAsSeachMD(true);
        }
        else {
            fileSpace.setAsSeachMD(false);
        }

        onFilterChanged(newFilterType == 1);
        fileSpace.setFilteredType(newFilterType);

        filterType = newFilterType;
        if (lastClickedView != null) {
            lastClickedView.setActivated(false);
        }

        if (needInvalidate) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Replaces the container's first child with the download list and gives it a new
     * DownloadBoxAdapter each time. swapContentView unregisters that adapter when the file view
     * comes back. With a transition, the list is added only after the old child has finished
     * disappearing.
     */
    private void showDownloadView() {
        LayoutTransition transition = createLayoutTransition();
        if (transition == null) {
            contentContainer.removeView(contentView);
            DownloadBoxAdapter adapter = new DownloadBoxAdapter(this);
            this.listView.setAdapter(adapter);
            contentContainer.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else {
            contentContainer.setLayoutTransition(transition);
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void endTransition(LayoutTransition transition, ViewGroup arg1, View arg2,
                        int type) {
                    TagLogger.logError(this, "ani end, type:" + type);
                    if (type == LayoutTransition.DISAPPEARING) {
                        DownloadBoxAdapter adapter = new DownloadBoxAdapter(MainActivity.this);
                        listView.setAdapter(adapter);
                        contentContainer.addView(listView);
                    }
                    else if (type == LayoutTransition.APPEARING) {
                        cardsView.setLayoutTransition(null);
                        transition.removeTransitionListener(this);
                    }
                }

                @Override
                public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2,
                        int type) {
                    TagLogger.logError(this, "ani start, type:" + type);
                }
            });
            contentContainer.removeView(contentContainer.getChildAt(0));
            TagLogger.logError(this, "rm view is called");
        }
    }
}
