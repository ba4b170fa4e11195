/*
 * Keeps the singleton list of offered apps and decides whether to start an update prompt for the
 * app whose id is in targetAppId. refresh() runs on TaskScheduler: it loads the list from a
 * private file (writing defaults when the file is missing), syncs it with the remote update info
 * at most once per day key, and otherwise re-checks the stored entry. Every upgrade decision
 * compares the installed versionCode with an entry's versionCode and latest version and writes the
 * outcome into PrefsHelper flags. The shared `updating` flag stops a second launch of the update
 * screen once one has started. Callers must call refresh() before setListener(), because a
 * listener is kept only while a load is running.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.carl.carllib.R;
import com.android.carl.carllib.loader.BasicTask;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.ResultCallback;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.DiaDD;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class OfferManager {

    /**
     * Name of the app-private internal file that holds the serialized offer list; it is read by
     * loadFromFile and written by saveOffers and syncOffers.
     */
    final String fileName = "m_apps_file";
    /**
     * Created by the first getInstance call, so its context and target id are fixed from then on.
     */
    static OfferManager instance;

    Context context;
    OfferAppInfo[] offers;
    boolean loading;
    /**
     * Becomes true once the update screen has been launched; tryUpgradeApp then returns true at
     * once, and the background checks skip the target app.
     */
    boolean updating;
    /**
     * Called with all-null arguments when a refresh task ends; setListener stores it only while
     * `loading` is true.
     */
    ResultCallback listener;

    OfferCallback callback;

    /**
     * -1 means no target; parseOffers and syncOffers handle an entry only when this is 0 or more.
     */
    public static int targetAppId = -1;

    public static int appsCount=0;

    public static int contentProviderKey;

    private OfferManager(Context context) {
        this.context = context;
    }

    private OfferManager(Context context, int appId) {
        this.context = context;
        // Sets the shared static target even though the instance is private.
        targetAppId = appId;
    }

    public static OfferManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfferManager(context);
        }

        return instance;
    }

    /**
     * The appId is applied only if this call creates the instance; if getInstance ran earlier,
     * targetAppId is left unchanged.
     */
    public static OfferManager getInstanceForApp(Context context, int appId){
        if (instance == null) {
            instance = new OfferManager(context,appId);
        }
        return instance;
    }

    /**
     * Synchronized because refresh() sets the flag on the caller's thread and clears it from
     * inside the scheduled task.
     */
    private synchronized void setLoading(boolean loading){
        this.loading = loading;
    }

    /**
     * Returns true when an update is already in progress or when the checks reach the launch step,
     * even if no download URL is present; it returns false when the installed build is current,
     * newer than the published one, or the pending version was skipped. Example: installed 10,
     * versionCode 12, latestVersionCode 0 gives an online version of 12, so 10 is neither above 12
     * nor at least 12, and the update screen is launched unless the skip pref equals 12.
     */
    private boolean tryUpgradeApp(OfferAppInfo offer) {
        boolean upgrade = false;
        if (updating) { // 正在更新

            upgrade = true;

        } else if (offer != null && offer.versionCode == 0 && !StringHandle.isEmpty(offer.extraInfo)) {
            PrefsHelper.putString2(CLApplication.getAppContext(), PrefKeys.spsStpSvsRsKey, offer.extraInfo);
            PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsAKey, true);
        } else {
            // Clears the A flag when the entry does not carry extra info under versionCode 0.
            PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsAKey, false);

            if (context != null) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);

                    int localVersion = offer.versionCode;
                    int onlineVersion = offer.latestVersionCode;

                    // A missing or zero latest version falls back to the entry's own versionCode.
                    if (onlineVersion <= 0) {
                        onlineVersion = localVersion;
                    }

                    // Example: installed 15, versionCode 12, latest 14 sets the B flag and stores
                    // webUrl, and no prompt is shown.
                    if (packageInfo.versionCode > onlineVersion) {
                        PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBKey, true);

                        String url = offer.webUrl;
                        PrefsHelper.putString2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBUrlKey, url);
                        return upgrade;
                    } else if (packageInfo.versionCode >= localVersion) {
                        PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBKey, false);
                        return upgrade;
                    } else {
                        PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBKey, false);
                        // A version the user chose to skip is stored under skipVersionCodeKey;
                        // matching it suppresses the prompt.
                        int skip = PrefsHelper.getIntDefault(context, PrefKeys.skipVersionCodeKey);

                        if (skip == localVersion) {

                            TagLogger.logDebug(this,"this version is skiped");
                            return upgrade;
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return upgrade;
                }

                // The download URL, display name, versionCode and update text go to DiaAC as
                // extras; NEW_TASK is needed because the context may not be an Activity.
                String downloadUrl = offer.downloadUrl;

                if (downloadUrl != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, DiaAC.class);
                    intent.putExtra("DOWN_URL", downloadUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("DOWN_AP_NAME",offer.name);
                    intent.putExtra("VERSION_CODE",offer.versionCode);

                    String token = offer.updateInfo;
                    if (token == null) {
                        token = "";
                    }

                    intent.putExtra("DOWN_TOKEN", token);
                    intent.putExtra("SHOW_TITLE",context.getString(R.string.txt_update));

                    context.startActivity(intent);

                    updating = true;
                    TagLogger.logStackTrace(this,"start Ac 1");
                }
            }

            // Reached without context too, so a null context still reports success.
            upgrade = true;
        }

        return upgrade;
    }

    /**
     * Rebuilds `offers` from the JSON array, then checks only the entry matching targetAppId;
     * `updating` ends up true only if that check launched the update screen.
     */
    private boolean parseOffers(JsonArray offersJson) {
        boolean result = false;
        int count = offersJson.getSize();

        offers = new OfferAppInfo[count];

        for (int i = 0; i < count; i++) {

            JsonObject offerJson = offersJson.getItem(i);

            offers[i] = new OfferAppInfo(offerJson);

            // need update
            if (targetAppId >= 0 && targetAppId == offers[i].appId) {

                // OR keeps the result true if any matching entry launched the prompt.
                boolean handleResult = handleOfferEntry(offerJson);
                result = result|handleResult;
            }
        }

        updating = result;

        return result;
    }

    /**
     * Reads a container object into a fresh array without touching the singleton's offers; it also
     * overwrites the static targetAppId, appsCount and contentProviderKey from the container's
     * fields, and returns an empty array when the apps list is empty.
     */
    public static OfferAppInfo[] parseOfferList(JsonObject
                                                        jsonArray){
        if (jsonArray == null){
            return null;
        }else {
            OfferAppInfo[] offerAppInfos;

            // Note that targetAppId is taken from the "offer_data_version" field.
            targetAppId = jsonArray.getInt("offer_data_version");
            appsCount = jsonArray.getInt("key_apps_count");
            contentProviderKey = jsonArray.getInt("content_provider_key");

            JsonArray offersJson = (JsonArray)jsonArray.getValue("KEY_JS_APPS_DATA");
            int count = offersJson.getSize();

            if (count > 0){
                offerAppInfos = new OfferAppInfo[count];
                for (int i = 0;i<count;i++ ){
                    JsonObject  elem = offersJson.getItem(i);
                    offerAppInfos[i] = new OfferAppInfo(elem);
                }
            }else {
                offerAppInfos = new OfferAppInfo[0];
            }
            return offerAppInfos;
        }
    }

    /**
     * Same decision as tryUpgradeApp, but applied to a raw JSON entry; returns true only when the
     * update screen was actually started.
     */
    private boolean handleOfferEntry(JsonObject offerJson) {

        boolean result = false;
        if (offerJson != null) {
            int versionCodeLocal = offerJson.getInt("KEY_VERSON_CODE");

            // A zero versionCode with non-empty extra info stores that info, sets the A flag and
            // stops; with empty extra info it falls through to the version checks.
            if (versionCodeLocal == 0) {
                String extraInfo = offerJson.getString("KEY_EXTRA_INFO");

                if (!StringHandle.isEmpty(extraInfo)) {
                    PrefsHelper.putString2(CLApplication.getAppContext(), PrefKeys.spsStpSvsRsKey, extraInfo);
                    PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsAKey, true);

                    return false;
                }
            }

            // The A flag is reset before the version comparison.
            PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsAKey, false);

            if (context != null) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);

                    int latestOnlineVersion = offerJson.getInt("KEY_VERSON_HIEST");

                    // Example: KEY_VERSON_HIEST 0 and KEY_VERSON_CODE 20 compare the installed
                    // build against 20.
                    if (latestOnlineVersion <= 0) {
                        latestOnlineVersion = versionCodeLocal;
                    }

                    if (packageInfo.versionCode > latestOnlineVersion) {
                        // installed build is newer than any published one
                        PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBKey, true);

                        String latestUrl = offerJson.getString("KEY_U_WEB");
                        PrefsHelper.putString2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBUrlKey, latestUrl);

                        return false;
                    }else if (packageInfo.versionCode >= versionCodeLocal) {
                        PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBKey, false);
                        return false;
                    } else {
                        PrefsHelper.putBoolean2(CLApplication.getAppContext(), PrefKeys.spsStpSvsBKey, false);
                        // Same skip rule as in tryUpgradeApp.
                        int skip = PrefsHelper.getIntDefault(context, PrefKeys.skipVersionCodeKey);

                        if (skip == versionCodeLocal) {
                            return false;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                String downUrl = offerJson.getString("KEY_U_DN");

                if (downUrl != null) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, DiaAC.class);
                    intent.putExtra("DOWN_URL", downUrl);
                    intent.putExtra("VERSION_CODE",versionCodeLocal);
                    String name = offerJson.getString("KEY_NAME");
                    intent.putExtra("DOWN_AP_NAME",name);

                    String token = offerJson.getString("KEY_UPDATE_INFO");
                    if (token == null) {
                        token = "";
                    }

                    // Turns literal backslash-n sequences in the update text into real line breaks
                    // for display.
                    token = token.replace("\\n","\n");
                    intent.putExtra("DOWN_TOKEN", token);

                    intent.putExtra("SHOW_TITLE",context.getString(R.string.txt_update));

                    context.startActivity(intent);
                    // Marks the update as started so later checks do not reopen the screen.
                    updating = true;
                    result = true;
                    TagLogger.logStackTrace(this,"start AC 2");
                }
            }
        }

        return result;
    }

    /**
     * Blocking network read, so it must run off the UI thread; syncOffers treats null or empty
     * text as offline.
     */
    private String fetchUpdateInfo() {
        NetUtils utils = new NetUtils();
        String result = utils.fetchText("https://offers.example/update_info.txt");

        return result;
    }

    /**
     * Returns true only when newer server data was merged and written to the file; refresh() uses
     * that to record the day key.
     */
    private boolean syncOffers() {
        boolean result = false;

        // onStart and onFinish bracket only the network fetch, not the parsing.
        if (callback != null) {
            callback.onStart();
        }

        String json = fetchUpdateInfo();

        if (callback != null) {
            callback.onFinish();
        }

        if (json == null || json.equals("")) {

            // offline
            return false;
        }

        JsonBlockParser parser = new JsonBlockParser();
        JsonArray base = parser.parse(json);

        // Only the first element of the parsed array is used as the container.
        if (base != null && base.getSize() != 0) {

            JsonObject container = base.getItem(0);

            if (container != null) {

                // Server data is applied only when its offer_data_version is higher than the
                // version stored from the last successful write.
                int currentVersion = PrefsHelper.getIntPref(context, R.string.sps_offers_data_version);
                int requireVersion = container.getInt("offer_data_version");

                if (currentVersion < requireVersion ) {

                    if (context != null) {
                        JsonArray offersJson = (JsonArray)container.getValue("KEY_JS_APPS_DATA");
                        int count = offersJson.getSize();

                        JsonObject eleObj = null;

                        for (int i = 0; i < count; i++) {

                            JsonObject offerJson = offersJson.getItem(i);

                            int appId = offerJson.getInt("KEY_ID");

                            // Each server entry replaces the fields of the local entry with the
                            // same appId through merge, or is appended. Example: with 3 local
                            // offers and an unknown appId, a new array of length 4 is built with
                            // the new entry at index 3.
                            OfferAppInfo offer = new OfferAppInfo(offerJson);

                            // only update target ap
                            if (targetAppId >= 0 && targetAppId == appId) {
                                eleObj = offerJson;
                            }

                            // When nothing is loaded yet, no entries are merged.
                            if (offers != null) {

                                boolean merged  = false;
                                for (OfferAppInfo offer1 : offers) {

                                    if (offer1.appId == appId) {
                                        offer1.merge(offer);
                                        merged = true;
                                        break;
                                    }
                                }

                                if (!merged) {
                                    OfferAppInfo[] newOffers = new OfferAppInfo[offers.length+1];
                                    int j;
                                    for (j=0;j< offers.length;j++){
                                        newOffers[j] = offers[j];
                                    }
                                    newOffers[j] = offer;
                                    offers = newOffers;
                                }
                            }
                        }

                        // The file is rewritten with the merged list and the new data version, and
                        // the stored version is raised only after the write succeeds, so a failed
                        // write leads to another sync attempt.
                        try {
                            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                            try {
                                OfferHelper offerHelper = new OfferHelper();

                                String newJson = offerHelper.toJsonWithVersion(context, offers,
                                        requireVersion);

                                out.write(newJson.getBytes());
                                PrefsHelper.putIntRes(context,R.string.sps_offers_data_version,requireVersion);

                                result = true;
                            } catch ( IOException e) {
                                e.printStackTrace();
                            }
                        } catch ( FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The target entry is checked after saving, so a launched prompt does not
                        // block persisting the data.
                        if (eleObj != null) {
                            handleOfferEntry(eleObj);
                        }
                    }

                    //  don't need update
                } else if (offers != null && !updating) {

                    // Data is already current, so the stored target entry is re-checked instead;
                    // onFail is sent when no update was started.
                    for (OfferAppInfo app : offers) {
                        if (app.appId == targetAppId) {

                            boolean success = tryUpgradeApp(app);

                            if (!success ) {
                                if (callback != null) {
                                    callback.onFail();
                                }
                            }
                            break;
                        }
                    }
                }
                TagLogger.logError(this,""+json);
            }
        }

        return result;
    }

    /**
     * Replaces the in-memory list with OfferHelper's default apps and writes them to the file;
     * used when no file exists yet.
     */
    private void saveOffers() {
        if (context != null) {
            OfferHelper offerHelper = new OfferHelper();
            offers = offerHelper.getDefaultApps(context);
            String json = offerHelper.toJson(context, offers);

            try {
                FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                try {
                    out.write(json.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search returning the first entry with this appId, or null if the list is not loaded
     * or has no match.
     */
    public OfferAppInfo findOffer(int appId) {
        if (offers != null) {

            for (OfferAppInfo app : offers) {
                if (app.appId == appId) {
                    return app;
                }
            }
        }

        return null;
    }

    /**
     * Sets `loading` synchronously, then schedules one of two tasks; both clear `loading` and
     * notify the listener at the end.
     */
    public void refresh() {
        if (context != null) {
            setLoading(true);
            Calendar calendar = Calendar.getInstance();
            String dateString = PrefsHelper.getStringRes(context,R.string.sps_last_update_check_date);

            // Builds a day key by joining the year, the zero-based month and the day of month plus
            // one, followed by a fixed suffix; a sync runs only when it differs from the key saved
            // after the last successful sync.
            String day = "" + calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH)+(calendar.get(Calendar.DATE)+1)+"ya";

            if (!day.equals(dateString)) {// Updates once a day
                final String todayKey = day;
                TaskScheduler.getInstance().execute(new BasicTask() {
                    @Override
                    public void onRun() {
                        // loadFromFile returns true only if the stored target entry launched the
                        // update screen, and in that case the network sync is skipped.
                        boolean goUp = true;
                        if (offers == null) {
                            // an upgrade started from the stored data skips the sync
                            goUp = !loadFromFile(context);
                        }

                        if (goUp) {
                            boolean syncSuccess = syncOffers();
                            if (syncSuccess) {

                                // Saving the key only on success means a failed or offline sync is
                                // retried on the next refresh that day.
                                PrefsHelper.putStringRes(context,R.string.sps_last_update_check_date,todayKey);
                            }
                        }

                        setLoading(false);

                        if (listener != null) {
                            listener.onResult(null, null, null);
                        }
                    }
                });
            } else {

                // Same-day path: no network; it loads the file if needed and re-checks the target
                // entry.
                TaskScheduler.getInstance().execute(new Task() {
                    @Override
                    public void onRun() {
                        if (offers == null) {
                            loadFromFile(context);
                        }

                        if (!updating && offers != null) {

                            for (OfferAppInfo app : offers) {
                                if (app.appId == targetAppId) {

                                    boolean success = tryUpgradeApp(app);

                                    if (!success ) {
                                        if (callback != null) {
                                            callback.onFail();
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        setLoading(false);

                        if (listener != null) {
                            listener.onResult(null, null, null);
                        }
                    }

                    // Returns false for this task; how TaskScheduler uses the flag is not shown.
                    @Override
                    public boolean isFront() {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Only stores the listener while a refresh is running, otherwise clears it, so it must be
     * called right after refresh().
     */
    public void setListener(ResultCallback listener) {
        if (loading) {
            this.listener = listener;
        } else {
            this.listener = null;
        }
    }


    /**
     * Returns parseOffers' result, which is true only if the target entry launched the update
     * screen; when the file is missing, defaults are written and false is returned, so a sync
     * follows.
     */
    public boolean loadFromFile(Context context) {
        // read the user updated file
        try {
            FileInputStream in = context.openFileInput(fileName);
            JsonBlockParser parser = new JsonBlockParser();
            JsonArray base =  parser.parse(in);

            if (base != null){
                JsonArray offersJson  = (JsonArray)base.getValue("KEY_JS_APPS_DATA");
                return parseOffers(offersJson);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            saveOffers();
        }

        return false;
    }

    public OfferAppInfo[] getOffers() {
        return offers;
    }

    /**
     * Clears the skipped version, the day key and the stored data version, so the refresh started
     * here syncs and applies server data again.
     */
    public void resetChecks() {
        PrefsHelper.remove2(context, PrefKeys.skipVersionCodeKey);
        PrefsHelper.removeRes(context, R.string.sps_last_update_check_date);
        PrefsHelper.removeRes(context, R.string.sps_offers_data_version);
        refresh();
    }

    /**
     * User-triggered check: it clears `updating` and the skipped version so a previously dismissed
     * or skipped update can be offered again, and shows a toast through uiContext when nothing was
     * started.
     */
    public void checkUpdate(Context uiContext) {

        updating = false;

        if (offers != null) {
            for (OfferAppInfo app : offers) {

                if (app.appId == targetAppId) {

                    boolean success;

                    PrefsHelper.remove2(context, PrefKeys.skipVersionCodeKey);

                    success = tryUpgradeApp(app);

                    if (!success){
                        DiaDD.showToastResource(uiContext,R.string.txt_upgrade_latest_fail);
                    }

                    break;
                }
            }
            TagLogger.logError(this,"er: not found current app ind app array");
        } else {
            // No list loaded yet, so no comparison is possible.
            DiaDD.showToastResource(uiContext,R.string.txt_upgrade_fail);
        }
    }

    /**
     * onStart and onFinish wrap the network fetch in syncOffers; onFail reports that a background
     * re-check did not start an update.
     */
    public interface OfferCallback {
        void onStart();
        void onFinish();
        void onFail();
    }

}
