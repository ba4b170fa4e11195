/*
 * Folder picker panel: setupRoot picks a root path, builds a FolderNavigator over the folder list
 * and wires the up and new-folder buttons. It must run before the other methods, since they use
 * navigator and maxWidth. A new folder is made under the navigator's current directory, then
 * loaded and its name shown.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.Media.provider.CarlRecordStore;

import java.io.File;

public class FolderView extends LinearLayout {

    FolderNavigator navigator;
    int rootType;
    private int maxWidth;

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createFolder(String name) {

        // Null or empty names are ignored; mkdirs also creates missing parents, so a name with
        // slashes makes nested folders.
        if (name != null && !name.equals("")) {
            String path = getCurrentFolder().getAbsolutePath();
            path = path + "/" + name;
            File f = new File(path);
            f.mkdirs();
            navigator.loadDirectory(path);
            setText(name);
        }

    }

    private void showNewFolderEdit() {
        View v = findViewById(R.id.folder_new_edit);
        v.setVisibility(View.VISIBLE);
        View newOK = findViewById(R.id.folder_new_ok);
        // The listener is set again each time the editor opens, replacing the previous one.
        newOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText edit = (EditText) findViewById(R.id.folder_new_edit_text);
                Editable editable = edit.getEditableText();
                String text = editable.toString();
                createFolder(text);
                findViewById(R.id.folder_new_edit).setVisibility(View.GONE);
            }
        });

    }

    public void setupButtons() {

        View upButton = findViewById(R.id.folder_up);
        upButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goUp();
            }
        });
        View newFolderButton = findViewById(R.id.folder_new);
        newFolderButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showNewFolderEdit();
            }
        });
    }

    public void setupRoot(final int type, String root) {

        this.rootType = type;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The panel is capped at four fifths of the screen width, e.g. 864 px on a 1080 px screen.
        maxWidth = screenWidth * 4 / 5;

        // A root stored for this type takes precedence, and the passed root is only the fallback.
        String rootPath = CarlRecordStore.findRootPath(this.getContext(), rootType);
        if (rootPath == null) {
            rootPath = root;
        }

        LinearLayout folderList = (LinearLayout) findViewById(R.id.folder_list);
        navigator = new FolderNavigator(rootPath, this, folderList);
        navigator.setContainer(folderList);

        setupButtons();
    }

    public void goUp() {

        navigator.goToParent();
    }

    public File getCurrentFolder() {
        return navigator.currentDir;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an offered width above maxWidth is replaced, by an exact maxWidth, while narrower
        // specs pass unchanged; before setupRoot maxWidth is 0, so any positive width is measured
        // as 0.
        super.onMeasure(MeasureSpec.getSize(widthMeasureSpec) > maxWidth
                        ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                heightMeasureSpec);
    }

    public void setText(String t) {
        if (t != null) {
            TextView nameView = (TextView) findViewById(R.id.folder_name);
            // Only the part after the last slash is shown, e.g. "a/b/c" shows "c"; with no slash
            // the index is -1 and the whole string is kept.
            int idx = t.lastIndexOf("/");
            t = t.substring(idx + 1);
            nameView.setText(t);
        }
    }
}
