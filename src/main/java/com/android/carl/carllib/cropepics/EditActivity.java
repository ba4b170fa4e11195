/*
 * Screen that loads an image named in the intent extras into EditPictureView and lets the user
 * cut, rotate and save it. Cut maps the frame to file pixels and reloads the view to show just
 * that area. Done either finishes at once when nothing needs cropping, or waits for the view's
 * crop callback, which sets the result and finishes. Without an output path, a dialog chooses
 * between overwriting the source and saving a new file.
 */
package com.android.carl.carllib.cropepics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.view.DiaDD;

import java.io.File;

public class EditActivity extends Activity implements View.OnClickListener {

    final String pathKey = "EDIT_PICTURE_PATH_KEY";
    /**
     * This extra is read as a float height-to-width ratio for the frame; the default of 0 leaves
     * the frame free.
     */
    final String paperTypeKey = "EDIT_PICTURE_PAPER_TYPE_KEY";
    final String paperSavePathKey = "EDIT_PICTURE_PAPER_SAVE_PATH_KEY";
    /**
     * Result extra that echoes whether the user chose to overwrite the source.
     */
    final String paperSaveOverrideKey = "EDIT_PICTURE_PAPER_SAVE_OVERRIDE_KEY";
    final String outputPathKey = "EDIT_PICTURE_OUTPUT_PATH_KEY";


    String outputPath;
    EditPictureView editPictureView;
    Handler handler;
    private boolean saveOverride;
    boolean hasImage;

    private void initViews() {
        editPictureView = (EditPictureView) findViewById(R.id.edit_panel);
        editPictureView.setPreRotate(true);
        handler = new Handler();

        // This runs from the view's background task after a crop. A null saved path means cancel;
        // otherwise the file is added to the gallery and its URI is returned.
        editPictureView.setFeedBack(new CropCallback() {
            @Override
            public void onCropped(String original, String saved) {
                if (saved == null) {
                    setResult(RESULT_CANCELED);
                } else {

                    Intent intent = new Intent();

                    ImageUtils.saveImageToGallery(EditActivity.this, saved);

                    intent.setData(Uri.fromFile(new File(saved)));
                    intent.putExtra(paperSaveOverrideKey, saveOverride);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        Intent intent = getIntent();
        String path = intent.getStringExtra(pathKey);
        outputPath = intent.getStringExtra(outputPathKey);
        float rate = intent.getFloatExtra(paperTypeKey, 0f);

        // The ratio is set before setContent so it is already in place when the first layout fits
        // the frame.
        editPictureView.setRate(rate);

        if (path != null) {
            hasImage = true;
        }

        editPictureView.setContent(path);

        findViewById(R.id.edit_cut).setOnClickListener(this);
        findViewById(R.id.edit_done).setOnClickListener(this);
        findViewById(R.id.edit_rotate).setOnClickListener(this);
    }


    private void saveEdited(boolean overRide) {
        saveOverride = overRide;
        // saveEdit returns true only when no crop was started, so the activity finishes here;
        // otherwise the callback finishes it after the crop.
        if (editPictureView.saveEdit(outputPath, overRide)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.edit_cut) {
            CropRegionMapper mapper = new CropRegionMapper();
            // The region is in whole-file pixels; setCropRegion with refresh decodes and shows
            // only that area and resets the frame.
            Rect region = mapper.calculate(editPictureView.getPictureEditData());
            editPictureView.setCropRegion(region, true);
        } else if (id == R.id.edit_rotate) {
            editPictureView.rotate();
        } else if (id == R.id.edit_done) {
            // With an explicit output path, the result is written there and the source is kept.
            if (outputPath != null) {
                saveEdited(false);
            } else {

                Runnable override = new Runnable() {
                    @Override
                    public void run() {
                        saveEdited(true);
                    }
                };

                Runnable newFile = new Runnable() {
                    @Override
                    public void run() {
                        saveEdited(false);
                    }
                };
                DiaDD.showResDialogWithRunnable(this, handler, R.string.txt_notification, R.string.txt_edit_override, override, R.string.txt_edit_save_new, newFile, R.string.txt_edit_save_qure);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as Android requires for window features; initViews
        // then needs the inflated layout for findViewById.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PackageAuthorizer.init(this);
        setContentView(R.layout.activity_edit_picture);
        initViews();
    }

    @Override
    public void onDestroy() {
        // release stops the view's task thread and frees its preview bitmap.
        if (editPictureView != null) {
            editPictureView.release();
            editPictureView = null;
        }
        super.onDestroy();
    }


}
