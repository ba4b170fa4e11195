/*
 * Shows the details of one OfferAppInfo stored in memory under app_detail_app, which AppsFlow
 * fills before starting this activity. onCreate sets the layout, then loadAppDetail fills the text
 * views, screenshot grid and icon. The edit button, offered when UserSession.isLevelAtLeast5
 * holds, stores the info under the same key and opens NewAPPAC. The download button starts an APK
 * download for the current info.
 */
package com.belronix.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.offerbar.ApkDownloadHelper;
import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.QYImageGridView;

public class AppsDetailAC extends Activity implements View.OnClickListener {
    /**
     * Must match the key string AppsFlow uses when it stores the tapped item.
     */
    final String appKey = "app_detail_app";
    OfferAppInfo appInfo;
    QYImageGridView pictureGrid;
    int imageSize = 0;
    TextView editButton;
    View downloadButton;
    Handler handler;
    
    private void loadAppDetail() {
        // The edit button is wired or hidden before the data check, so this happens even when no
        // data arrived.
        if (UserSession.isLevelAtLeast5()) {
            editButton = (TextView) findViewById(R.id.app_detail_edit);
            editButton.setOnClickListener(this);
        } else {
            findViewById(R.id.app_detail_edit).setVisibility(View.GONE);
        }
        // With no stored object the screen shows a toast and keeps its layout defaults, and
        // nothing else is bound.
        Object obj = PrefsHelper.removeMemory(appKey);
        if (obj == null) {
            DiaDD.showToastText(this, "no app data");
            return;
        }
        OfferAppInfo info = (OfferAppInfo) obj;
        appInfo = info;
        // A providerKey of 0 falls back to OfferManager.contentProviderKey. The chosen value goes
        // to every withSchemeAndPort call below.
        imageSize = (appInfo.providerKey == 0) ? OfferManager.contentProviderKey : appInfo.providerKey;
        
        TextView textView = (TextView) findViewById(R.id.app_detail_name);
        textView.setText(info.name);
        
        textView = (TextView) findViewById(R.id.flow_item_pkg);
        textView.setText(info.packageName);
        
        textView = (TextView) findViewById(R.id.flow_item_version_info);
        textView.setText("" + info.versionCode);
        
        
        ImageView imageView = (ImageView) findViewById(R.id.flow_item_app_icon);
        
        downloadButton = findViewById(R.id.app_detail_download);
        if (downloadButton != null) {
            downloadButton.setOnClickListener(this);
        }
        if (info.updateInfo != null) {
            textView = (TextView) findViewById(R.id.app_detail_update);
            textView.setText(info.updateInfo);
        } else {
            findViewById(R.id.app_detail_update).setVisibility(View.GONE);
        }
        textView = (TextView) findViewById(R.id.flow_item_desc);
        textView.setText(info.info);
        
        pictureGrid = (QYImageGridView) findViewById(R.id.app_detail_grids);
        String[] images = splitPictures(info.largeImageUrl);
        // largeImageUrl is a comma-separated list. A null or empty list hides the grid, its
        // separator and the update text as well.
        if (images == null || images.length == 0) {
            pictureGrid.setVisibility(View.GONE);
            findViewById(R.id.app_detail_update).setVisibility(View.GONE);
            findViewById(R.id.app_detail_grid_sepa).setVisibility(View.GONE);
        } else {
            if (appInfo != null) {
                for (int i = 0; i < images.length; i++) {
                    images[i] = StringHandle.withSchemeAndPort(images[i], 1, imageSize);
                }
                pictureGrid.setPictures(images);
            }
        }
        
        // app icon;
        String iconUrl = StringHandle.withSchemeAndPort(info.iconUrl, 1, imageSize);
        // If the icon fails to load, the launcher icon is shown instead.
        ImageLoader.getInstance().display(imageView, iconUrl, new ImageLoader.LoadCallback() {
            @Override
            public void onLoadFailed(ImageView imageView) {
                imageView.setImageResource(R.drawable.ic_launcher);
            }
        });
    }
    
    private String[] splitPictures(String pictures) {
        if (pictures == null) {
            return null;
        } else {
            return StringHandle.split(pictures, ",");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        PackageAuthorizer.init(this);
        handler = new Handler();
        setContentView(R.layout.ac_apps_detail);
        // Runs after setContentView because it looks up views in that layout.
        loadAppDetail();
    }
    
    @Override
    public void onClick(View v) {
        new ClickDebouncer(handler, v);
        int id = v.getId();
        if (id == R.id.app_detail_edit) {
            // appInfo is stored back under appKey before NewAPPAC starts. It is then cleared, so a
            // later download click does nothing.
            finish();
            PrefsHelper.putMemory(appKey, appInfo);
            appInfo = null;
            startActivity(new Intent(this, NewAPPAC.class));
        } else if (id == R.id.app_detail_download) {
            startDownload();
        }
    }
    
    private void startDownload() {
        // appInfo is null when no data arrived or after the edit path cleared it, and then the
        // click is ignored.
        if (appInfo != null) {
            ApkDownloadHelper.downloadWithProgress(this, appInfo.downloadUrl, appInfo.name, appInfo.providerKey);
        }
    }
}
