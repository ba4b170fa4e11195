package com.belronix.apps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.carl.carllib.ac.DrawerAC;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.util.CLJPEGlib;
import com.android.carl.carllib.util.FileChooser;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.ListenerTask;
import com.android.carl.carllib.util.PermissionUtil;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.QYImageGridView;
import com.belronix.apps.data.Post;
import com.belronix.apps.player.MusicPlayer;
import com.belronix.apps.player.UploadTask;
import com.belronix.apps.ui.CLStateProgressView;

import java.io.File;
import java.io.IOException;

public class TopicCardAddAC extends DrawerAC implements ActivityCompat.OnRequestPermissionsResultCallback {
    final int REQUEST_PICK_IMAGES = 1;
    final int REQUEST_TAKE_PHOTO = 5;
    final int REQUEST_PICK_AUDIO = 6;

    EditText textInput;
    View soundButton;
    View photoButton;
    View takePhotoButton;
    View musicButton;
    View commandContainer;
    int topicId = 1;
    FileChooser imagePicker;
    QYImageGridView imageGrid;

    final int MAX_IMAGES = 12;
    final int CMD_PUBLISH = 0x11;
    final int TYPE_IMAGES = 3;
    final int TYPE_AUDIO = 4;

    final int MAX_IMAGE_WIDTH = 800;
    final int MAX_IMAGE_HEIGHT = 1200;

    int RECORD_AUDIO_PERMISSION_REQUEST = 1;
    int CAMERA_PERMISSION_REQUEST = 2;

    ImageView takenPhotoView;
    View deleteButton;
    String[] selectedImagePaths;
    String cameraImagePath;

    CLStateProgressView audioProgressView;
    View audioPressView;
    String audioPath; // used for both recording path and music pick path, mutual exclusive.

    MediaRecorder mediaRecorder;
    long recordStartTime;

    Runnable timerRunnable;
    MusicPlayer audioPlayer;

    Post cardData;
    CardUploader uploader;
    int lastClickId;

    Animation.AnimationListener scaleListener = null;

    private void setRecordingUi(boolean on) {
        int vis = on ? View.VISIBLE : View.GONE;
        if(!on)
          audioProgressView.showNormalState();
        audioProgressView.setText(R.string.txt_tips_recording);
        audioProgressView.setVisibility(vis);
        audioPressView.setVisibility(vis);
        deleteButton.setVisibility(vis);

    }

