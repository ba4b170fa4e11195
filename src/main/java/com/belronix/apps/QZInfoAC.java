/*
 * Shows a topic's name, description and icon, lets a logged-in user edit them, and shows a QR code
 * for joining. setupViews fills the fields from the "topic_info" extra and prepares editedTopic,
 * the copy sent on save. The edit button toggles editing: the first press enables the fields and
 * icon picking, and the second calls saveTopic, which submits the copy through a PlaylistProcedure
 * on a ListenerTask. Picking an icon goes from the picker to the system crop or the library
 * EditActivity; the resulting file in cropOutputPath is shown, then saved as the icon.
 */
package com.belronix.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.cropepics.EditActivity;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.FileChooser;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.ListenerTask;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.zxing.QrCodeEncoder;
import com.belronix.apps.data.Topic;
import com.belronix.apps.player.BitmapLoader;
import com.belronix.apps.player.PlaylistProcedure;

import java.io.File;

public class QZInfoAC extends BaseAC {

    EditText nameInput;
    EditText descInput;
    TextView editButton;
    ImageView iconView;
    Topic topicInfo;
    Topic editedTopic;
    boolean editing;
    FileChooser imagePicker;
    /**
     * Path of the cropped or edited icon file. It is set before the crop or edit screen starts and
     * cleared when no file was produced.
     */
    String cropOutputPath;
    /**
     * The originally picked image, kept so a failed system crop can fall back to EditActivity.
     */
    String pickedImagePath;

    final int REQUEST_PICK_ICON = 2;
    final int REQUEST_EDIT_ICON = 3;
    final int REQUEST_CROP_ICON = 4;

