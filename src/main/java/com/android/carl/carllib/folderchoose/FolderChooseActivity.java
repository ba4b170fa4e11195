/*
 * Folder picker that reads an optional start path and title from the launching Intent, shows a
 * path label above a ListView backed by FolderAdapter, and returns the chosen folder as a file
 * Uri. The adapter reports every move through onPathChanged, which keeps the label in step. The
 * options menu drives going up a level and confirming the current folder.
 */
package com.android.carl.carllib.folderchoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.R;

import java.io.File;

public class FolderChooseActivity extends Activity implements FolderAdapter.PathListener {

    FolderAdapter adapter; //list adapter

    // 显示路径
    TextView pathView;

    // 列表视图
    ListView listView;
    /**
     * Falls back to the public Downloads directory when the Intent has no
     * FolderChooseActivity_ini_path extra.
     */
    private String getInitialPath(){
        String path = getIntent().getStringExtra("FolderChooseActivity_ini_path");
        if(path == null){
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            path = file.getAbsolutePath();
        }
        return path;
    }

    private void applyTitle(){
        String title = getIntent().getStringExtra("FolderChooseActivity_title");
        if(title == null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }else{
            setTitle(title);
        }
    }

    @Override
    public void onPathChanged(String newPath) {
        // 响应接口，设置当前路径显示文本
        pathView.setText(newPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTitle(); // override the Activity title
        LinearLayout content = new LinearLayout(this); // main view

        String initialPath = getInitialPath();

        // pathView must exist before the adapter is built, since the FolderAdapter constructor
        // calls onPathChanged straight away.
        pathView = new TextView(this);
        pathView.setTextSize(15);


        adapter = new FolderAdapter(initialPath, this, null);
        listView = new ListView(this);
        listView.setAdapter(adapter);


        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pathView);
        content.addView(listView);

        setContentView(content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.foler_choose_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if(id == R.id.folder_up){
            adapter.goUp();
        }else if(id == R.id.folder_ok){
            // Confirming returns RESULT_OK with the current directory as a file Uri in the Intent
            // data, then closes the picker.
            String path = adapter.getCurrentPath();
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(path)));
            setResult(RESULT_OK, intent);
            this.finish();
        }else{
            // Items other than folder_up and folder_ok get the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