    private void showCommandPanel() {
        if(commandContainer.getVisibility() != View.VISIBLE) {
            getDrawerView().updateLayout();
            commandContainer.setVisibility(View.VISIBLE);
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        if(scaleListener == null) {
            scaleListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDrawerView().updateLayout();
                    getDrawerView().requestLayout();
                    textInput.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            scaleAnimation.setAnimationListener(scaleListener);
        }

        musicButton.startAnimation(scaleAnimation);
        photoButton.startAnimation(scaleAnimation);
        takePhotoButton.startAnimation(scaleAnimation);
        soundButton.startAnimation(scaleAnimation);

    }

    private void showImageGrid() {
        commandContainer.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        if(imageGrid.getVisibility() != View.VISIBLE)
           imageGrid.setVisibility(View.VISIBLE);

        imageGrid.setPictures(selectedImagePaths);
    }

    private void playRecordedAudio() {
        int delay = 850;
        if(recordDuration > 0) {
            commandContainer.setVisibility(View.GONE);
            audioProgressView.showPressedState();
            audioProgressView.setVisibility(View.VISIBLE);
            audioPressView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            audioProgressView.setText(R.string.txt_play);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    getDrawerView().setSelection(1);
                }
            }, delay);
        }
        else
            showMessage(R.string.txt_music_invalide);
    }

    private void submitCard() {
        String text = textInput.getText().toString();
        if(text == null || "".equals(text))
          cardData.desc = null;
        else
            cardData.desc = text;
        cardData.uuid = UserSession.getUuid((Context) this);
        cardData.length = recordDuration;

        if(cardData.desc == null && selectedImagePaths == null && audioPath == null) {
            showMessage(R.string.txt_nothing_to_submit);
        }
        else {
            incrementLoading();
            cardData.type = getSubmitType();
            new ListenerTask() {

                @Override
                public void run() {
                    uploader.connect();
                    uploader.checkRights();
                    uploader.publishCard(cardData.toFormData());
                    if(selectedImagePaths != null) {
                        uploader.uploadPics(TYPE_IMAGES, selectedImagePaths);
                    }
                    else if(audioPath != null) {
                        uploader.uploadFile(TYPE_AUDIO, audioPath);
                    }

                    uploader.finish2();
                }
            }.submit();
        }
    }

    private int getSubmitType() { // 2 when an audio file is attached, otherwise 1
        if(audioPath != null)
          return 2;
        return 1;
    }

    private boolean startRecording() {
        boolean success = false;

        if(PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, RECORD_AUDIO_PERMISSION_REQUEST)) {
            audioPath = FileUtil.createTimestampFile(this, FileUtil.getExternalCachePath(this, "audio/"), "amr");
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mediaRecorder.setOutputFile(audioPath);
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }
            mediaRecorder.start();

            success = true;
            recordStartTime = System.currentTimeMillis();
            handler.post(timerRunnable);
        }

        return success;

    }

    private void stopRecording() {
        handler.removeCallbacks(timerRunnable);
        recordDuration = 0;

        if(mediaRecorder != null) {
            recordDuration = System.currentTimeMillis() - recordStartTime;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                recordDuration = 0;
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void finishAudioRecording() {
        if(recordDuration > 2000) {
            audioProgressView.setText(R.string.txt_click_play);
            audioProgressView.showPressedState();
            cardData.length = recordDuration;
        }
        else {
            showMessage(R.string.warn_record_time_short);
            if(audioPath != null)
                new File(audioPath).delete();
            audioPath = null;
        }

    }

    private void takePhoto() {
        if(PermissionUtil.requestPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST)) {
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String newPath = FileUtil.createExternalCachePath(this.getActivity(), ".jpg");

            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(CLApplication.appContext, CLApplication.packageName + ".fileprovider",
                                new File(newPath));
            } else {
                imageUri = Uri.fromFile(new File(newPath));
            }
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            cameraImagePath = newPath;
            startActivityForResult(takeIntent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public View createTopView(ViewGroup container) {
        Intent intent = getIntent();
        TagLogger.logDebug(this, " igot ");

        final View view = getLayoutInflater().inflate(R.layout.new_card_title, container, false);
        view.findViewById(R.id.topic_card_submit).setOnClickListener(this);

        return view;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);
        getDrawerView().requestLayoutReset();

        uploader = new CardUploader();
        audioPlayer = MusicPlayer.getInstance();

        topicId = getIntent().getIntExtra("tid", 1);
        cardData = new Post();

        getDrawerView().setOnRefreshListener(new Refreshable.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefreshStart(Refreshable refreshable) {

            }

            @Override
            public void onRefreshEnd(Refreshable refreshable) {

            }
        });

    }

    @Override
    public View createMainView(ViewGroup container) {
        View ret;
        LayoutInflater inflater = getLayoutInflater();
        ret = inflater.inflate(R.layout.ac_topic_card_add_new, container, false);

        commandContainer = ret.findViewById(R.id.topic_card_cmd_container);
        ret.findViewById(R.id.topic_card_photo).setOnClickListener(this);
        ret.findViewById(R.id.topic_card_music).setOnClickListener(this);
        ret.findViewById(R.id.topic_card_sound).setOnClickListener(this);
        imagePicker = new FileChooser(this);
        musicButton = ret.findViewById(R.id.topic_card_music);
        photoButton = ret.findViewById(R.id.topic_card_photo);
        takePhotoButton = ret.findViewById(R.id.topic_card_take_photo);
        soundButton = ret.findViewById(R.id.topic_card_sound);

        textInput = (EditText) ret.findViewById(R.id.topic_card_new_text);

        return ret;
    }

    @Override
    public View createDrawerView(ViewGroup container) {
        View ret = getLayoutInflater().inflate(R.layout.new_topic_card_sub, container, false);
        deleteButton = ret.findViewById(R.id.topic_card_dele);
        deleteButton.setOnClickListener(this);
        imageGrid = (QYImageGridView) ret.findViewById(R.id.topic_card_imgs);
        ret.findViewById(R.id.new_card_audio_progress).setOnClickListener(this);
        ret.findViewById(R.id.new_card_audio_press).setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        takenPhotoView = (ImageView) ret.findViewById(R.id.topic_card_taken_ph_disp);
        audioProgressView = (CLStateProgressView) ret.findViewById(R.id.new_card_audio_progress);
        audioPressView = ret.findViewById(R.id.new_card_audio_press);
        audioPressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        handler.postDelayed(recordFailRunnable, 300);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        handler.removeCallbacks(recordFailRunnable);
                        audioProgressView.stopAnimation();
                        stopRecording();
                        finishAudioRecording();
                        break;
                    }
                }
                return false;
            }
        });
        return ret;

    }

    @Override
    public void onPreInit() {
        super.onPreInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
                case REQUEST_PICK_IMAGES: {
                    String[] newSelection = imagePicker.getSelectedFiles(resultCode, data);
                    if(newSelection == null || newSelection.length <= 0)
                        break;
                    if(newSelection.length > MAX_IMAGES) {
                        showMessage(R.string.warn_max_img_size);
                        String[] temp = new String[MAX_IMAGES];
                        for(int i = 0; i < MAX_IMAGES; i++)
                            temp[i] = newSelection[i];
                        newSelection = temp;
                    }
                    this.selectedImagePaths = newSelection;
                    showImageGrid();
                    break;
                }
                case REQUEST_TAKE_PHOTO: {
                    if(resultCode == RESULT_OK) {
                        if(takenPhotoView.getVisibility() != View.VISIBLE)
                            takenPhotoView.setVisibility(View.VISIBLE);
                        commandContainer.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);

                        TaskScheduler.getInstance().execute(new Task() {
                            @Override
                            public boolean isFront() {
                                return false;
                            }

                            @Override
                            public void onRun() {
                                final Bitmap bmp = ImageUtils.decodeSampled(cameraImagePath, takenPhotoView.getWidth(), takenPhotoView.getHeight(), 0.8f, false, true, null);
                                if(bmp != null) {
                                    TopicCardAddAC.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            takenPhotoView.setImageBitmap(bmp);
                                            selectedImagePaths = new String[1];
                                            selectedImagePaths[0] = cameraImagePath;
                                            cameraImagePath = null;
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                }
                case REQUEST_PICK_AUDIO: {
                    String[] files = imagePicker.getSelectedFiles(resultCode, data);
                    if(files != null && files.length > 0) {
                        this.audioPath = files[0];
                        this.incrementLoading();
                        TaskScheduler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = FileUtil.getFileUri(new File(audioPath), null);
                                MediaPlayer player = MediaPlayer.create(TopicCardAddAC.this.getActivity(), uri);
                                if(player != null) {
                                    recordDuration = player.getDuration();
                                    player.release();
                                }

                                postToUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        decrementLoading();
                                        playRecordedAudio();
                                    }
                                });
                            }
                        });

                    }
                    else
                        this.postShowDialog(R.string.pick_file_fail);
                    break;
                }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        commandContainer.setVisibility(View.INVISIBLE);
        runDelayed(new Runnable() {
            @Override
            public void run() {
                showCommandPanel();
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.topic_card_take_photo) {
            lastClickId = id;
            takenPhotoView.setVisibility(View.VISIBLE);
            takePhoto();
        }
        else if(id == R.id.new_card_audio_progress) {
            if(this.audioPath != null)
            if(audioPlayer.play(audioPath, (Animatable) audioProgressView.getBackground()))
                audioProgressView.setText(R.string.txt_pause);
            else
                audioProgressView.setText(R.string.txt_play);
        }
        else if (id == R.id.topic_card_photo) {
            lastClickId = id;
            imagePicker.openMultiFilePicker(this, REQUEST_PICK_IMAGES);
        }
        else if(id == R.id.topic_card_sound) {
            lastClickId = id;
            commandContainer.setVisibility(View.GONE);
            setRecordingUi(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getDrawerView().setSelection(1);
                }
            });
        }
        else if(id == R.id.topic_card_dele) {
            if(lastClickId == R.id.topic_card_take_photo || lastClickId == R.id.topic_card_photo) {
                imageGrid.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                takenPhotoView.setVisibility(View.GONE);
                Drawable nailDrawable = takenPhotoView.getDrawable();
                if(nailDrawable != null && nailDrawable.getClass() == BitmapDrawable.class) {
                    Bitmap bmp = ((BitmapDrawable) nailDrawable).getBitmap();
                    if(bmp != null) {
                        bmp.recycle();
                        takenPhotoView.setImageBitmap(null);
                    }
                }
                selectedImagePaths = null;
            }
            else if(lastClickId == R.id.topic_card_sound) {
                if(audioPath != null) {
                    new File(audioPath).delete();
                    audioPath = null;
                }
                if(audioPlayer != null)
                    audioPlayer.stop();
                setRecordingUi(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getDrawerView().setSelection(0);
                    }
                });
            }
            else if(lastClickId == R.id.topic_card_music) {
                this.audioPath = null;
                if(audioPlayer != null)
                    audioPlayer.stop();
                setRecordingUi(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getDrawerView().setSelection(0);
                    }
                });
            }

            showCommandPanel();
        }
        else if(id == R.id.topic_card_submit) { /* clicked top submit button */
            submitCard();
        }
        else if(id == R.id.topic_card_music) {
            lastClickId = id;
            imagePicker.openTypedFilePicker(this, REQUEST_PICK_AUDIO, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == RECORD_AUDIO_PERMISSION_REQUEST) {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DiaDD.showResDialogWithRunnable(this, null, R.string.txt_alert, R.string.txt_cancel, null, R.string.txt_ok, null, R.string.permission_audio);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                     @Override
                     public boolean onButtonClick(int button) {
                         if(button == DialogInterface.BUTTON_POSITIVE)
                            PermissionUtil.openAppSettings(TopicCardAddAC.this);
                        return true;
                     }
                 });
            }
        }
        else if(requestCode == CAMERA_PERMISSION_REQUEST) {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DiaDD.showResDialogWithRunnable(this, null, R.string.txt_alert, R.string.txt_cancel, null, R.string.txt_ok, null, R.string.permission_camera);
                DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int button) {
                        if(button == DialogInterface.BUTTON_POSITIVE)
                            PermissionUtil.openAppSettings(TopicCardAddAC.this);
                        return true;
                    }
                });
            }
        }
    }

    Runnable recordFailRunnable = new Runnable() {
        @Override
        public void run() {
            if(startRecording()) {
                audioProgressView.startAnimation();
            }
            else {
                showMessage(R.string.txt_recode_fail);
            }
        }
    }; // will fire when user trigger down even for 0.3s

    long recordDuration = 0;
    {
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                long gap = System.currentTimeMillis() - recordStartTime;
                recordDuration = gap;
                TagLogger.logDebug(this, "gap is--- " + gap);
                audioProgressView.setText(gap/1000 + "\"");
                handler.postDelayed(this, 1000);
            }
        };
    }

    public static class TimeProfiler {
        private static long lastTime;

        public static void markStart() {
            lastTime = System.currentTimeMillis();
        }

        public static void logGap() {
            long time = System.currentTimeMillis();
            TagLogger.logError("TimeTest", "time gap: " + (time - lastTime));
            lastTime = time;
        }
    }

    class CardUploader extends UploadTask {

        long recordedDuration = 0;

        public CardUploader() {
            super(TopicCardAddAC.this.getActivity());
        }

        @Override
        protected String prepareLocalPath(String local) {
            String path = local;
            if(local == null)
                return null;
            else {
                String lowerPath = local.toLowerCase();
                if(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
                    CLJPEGlib copy = new CLJPEGlib();
                    String target = FileUtil.createExternalCachePath(TopicCardAddAC.this.getActivity(), ".jpg");
                    if(copy.scaledAround(local, target, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT) == 0)
                        return target;
                }
                TagLogger.logError(this, "scale failed");

                return path;
            }
        }

        @Override
        protected void onSuccess() {
            TopicCardAddAC.this.showMessage(R.string.txt_success);
            TopicCardAddAC.this.decrementLoading();
            TopicCardAddAC.this.setResult(RESULT_OK);
            TopicCardAddAC.this.getActivity().finish();

        }

        @Override
        protected void onFileReady(int seq, String remote) {
            client.writeInt(connection, CMD_PUBLISH);
            client.writeInt(connection, 3);
            client.writeChar(connection, '\u0003');
            client.writeStringVerified(connection, UserSession.getUuid((Context) TopicCardAddAC.this.getActivity()));

            client.writeChar(connection, '\u0001');
            client.writeIntVerified(connection, (int) TopicCardAddAC.this.topicId);

            client.writeChar(connection, '\u0002');
            client.writeLongVerified(connection, recordedDuration);

            client.writeChar(connection, '\n');
            int type = TopicCardAddAC.this.getSubmitType();
            client.writeIntVerified(connection, type);
            if(type == 1) {
                client.writeChar(connection, '\u000b');
                client.writeIntVerified(connection, TopicCardAddAC.this.selectedImagePaths.length);
            }
            client.writeChar(connection, '\0');
        }

        @Override
        protected void onBegin() {
            client.writeInt(connection, CMD_PUBLISH);
            client.writeInt(connection, 7);
            client.writeChar(connection, '\u0003');
            client.writeStringVerified(connection, UserSession.getUuid((Context) TopicCardAddAC.this.getActivity()));

            client.writeChar(connection, '\u0001');
            client.writeIntVerified(connection, (int) TopicCardAddAC.this.topicId);

            client.writeChar(connection, '\u0002');
            client.writeLongVerified(connection, recordedDuration);
            client.writeChar(connection, '\0');
        }

        @Override
        protected void onUploaded(int seq, String remote) {
            TagLogger.logDebug(this, "cmd after upload file");
            client.writeInt(connection, CMD_PUBLISH);
            client.writeInt(connection, 4);
            client.writeChar(connection, '\u0003');
            client.writeStringVerified(connection, UserSession.getUuid((Context) TopicCardAddAC.this.getActivity()));

            client.writeChar(connection, '\u0001');
            client.writeIntVerified(connection, (int) TopicCardAddAC.this.topicId);

            client.writeChar(connection, '\u0002');
            client.writeLongVerified(connection, recordedDuration);
            client.writeChar(connection, '\n');
            client.writeIntVerified(connection, TopicCardAddAC.this.getSubmitType());
            client.writeChar(connection, '\f');
            client.writeStringVerified(connection, remote);
            client.writeChar(connection, '\0');
        }

        @Override
        protected void onError(String message) {
            TopicCardAddAC.this.showMessage(message);
            TopicCardAddAC.this.decrementLoading();
        }

        public boolean publishCard(String cardInfo) {
            boolean sentSuccess = false;
            if(cardInfo != null) {
                if(!this.failed) {
                    TimeProfiler.markStart();
                    TagLogger.logDebug(this, "[--------------");
                    client.writeInt(connection, CMD_PUBLISH);
                    TimeProfiler.logGap();
                    client.writeInt(connection, 2);
                    TimeProfiler.logGap();
                    client.writeChar(connection, '\u0003');
                    TimeProfiler.logGap();
                    client.writeStringVerified(connection, UserSession.getUuid((Context) TopicCardAddAC.this.getActivity()));
                    TimeProfiler.logGap();

                    client.writeChar(connection, '\u0004');
                    TimeProfiler.logGap();
                    client.writeStringVerified(connection, cardInfo);
                    TimeProfiler.logGap();

                    client.writeChar(connection, '\u0001');
                    TimeProfiler.logGap();
                    client.writeIntVerified(connection, (int) TopicCardAddAC.this.topicId);
                    TimeProfiler.logGap();
                    client.writeChar(connection, '\0');
                    TimeProfiler.logGap();

                    if(checkError()) {
                        TimeProfiler.logGap();
                        TagLogger.logDebug(this, "--------------]");
                        recordedDuration = client.readInt(connection);
                        TimeProfiler.logGap();
                    }
                    else
                        TagLogger.logDebug(this, "--------------]");
                    sentSuccess = true;
                }
            }
            else
                TopicCardAddAC.this.showMessage("card info gen is null");

            return sentSuccess;
        }

    }

}