    /**
     * The load starts after 300 ms. The placeholder rectangle is hidden right after the load is
     * requested, not after it finishes.
     */
    private void loadIconDelayed(final String path, final ImageLoader.LoadCallback imgCallback) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().display(iconView, path, imgCallback);
                findViewById(AppResources.id.qz_info_img_display_rect).setVisibility(View.GONE);
            }
        }, 300);
    }

    private String getDescription() {
        Editable descText = descInput.getText();
        String desc = null;
        if (descText != null) {
            desc = descText.toString();
            if (desc == null) {
                desc = "";
            }
        }
        return desc;
    }

    private String getName2() {
        Editable nameText = nameInput.getText();
        String name = null;
        if (nameText != null) {
            name = nameText.toString();
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    /**
     * incrementLoading is paired with decrementLoading in both listener callbacks, so the loading
     * state ends on success and on failure.
     */
    private void saveTopic() {
        incrementLoading();
        String name = getName2();
        if (!name.equals(topicInfo.name)) {
            editedTopic.name = name;
        }

        String description = getDescription();
        if (!description.equals(topicInfo.description)) {
            editedTopic.description = description;
        }

        // The icon is sent only if the crop or edit step left a file on disk.
        if (cropOutputPath != null && new File(cropOutputPath).exists()) {
            editedTopic.icon = cropOutputPath;
        }

        editedTopic.description = description;
        editedTopic.name = name;

        PlaylistProcedure playlistProcedure =
                new PlaylistProcedure(this, editedTopic, getHandler(), new PlaylistProcedure.Listener() {
                    @Override
                    public void onSuccess() {
                        decrementLoading();
                        postAlert("编辑成功");
                        // On success the screen closes after posting the alert.
                        finish();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        showMessage(errMsg);
                        decrementLoading();
                    }
                });

        // The procedure is both the task's data and its listener; its steps run in the order
        // begin, sendPlaybackInfo, finish2.
        new ListenerTask() {
            @Override
            public void run() {
                PlaylistProcedure procedure = (PlaylistProcedure)getData();
                procedure.begin();
                procedure.sendPlaybackInfo();
                procedure.finish2();
            }
        }.setData(playlistProcedure).listen(playlistProcedure).submit();
    }

    private void updateEditMode() {
        // Focusability follows editing, so the text fields take input only in edit mode, and the
        // icon takes clicks only then.
        nameInput.setFocusable(editing);
        nameInput.setFocusableInTouchMode(editing);

        descInput.setFocusable(editing);
        descInput.setFocusableInTouchMode(editing);

        if (editing) {
            iconView.setOnClickListener(this);
        } else {
            // Leaving edit mode resets the button to its edit label; the submit label is set in
            // onClick on entering.
            editButton.setText(getString(AppResources.string.txt_edit));
            iconView.setOnClickListener(null);
        }

        // Users who are not logged in never see the edit button, so they cannot enter edit mode.
        if (!UserInfo.getCurrentUser(this).isLoggedIn()) {
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        PackageAuthorizer.init(this);
        setContentView(AppResources.layout.qz_info_ac_main);
        ImageLoader.init(this);
        topicInfo = (Topic)getIntent().getSerializableExtra("topic_info");
        // A missing extra gives a new Topic with a fixed default name and no description or icon.
        if (topicInfo == null) {
            topicInfo = new Topic();
            topicInfo.name = "月神圈";
        }

        // The copy starts with name, description and icon cleared. Its icon therefore stays null
        // unless saveTopic finds a cropped file.
        editedTopic = new Topic(topicInfo);
        editedTopic.description = null;
        editedTopic.name = null;
        editedTopic.icon = null;

        imagePicker = new FileChooser(this);

        editButton = this.findViewById(AppResources.id.qz_info_edit);
        editButton.setOnClickListener(this);
        nameInput = this.findViewById(AppResources.id.qz_info_circle_name);
        nameInput.setText(topicInfo.name);

        iconView = this.findViewById(AppResources.id.qz_info_icon);

        descInput = this.findViewById(AppResources.id.qz_info_desc);
        if (topicInfo.description != null) {
            descInput.setText(topicInfo.description);
        }
        this.findViewById(AppResources.id.qz_info_show_qrcode).setOnClickListener(this);

        if (topicInfo.icon != null) {
            // The stored icon is turned into a loadable address with the topic's providerKey; if
            // loading fails, the default header image is shown.
            loadIconDelayed(StringHandle.withSchemeAndPort(topicInfo.icon, 1, topicInfo.providerKey), new ImageLoader.LoadCallback() {
                @Override
                public void onLoadFailed(ImageView view) {
                    view.setImageResource(AppResources.mipmap.user_header_dft);
                }
            });
        }
        updateEditMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_ICON) {
            if (resultCode == Activity.RESULT_OK) {
                String photoPath = imagePicker.getFilePath(resultCode, data);
                pickedImagePath = photoPath;
                // The output file gets a random 10-letter name in the external cache, keeping the
                // picked file's extension.
                String outputPath = FileUtil
                        .getExternalCachePath(this, FileUtil.randomLetters(10) + FileUtil.getFileExtension(photoPath));
                // Asks the system cropper for a square 340 by 340 image written to the output URI.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                Uri uri = FileUtil.getFileUri(new File(outputPath), cropIntent);
                cropIntent.setDataAndType(uri, "image/*");
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                int cropSize = 340;
                cropIntent.putExtra("outputX", cropSize);
                cropIntent.putExtra("outputY", cropSize);
                cropOutputPath = outputPath;
                cropIntent.putExtra("output", uri);
                try {
                    startActivityForResult(cropIntent, REQUEST_CROP_ICON);
                } catch (Exception e) {
                    Intent intent = new Intent(this, EditActivity.class);
                    intent.putExtra("EDIT_PICTURE_PATH_KEY", photoPath);
                    float factor = 1f;
                    intent.putExtra("EDIT_PICTURE_PAPER_TYPE_KEY", factor);
                    intent.putExtra("EDIT_PICTURE_OUTPUT_PATH_KEY", outputPath);
                    cropOutputPath = outputPath;
                    startActivityForResult(intent, REQUEST_EDIT_ICON);
                }
            } else {
                DiaDD.showToastResource(this, AppResources.string.txt_sele_avator_fail);
            }
        } else if (requestCode == REQUEST_EDIT_ICON || requestCode == REQUEST_CROP_ICON) {
            // An EditActivity result is accepted whatever its result code, while a system crop
            // counts only on RESULT_OK. The file check then decides: a missing file clears
            // cropOutputPath, so saveTopic skips the icon.
            if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_EDIT_ICON) {
                if (cropOutputPath == null || !new File(cropOutputPath).exists()) {
                    cropOutputPath = null;
                } else {
                    String absPath = StringHandle.withScheme(cropOutputPath, 0);
                    loadIconDelayed(absPath, new ImageLoader.LoadCallback() {
                        @Override
                        public void onLoadFailed(ImageView view) {
                            showMessage(AppResources.string.txt_choose_pic_fail);
                        }
                    });
                }
            } else if (requestCode == REQUEST_CROP_ICON) {
                // A cancelled or failed system crop falls back to EditActivity on the originally
                // picked image, with a fresh output path.
                String photoPath = pickedImagePath;
                String outputPath = FileUtil
                        .getExternalCachePath(this, FileUtil.randomLetters(10) + FileUtil.getFileExtension(photoPath));
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("EDIT_PICTURE_PATH_KEY", photoPath);
                float factor = 1f;
                intent.putExtra("EDIT_PICTURE_PAPER_TYPE_KEY", factor);
                intent.putExtra("EDIT_PICTURE_OUTPUT_PATH_KEY", outputPath);
                cropOutputPath = outputPath;
                startActivityForResult(intent, REQUEST_EDIT_ICON);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode without saving; only a back press outside edit mode closes
        // the screen.
        if (editing) {
            editing = false;
            updateEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        new ClickDebouncer(getHandler(), view);
        int id = view.getId();
        if (id == AppResources.id.qz_info_show_qrcode) {
            // The bitmap source builds the QR code on request. It encodes only the topic's tid,
            // name and icon as a query string after the addGroup scheme, as a 180 dp square.
            BitmapLoader.getInstance().showBitmapFrom(view.findViewById(AppResources.id.qz_info_show_thumb), new BitmapLoader.BitmapSource() {
                @Override
                public Bitmap provide() {
                    QrCodeEncoder qrcodeWriter = new QrCodeEncoder();
                    int width = dpToPx(180);
                    Topic topic = new Topic();
                    topic.tid = topicInfo.tid;
                    topic.name = topicInfo.name;
                    topic.icon = topicInfo.icon;
                    return qrcodeWriter.encodeAsBitmap("addGroup://" + topic.toQueryString(), width, width);
                }
            });
        } else if (id == AppResources.id.qz_info_icon) {
            imagePicker.openFilePicker(this, REQUEST_PICK_ICON);
        } else if (id == AppResources.id.qz_info_circle_name) {
            view.requestFocus();
        } else if (id == AppResources.id.qz_info_desc) {
            view.requestFocus();
        } else if (id == AppResources.id.qz_info_edit) {
            // In edit mode this press submits; otherwise it enters edit mode and shows the
            // tap-to-edit hint.
            if (editing) {
                saveTopic();
            } else {
                editing = true;
                editButton.setText(getString(AppResources.string.txt_submit));
                updateEditMode();
                showMessage(AppResources.string.txt_click_and_edit);
            }
        }
    }
}
