package com.belronix.apps;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoACTest {

    @Test
    public void refusesAnEmptyPasswordWithItsOwnMessage() {
        UserInfoAC activity = Robolectric.buildActivity(UserInfoAC.class).setup().get();
        ((EditText) activity.findViewById(AppResources.id.user_ac_name)).setText("rosa");

        activity.findViewById(AppResources.id.user_ac_login).performClick();

        assertEquals(activity.getString(AppResources.string.txt_pswd_cant_be_null), ShadowToast.getTextOfLatestToast());
    }

    /** The change-password dialog filled in and confirmed; returns what it said. */
    private static String change(UserInfoAC activity, String former, String fresh) {
        activity.findViewById(AppResources.id.user_ac_edit_submit).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        com.android.carl.carllib.view.DiaDD dialog = com.android.carl.carllib.view.DiaDD.getInstance();
        ((EditText) dialog.findViewById(AppResources.id.setting_pswd_former)).setText(former);
        ((EditText) dialog.findViewById(AppResources.id.setting_pswd_new)).setText(fresh);
        dialog.findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        dialog.dismiss();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aRegisteredUserChangesThePasswordOnlyWithTheOldOneAndTheNewOneTwice() throws Exception {
        com.android.carl.carllib.offerbar.UserInfo me = com.android.carl.carllib.offerbar.UserInfo
                .getCurrentUser(org.robolectric.RuntimeEnvironment.getApplication());
        me.password = "walks12";
        com.android.carl.carllib.offerbar.UserInfo.saveUser(org.robolectric.RuntimeEnvironment.getApplication(), me);
        UserInfoAC activity = Robolectric.buildActivity(UserInfoAC.class,
                new android.content.Intent().putExtra("isRegistered", true)).setup().get();
        ((EditText) activity.findViewById(AppResources.id.user_ac_pswd)).setText("hills34");

        assertEquals(activity.getString(AppResources.string.warn_invalid_uname_pswd), change(activity, "", "hills34"));
        assertEquals(activity.getString(AppResources.string.warn_pswd_fail), change(activity, "walks99", "hills34"));
        assertEquals(activity.getString(AppResources.string.warn_new_pswd_not_match), change(activity, "walks12", "hills35"));
        // right: sent to the CL Center, which is not there
        change(activity, "walks12", "hills34");
        com.android.carl.Media.ui.MainScreen.waitUntil(() -> "failed in connecting with cl center".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("failed in connecting with cl center", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersPageWithNoServerSaysTheUserIsUnknownAndTheOwnPageOpens() throws Exception {
        UserDetailAC other = Robolectric.buildActivity(UserDetailAC.class,
                new android.content.Intent().putExtra("uid", 9L).putExtra("user_name", "Ann")).setup().get();
        String unknown = other.getString(AppResources.string.txt_er_user_id_none);
        com.android.carl.Media.ui.MainScreen.waitUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unknown, ShadowToast.getTextOfLatestToast());

        MyUserInfo mine = Robolectric.buildActivity(MyUserInfo.class).setup().get();
        assertEquals(android.view.View.VISIBLE, mine.findViewById(AppResources.id.my_userinfo_edit_user).getVisibility());
    }

    @Test
    public void anAvatarIsPickedAndCroppedInTheAppsEditorWhenNoSystemCropIsThere() throws Exception {
        UserInfoAC activity = Robolectric.buildActivity(UserInfoAC.class).setup().get();
        activity.findViewById(AppResources.id.user_ac_header).performClick();
        android.content.Intent picker = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.carl.Media.File_Select",
                ((android.content.Intent) picker.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getAction());

        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        java.io.File face = new java.io.File(activity.getCacheDir(), "face.jpg");
        face.createNewFile();
        activity.onActivityResult(activity.requestPick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(face)));
        android.content.Intent editor = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.android.carl.carllib.cropepics.EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(face.getPath(), editor.getStringExtra("EDIT_PICTURE_PATH_KEY"));
        assertEquals(activity.cropPath, editor.getStringExtra("EDIT_PICTURE_OUTPUT_PATH_KEY"));
    }
}
