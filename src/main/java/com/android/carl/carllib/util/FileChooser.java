/*
 * Starts a file-selection activity for a caller and turns its result into file paths. The
 * constructor records once whether the package "com.android.carl.Media" is installed. While that
 * flag holds, the open methods send the custom "com.android.carl.Media.File_Select" action with
 * selection-mode and type extras; otherwise they send ACTION_GET_CONTENT. Both routes go through a
 * titled chooser and startActivityForResult with the caller's request code. When the custom action
 * has no handler, a dialog lets the user clear the flag and retry with the system picker, or
 * download an APK instead; in onActivityResult the caller passes the data to getSelectedFiles,
 * which reads the custom app's file array or resolves the returned Uri through getFilePath.
 */
package com.android.carl.carllib.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.carl.carllib.R;
import com.android.carl.carllib.offerbar.ApkDownloadHelper;
import com.android.carl.carllib.offerbar.MyOfferStore;
import com.android.carl.carllib.view.DiaDD;

public class FileChooser {

    /**
     * Used for package lookup, for the install dialog and for resolving result Uris; the open
     * methods launch with their own Activity argument instead.
     */
    Activity activity;

    /**
     * The positive button starts an asynchronous download of MyOfferStore.clpvUrl named
     * "Carl_Media"; the button callback is attached to DiaDD.getInstance() right after the dialog
     * is shown.
     */
    private void showIntroduceDialog(int detailMsg) {
        DiaDD.showResDialogWithRunnable(activity, null, R.string.txt_alert, R.string.txt_web_introduce_lib,
                null, R.string.txt_free, null, detailMsg);
        DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
            @Override
            public boolean onButtonClick(int dialogStyle) {
                // Any other button, not only the negative one, opens MyOfferStore.appPageUrl
                // instead.
                if (dialogStyle == DialogInterface.BUTTON_POSITIVE)
                    ApkDownloadHelper.downloadApkAsync(
                            activity, MyOfferStore.clpvUrl, "Carl_Media");
                else {
                    ApkDownloadHelper.openUrl(
                            activity, MyOfferStore.appPageUrl);
                }
                return true;
            }
        });
    }

    // 1: pictures, 4: audio
    private String mimeTypeFor(int carlMediaType) {
        if (carlMediaType == 1)
            return "image/*";
        if (carlMediaType == 4)
            return "audio/*";
        return "*";
    }

    /**
     * Set by the constructor and cleared only by the retry button of the launch-failure dialogs;
     * once false, every later open call on this instance uses ACTION_GET_CONTENT and
     * getSelectedFiles stops reading the custom file array.
     */
    boolean mediaAvailable = false;

    public FileChooser(Activity activity) {
        this.activity = activity;
        // Checked once here, so an app installed or removed after construction is not noticed by
        // this instance.
        mediaAvailable = isPackageInstalled("com.android.carl.Media");
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is caught and
     * reported as false, as is a null name.
     */
    private boolean isPackageInstalled(String packagename) {
        if ( null == packagename)
            return false;
        PackageInfo info;

        try {
            PackageManager pm =  activity.getPackageManager();
            info = pm.getPackageInfo(packagename, 0);
            if (info == null)
                return false;
            else
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void startPicker(final Activity activity, final int requestCode,
                             boolean selectMultiFiles) {
        if (mediaAvailable) {
            Intent intent = new Intent();
            intent.setAction("com.android.carl.Media.File_Select");
            intent.addCategory("android.intent.category.DEFAULT");
            // The multi-select flag reaches only the custom app; the ACTION_GET_CONTENT intent
            // below does not carry it.
            intent.putExtra("KEY_SELE_MODE",
                    selectMultiFiles);
            intent.putExtra("KEY_TYPE",
                    1);

            try {
                // Wrapping in a chooser shows a titled picker; ActivityNotFoundException still
                // arrives when no activity handles the action.
                activity.startActivityForResult(
                        Intent.createChooser(intent,
                                activity.getString(R.string.txt_choose_file_lib)),
                        requestCode);
            } catch (android.content.ActivityNotFoundException ex) {
                // Potentially direct the user to the Market with a Dialog
                DiaDD.showResDialogWithRunnable(activity, null,
                        R.string.txt_alert,
                        R.string.txt_free, null,
                        R.string.txt_go_select_lib,
                        null,
                        R.string.warn_carl_media_version_low_lib);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int dialogStyle) {
                        if (dialogStyle == DialogInterface.BUTTON_POSITIVE) {
                            // The flag is cleared before retrying so openFilePicker takes the
                            // ACTION_GET_CONTENT path instead of failing on the custom action
                            // again.
                            mediaAvailable = false;
                            openFilePicker(activity, requestCode);
                        } else
                            ApkDownloadHelper.downloadApkAsync(activity,
                                    MyOfferStore.clpvUrl, "Carl_Media");
                        return true;
                    }

                });
            }

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                activity.startActivityForResult(
                        Intent.createChooser(intent,
                                activity.getString(R.string.txt_choose_file_lib)),
                        requestCode);
            } catch (android.content.ActivityNotFoundException ex) {
                showIntroduceDialog(R.string.warn_install_file_selector_lib);
            }
        }

    }

    private void startPickerOfType(final Activity activity, final int requestCode,
                                   boolean selectMultiFiles, int type) {
        // Same flow as startPicker, but the caller's type goes into KEY_TYPE and, on the system
        // path, through mimeTypeFor.
        if (mediaAvailable) {
            Intent intent = new Intent();
            intent.setAction("com.android.carl.Media.File_Select");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("KEY_SELE_MODE",
                    selectMultiFiles);
            intent.putExtra("KEY_TYPE",
                    type);

            try {
                activity.startActivityForResult(
                        Intent.createChooser(intent,
                                activity.getString(R.string.txt_choose_file_lib)),
                        requestCode);
            } catch (android.content.ActivityNotFoundException ex) {
                // Potentially direct the user to the Market with a Dialog
                DiaDD.showResDialogWithRunnable(activity, null,
                        R.string.txt_alert,
                        R.string.txt_free, null,
                        R.string.txt_go_select_lib,
                        null,
                        R.string.warn_carl_media_version_low_lib);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int dialogStyle) {
                        if (dialogStyle == DialogInterface.BUTTON_POSITIVE) {
                            mediaAvailable = false;
                            openFilePicker(activity, requestCode);
                        } else
                            ApkDownloadHelper.downloadApkAsync(activity,
                                    MyOfferStore.clpvUrl, "Carl_Media");
                        return true;
                    }

                });
            }

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            String strType = mimeTypeFor(type);
            // mimeTypeFor never returns null, so this check always passes and a type is always
            // set.
            if (null != strType)
                intent.setType(strType);
            try {
                activity.startActivityForResult(
                        Intent.createChooser(intent,
                                activity.getString(R.string.txt_choose_file_lib)),
                        requestCode);
            } catch (android.content.ActivityNotFoundException ex) {

                showIntroduceDialog(R.string.warn_install_file_selector_lib);
            }
        }

    }

    /**
     * Returns the file path of the Uri carried by the result intent of the chooser,
     * or null if there is no result intent.
     *
     * @param resultCode    the resultcode of onActivityResult
     * @param result        the data of onActivityResult
     */
    public String getFilePath(int resultCode, Intent result) {
        // A cancelled pick can deliver null data, giving null; resultCode is not checked here, so
        // a non-null intent is resolved whatever its code.
        if (result == null)
            return null;
        // Resolves the intent's data Uri with CLUriParse, using the stored activity rather than
        // the one that launched the picker.
        return new CLUriParse().getPath(activity, result.getData());

    }

    /*** @param requestCode     See android.app.Activity#onActivityResult */
    public void openFilePicker(final Activity activity, final int requestCode) {
        // Single selection; read the outcome in onActivityResult with getSelectedFiles or
        // getFilePath.
        startPicker(activity, requestCode, false);
    }

    /*** @param requestCode     See android.app.Activity#onActivityResult */
    public void openTypedFilePicker(final Activity activity, final int requestCode, final int type) {
        // Single selection of the given type code, mapped by mimeTypeFor when the system picker is
        // used.
        startPickerOfType(activity, requestCode, false, type);
    }

    public void openMultiFilePicker(Activity activity, int requestCode) {
        // Multiple selection works only through the custom app; after a system pick
        // getSelectedFiles reads only the single data Uri and returns a one-element array.
        startPicker(activity, requestCode, true);
    }

    public void openMediaPicker(final Activity activity, final int requestCode,
                                int carlMediaType) {
        // Like openTypedFilePicker with single selection; the two differ only on the system path
        // below.
        if (mediaAvailable) {
            Intent intent = new Intent();
            intent.setAction("com.android.carl.Media.File_Select");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("KEY_SELE_MODE", false);
            intent.putExtra("KEY_TYPE",
                    carlMediaType);

            try {
                activity.startActivityForResult(
                        Intent.createChooser(intent,
                                activity.getString(R.string.txt_choose_file_lib)),
                        requestCode);
            } catch (android.content.ActivityNotFoundException ex) {
                // Potentially direct the user to the Market with a Dialog
                DiaDD.showResDialogWithRunnable(activity, null,
                        R.string.txt_alert,
                        R.string.txt_free, null,
                        R.string.txt_go_select_lib,
                        null,
                        R.string.warn_carl_media_version_low_lib);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int dialogStyle) {
                        if (dialogStyle == DialogInterface.BUTTON_POSITIVE) {
                            mediaAvailable = false;
                            // As in startPicker, the retry opens the image picker, not the
                            // requested carlMediaType.
                            openFilePicker(activity, requestCode);
                        } else
                            ApkDownloadHelper.downloadApkAsync(activity,
                                    MyOfferStore.clpvUrl, "Carl_Media");
                        return true;
                    }

                });
            }

        } else {
            // Any MIME type is accepted on this path, so the system chooser is not limited by
            // carlMediaType.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");

            try {
                activity.startActivityForResult(
                        Intent.createChooser(intent,
                                activity.getString(R.string.txt_choose_file_lib)),
                        requestCode);
            } catch (android.content.ActivityNotFoundException ex) {
                showIntroduceDialog(R.string.warn_install_file_selector_lib);
            }
        }

    }

    public String[] getSelectedFiles(int resultCode, Intent result) {
        // The custom app returns the chosen paths in the KEY_SELE_FILES string array, which is
        // returned as-is when present.
        if (mediaAvailable && resultCode == Activity.RESULT_OK) {
            String[] strFiles = result
                    .getStringArrayExtra("KEY_SELE_FILES");
            if (strFiles != null)
                return strFiles;
        }
        // Otherwise, or when that array is missing, the single data Uri is resolved; a system pick
        // of one image gives a one-element array, and null data gives null.
        String path = getFilePath(resultCode, result);
        if (path == null)
            return null;
        String[] strResult = {path};
        return strResult;
    }

}
